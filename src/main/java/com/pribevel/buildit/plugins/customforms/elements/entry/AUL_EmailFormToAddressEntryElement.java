package com.pribevel.buildit.plugins.customforms.elements.entry;

import android.content.Context;
import android.text.InputType;
import android.util.Patterns;
import android.widget.TextView;

import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;

/**
 * This element is used to prompt the user to enter the email address the form is sent to.
 */
public class AUL_EmailFormToAddressEntryElement extends AUL_EntryElement {
	/**
	 * The type key this element is registered under.
	 */
	private static final String ELEMENT_TYPE = "CEEmailFormToAddressEntryElement";
	private final String DEFAULT_TITLE = "To Email";

	/**
	 * Constructor performing the required initialization.
	 *
	 * @param context  The context to be used.
	 * @param onion     The Config object to use.
	 * @param parentForm The container form for this element.
	 */
	public AUL_EmailFormToAddressEntryElement(Context context, AUL_Config onion, AUL_Form parentForm) {
		super(context, onion, parentForm);

		getDataEntry().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		TextView textTitle = getTextTitle();
		if (textTitle.getText().toString().trim().length() == 0) {
			textTitle.setText(DEFAULT_TITLE);
		}
	}

	/**
	 * @return false when the entered text is empty or not an email address.
	 */
	public boolean validateEmailAddress() {
		return Patterns.EMAIL_ADDRESS.matcher(getDataEntry().getText().toString()).matches();
	}

	public static String getElementType() {
		return ELEMENT_TYPE;
	}
}
