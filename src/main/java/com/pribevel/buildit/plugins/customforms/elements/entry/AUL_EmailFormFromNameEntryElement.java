package com.pribevel.buildit.plugins.customforms.elements.entry;

import android.content.Context;
import android.text.InputType;
import android.widget.TextView;

import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;

/**
 * This element is used to prompt the user to enter the name of the email sender.
 */
public class AUL_EmailFormFromNameEntryElement extends AUL_EntryElement {
    /**
     * The type key this element is registered under.
     */
    private static final String ELEMENT_TYPE = "CEEmailFormFromNameEntryElement";
    private final String DEFAULT_TITLE = "Name";

    /**
     * Constructor performing the required initialization.
     *
     * @param context  The context to be used.
     * @param onion     The Config object to use.
     * @param parentForm The container form for this element.
     */
    public AUL_EmailFormFromNameEntryElement(Context context, AUL_Config onion, AUL_Form parentForm) {
        super(context, onion, parentForm);

        // This runs after the base constructor has built dataEntry, so it overrides whatever input
        // type the base set.
        getDataEntry().setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

        TextView textTitle = getTextTitle();
        // The default title is applied only when the configured title is empty or only whitespace.
        if (textTitle.getText().toString().trim().length() == 0) {
            textTitle.setText(DEFAULT_TITLE);
        }
    }

    public static String getElementType() {
        return ELEMENT_TYPE;
    }
}
