/*
 * Turns a form's element tree into plain-text lines for an email body.
 * addStandardFieldsToStringBuilder walks the top-level objects and passes only standard and select
 * sections to processSection. processSection picks a format for each sub-element by its class.
 * Most lines are a title padded to 30 characters, a space, the value and a newline. A root element
 * prints its uppercased title and then recurses into addStandardFieldsToStringBuilder with its
 * child elements, so nested sections come out in order in the same builder.
 */
package com.pribevel.buildit.plugins.customforms.managers;

import com.pribevel.buildit.plugins.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseSection;
import com.pribevel.buildit.plugins.customforms.elements.buttons.AUL_RootElement;
import com.pribevel.buildit.plugins.customforms.elements.datetime.AUL_DateTimeInlineElement;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_DecimalElement;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_EntryElement;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_LabelElement;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_MultilineElement;
import com.pribevel.buildit.plugins.customforms.elements.sections.AUL_SelectSection;
import com.pribevel.buildit.plugins.customforms.elements.sections.AUL_StandardSection;
import com.pribevel.buildit.plugins.customforms.elements.selection.AUL_RadioElement;
import com.pribevel.buildit.plugins.customforms.elements.selection.AUL_SelectItemElement;
import com.pribevel.buildit.plugins.customforms.elements.text.AUL_TextElement;

import java.util.ArrayList;

/** Class used to create strings for the body of an email
 */
public class AUL_EmailFunctionManager {

	/**
	 * Appended after an activated select item's title.
	 */
	private static String SELECTION_YES = "Yes";
	private static String SELECTION_NO = "";
	private static int SECTION_TYPE_STANDARD = 1;
	private static int SECTION_TYPE_SELECT = 2;

	/** Create the contents of an email
	 * 
	 * @param sb builder the contents are appended to
	 * @param contents form elements to write out
	 * @return the builder holding the contents
	 */
	public static StringBuilder addStandardFieldsToStringBuilder(StringBuilder sb, ArrayList<AUL_BaseFormObject> contents){
		// Exact class comparison, so subclasses of the two section types and every other top-level
		// object are skipped. A standard section gets an extra blank line after it; a select
		// section does not.
		for(AUL_BaseFormObject element : contents){
			
			if(element.getClass() == AUL_StandardSection.class){
				sb = processSection((AUL_StandardSection) element, sb);
				sb.append("\n");
			}else if(element.getClass() == AUL_SelectSection.class){
				sb = processSection((AUL_SelectSection) element, sb);
			}
		}
		return sb;
	}

	/** Process the form section
	 * 
	 * @param pSection section whose sub elements are written out
	 * @param sb builder the section is appended to
	 * @return the builder holding the section
	 */
	private static StringBuilder processSection(AUL_BaseSection pSection, StringBuilder sb){
		
		int sectionType = 0;
		
		if(pSection.getClass() == AUL_StandardSection.class)
			sectionType = SECTION_TYPE_STANDARD;
		else if(pSection.getClass() == AUL_SelectSection.class)
			sectionType = SECTION_TYPE_SELECT;

		if(pSection.getClass() == AUL_StandardSection.class){
		}else if(pSection.getClass() == AUL_SelectSection.class){	
		}
		
		for(AUL_BaseFormObject e : pSection.getSubElements()){			
			// This is an instanceof check and comes first, so any subclass of AUL_EntryElement is
			// formatted here even if a later branch names its exact class. The later branches
			// compare exact classes, so subclasses of those types are not written.
			if(e instanceof AUL_EntryElement) {
				sb.append(formatAUL_EntryElement(sectionType, (AUL_EntryElement) e));
			}else if(e.getClass() == AUL_MultilineElement.class){
				sb.append(formatAUL_MultilineElement(sectionType, (AUL_MultilineElement) e));
			}else if(e.getClass() == AUL_DateTimeInlineElement.class){
				sb.append(formatAUL_DateTimeInlineElement(sectionType, (AUL_DateTimeInlineElement) e));
			}else if(e.getClass() == AUL_RadioElement.class){
				sb.append(formatAUL_RadioElement(sectionType, (AUL_RadioElement) e));
			}else if(e.getClass() == AUL_SelectItemElement.class){
				// For example, an activated item titled "Tea" gives "Tea" plus 27 spaces, then "
				// Yes" and a newline. When the item is not activated, nothing follows the space.
				sb.append(getStringSpace(e.getEntryTitle())).append(" ");
		        if (((AUL_SelectItemElement) e).isActivated()) {
		        	sb.append(SELECTION_YES);
				}
		        sb.append("\n");
			}else if(e.getClass() == AUL_RootElement.class){
				// The heading sits between " \n" line ends. Of the root's children, only standard
				// and select sections are printed by the recursive call.
				sb.append(" \n").append(e.getEntryTitle().toUpperCase()).append(" \n");
				sb = addStandardFieldsToStringBuilder(sb, ((AUL_RootElement) e).getChildElements());
			}else if(e.getClass() == AUL_TextElement.class){
				// The text is indented by 30 spaces so it lines up with the value column.
				sb.append("\n").append(getStringSpace("")).append(((AUL_TextElement) e).getTextTitle().getText().toString()).append(" \n");
			}else if(e.getClass() == AUL_LabelElement.class){
				sb.append(((AUL_LabelElement) e).getTextTitle().getText().toString()).append(" \n");
			}else if(e.getClass() == AUL_DecimalElement.class){
				sb.append(formatAUL_DecimalElement(sectionType, (AUL_DecimalElement) e));
			}
		}
		return sb;
	}
	
	/** Build the standard string
	 * 
	 * @param sectionType type of the enclosing section
	 * @param element entry element to format
	 * @return formatted line
	 */
	public static String formatAUL_EntryElement(int sectionType, AUL_EntryElement element){
		// Left Justify Entry Title
		String title = getStringSpace(element.getTextTitle().getText().toString());
		// The title comes from the element's label and the value from its data entry field.
		return title + " " + element.getDataEntry().getText().toString() + "\n";
	}
	
	public static String formatAUL_DecimalElement(int sectionType, AUL_DecimalElement element){
		// Left Justify Entry Title
		String qty = element.getDataEntry().getText().toString();
		// An empty quantity is written as "0".
		if (qty == null || qty.equals("")) { qty = "0"; }
		String title = getStringSpace(element.getTextTitle().getText().toString());
		return  title + " " + qty + "\n";
	}	
	
	public static String formatAUL_MultilineElement(int sectionType, AUL_MultilineElement element){
		// Left Justify Entry Title
		String title = getStringSpace("");
		// An empty entry title leaves 30 spaces, so the contents still start in the value column.
		if(element.getEntryTitle().length() > 0){
			title = getStringSpace(element.getEntryTitle());
		}
		// Each newline gets a space and 30 spaces after it, so continuation lines start at column
		// 31, like the first line. For example, "a\nb" prints "a" after the padded title and " "
		// plus 30 spaces before "b".
		String contents = element.getDataEntry().getText().toString().replaceAll("\n", "\n " + getStringSpace(""));
		return title + " " + contents + "\n";
	}	
	
	public static String formatAUL_DateTimeInlineElement(int sectionType, AUL_DateTimeInlineElement element){
		// Left Justify Entry Title
		String title = getStringSpace(element.getTextTitle().getText().toString());
		return title + " " + element.getDataEntry().getText().toString() + "\n";
	}	
	
	public static String formatAUL_RadioElement(int sectionType, AUL_RadioElement element){
		// Left Justify Entry Title
		String returnString = "";
		// -1 means nothing is selected, and the element then adds no line. Any other value is used
		// as an index into the radio items, so it must be within the array's bounds.
		if (element.getRadioPreSelected() != -1) {
			String title = getStringSpace(element.getEntryTitle());
			returnString = title + " " + element.getRadioItems()[element.getRadioPreSelected()] + "\n";
		}
		return returnString;
	}	

	
	// Left justify String for alignment
	private static String getStringSpace(String string){
		// Strings shorter than 30 are right-padded with spaces; for example, "Name" gains 26.
		// Longer strings come back unchanged and not cut, which pushes that line's value out of
		// alignment.
		int totalLength = 30;
        while (string.length() < totalLength) { 
        	string += " ";
        }
        return string; 
	}
}
