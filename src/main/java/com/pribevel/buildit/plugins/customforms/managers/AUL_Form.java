package com.pribevel.buildit.plugins.customforms.managers;

import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseFormObject;

import java.util.ArrayList;

/** Form used for back end functionality
 */
public class AUL_Form {
	
	private String formName;
	private AUL_Config onion;
	private int rootViewLayout;
	private ArrayList<AUL_BaseFormObject> formElements;
	
	/** Form Constructor
	 * 
	 * @param formName name of the form used to identify
	 * @param rootViewLayout the parent view of the form
	 * @param onion configuration file
	 */
	public AUL_Form(String formName, int rootViewLayout, AUL_Config onion){
		formElements = new ArrayList<AUL_BaseFormObject>();
		this.formName = formName;
		this.rootViewLayout = rootViewLayout;
		this.onion = onion;
	}
	
	/** Place a new form element in the form
	 * 
	 * @param parentElement element to add
	 */
	public void putFormObject(AUL_BaseFormObject parentElement){
		// Allows duplicates and null; insertion order is the order the elements are listed in.
		formElements.add(parentElement);
	}
	
	/**
	 * Returns the live list, so changes made by callers change the form.
	 */
	public ArrayList<AUL_BaseFormObject> getFormElements() {
		return formElements;
	}
	
	public String getFormName() {
		return formName;
	}
	
	public AUL_Config getOnion() {
		return onion;
	}
	
	public int getRootViewLayout() {
		return rootViewLayout;
	}
}
