/*
 * Maps element type strings from form configs to element classes and builds elements by
 * reflection. The single instance is created when the class loads. Its constructor builds the map
 * by calling each listed class's static getElementType. getElement reads the config's "type",
 * looks up the class and calls its (Context, AUL_Config, AUL_Form) constructor, then calls
 * setConfig on the result. Unknown types and the missing-element type both make getElement return
 * null, and getMissingElement builds that placeholder directly.
 */
package com.pribevel.buildit.plugins.customforms.managers;

import android.content.Context;

import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.plugins.customforms.elements.buttons.AUL_ButtonElement;
import com.pribevel.buildit.plugins.customforms.elements.buttons.AUL_EmailFormContentsButtonElement;
import com.pribevel.buildit.plugins.customforms.elements.buttons.AUL_RootElement;
import com.pribevel.buildit.plugins.customforms.elements.datetime.AUL_DateTimeInlineElement;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_BadgeElement;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_DecimalElement;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_EmailFormCCAddressEntryElement;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_EmailFormFromAddressEntryElement;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_EmailFormFromNameEntryElement;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_EmailFormToAddressEntryElement;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_EntryElement;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_LabelElement;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_MultilineElement;
import com.pribevel.buildit.plugins.customforms.elements.other.AUL_MissingElement;
import com.pribevel.buildit.plugins.customforms.elements.sections.AUL_SelectSection;
import com.pribevel.buildit.plugins.customforms.elements.sections.AUL_StandardSection;
import com.pribevel.buildit.plugins.customforms.elements.selection.AUL_RadioElement;
import com.pribevel.buildit.plugins.customforms.elements.selection.AUL_SelectItemElement;
import com.pribevel.buildit.plugins.customforms.elements.text.AUL_EmptyListElement;
import com.pribevel.buildit.plugins.customforms.elements.text.AUL_TextElement;
import com.pribevel.buildit.utils.AUL_Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Singleton manager for elements
 */
public class AUL_ElementManager {
	
	/**
	 * Built eagerly during class loading, so the map exists before any caller can reach
	 * getInstance.
	 */
	private static final AUL_ElementManager INSTANCE = new AUL_ElementManager();
	private HashMap<String, Class<?>> map;
	
	private AUL_ElementManager(){
		// INSTANCE is still null during the first construction, so only a second, reflective
		// construction reaches this throw.
		if(INSTANCE != null){
            throw new IllegalStateException();
        }
		buildElementsList();
	}
	
	/**
	 * Each call replaces the whole map with a freshly built one.
	 */
	public void buildElementsList(){

		// Fixed list of the core element classes, mapped below by their element type
		Class<?>[] coreElementsList = new Class<?>[]{
				AUL_EntryElement.class,
				AUL_EmailFormFromAddressEntryElement.class,
				AUL_EmailFormToAddressEntryElement.class,
				AUL_EmailFormCCAddressEntryElement.class,
				AUL_EmailFormFromNameEntryElement.class,
				AUL_ButtonElement.class,
				AUL_EmailFormContentsButtonElement.class,
				AUL_RootElement.class,
				AUL_DateTimeInlineElement.class,
				AUL_RadioElement.class,
				AUL_SelectItemElement.class,
				AUL_TextElement.class,
				AUL_EmptyListElement.class,
				AUL_MultilineElement.class,
				AUL_LabelElement.class,
				AUL_DecimalElement.class,
				AUL_BadgeElement.class,
				AUL_StandardSection.class,
				AUL_SelectSection.class,
				AUL_MissingElement.class
		};

		map = new HashMap<String, Class<?>>();
		ArrayList<Class<?>> coreList = new ArrayList<Class<?>>(Arrays.asList(coreElementsList));
		
		String type;
		for(int i = 0; i < coreList.size(); i++){
			// Reset for each class, so a class whose lookup fails is stored under the key "".
			type = "";
			try {
				// getDeclaredMethod finds only methods declared on the class itself, so an
				// inherited getElementType is not found and the lookup fails. invoke(null) works
				// because the method is static.
				Method method = coreList.get(i).getDeclaredMethod("getElementType");
				type = (String) method.invoke(null);
			} catch (Exception e) {
				AUL_Log.e("AUL_ElementManager", "Could not find method getElementType for element " + coreList.get(i).getName(), e);
			}
			// HashMap.put replaces earlier entries, so if two classes report the same type string,
			// the later one in the list wins.
			map.put(type, coreList.get(i));
		}
	}
	
	public Class<?> typeLookup(String type){
		// Returns null when no class is mapped to the type.
		return map.get(type);
	}
	
	/** Builds an element based off a config
	 * 
	 * @return new element
	 */
	public AUL_BaseFormObject getElement(Context context, AUL_Config onion, AUL_Form parentForm){
		AUL_BaseFormObject formElement = null;
		String classType = onion.stringForKey("type");
		Class<?> elementType = null;

		try {
			elementType = typeLookup(classType);
			// A config that names the missing element's own type also yields null here.
			if(elementType != null && elementType != AUL_MissingElement.class){
				// The class must declare exactly this three-argument constructor; inherited
				// constructors are not found.
				Constructor<?> cons = elementType.getDeclaredConstructor(Context.class, AUL_Config.class, AUL_Form.class);
				// Exceptions thrown inside the element's constructor arrive wrapped in
				// InvocationTargetException.
				formElement = (AUL_BaseFormObject) cons.newInstance(context, onion, parentForm);
			}else {
				return null;
			}
		} catch (InvocationTargetException e) {
			// formElement stays null after any caught failure, so the method returns null.
			AUL_Log.e("AUL_ElementManager", "Error while trying to get constructor of element "+ elementType.getName(), e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} 	catch (InstantiationException e) {
			e.printStackTrace();
		}	catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		if(formElement != null){
			// Runs after the constructor has finished building the view, on success only.
			formElement.setConfig(onion);
		}

		return formElement;
	}
	
	/** Builds a default missing tag
	 * 
	 * @return new missing element
	 */
	public AUL_BaseFormObject getMissingElement(Context context, AUL_Config onion, AUL_Form parentForm){
		 AUL_BaseFormObject formElement = null;
		 // Unlike getElement, this skips the type lookup entirely.
		 Class<?> clazz = AUL_MissingElement.class;
		 try {
			if(clazz != null){
				Constructor<?> cons = clazz.getDeclaredConstructor(Context.class, AUL_Config.class, AUL_Form.class);
				formElement = (AUL_BaseFormObject) cons.newInstance(context, onion, parentForm);
			}else {
				return null;
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		if(formElement != null){
			formElement.setConfig(onion);
		}
		return formElement;
	}
	
	/**
	 * Returns the same eagerly created instance on every call.
	 */
	public static AUL_ElementManager getInstance() {
		return INSTANCE;
	}
}
