/*
 * Builds a form button that, when tapped, checks the email entry fields found anywhere in the
 * parent form's element tree. If they pass, it sends the form's field contents as an email through
 * AUL_MailMan and shows a progress dialog until the request reports back. The constructor reads
 * the subject, CC and to addresses from this element's config. A blank subject falls back to the
 * parent form's "t" value. createSectionView must run before setElementBackgroundType, because the
 * latter styles the button the former creates. validateFields writes the typed from, to and CC
 * values into the form fields, and sendEmailIntent then reads them, so those fields carry state
 * from one step of the click to the next.
 */
package com.pribevel.buildit.plugins.customforms.elements.buttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseSection;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_BaseEntryElement;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_EmailFormCCAddressEntryElement;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_EmailFormFromAddressEntryElement;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_EmailFormFromNameEntryElement;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_EmailFormToAddressEntryElement;
import com.pribevel.buildit.plugins.customforms.managers.AUL_EmailFunctionManager;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;
import com.pribevel.buildit.utils.AUL_AlertDialogBuilder;
import com.pribevel.buildit.utils.AUL_HttpRequest;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.utils.AUL_MailMan;

import java.util.HashSet;

public class AUL_EmailFormContentsButtonElement extends AUL_BaseButtonElement
{
    /**
     * Returned as-is by the static getElementType.
     */
    private final static String ELEMENT_TYPE = "CEEmailFormContentsButtonElement";

    /**
     * Config keys read in the constructor for the default subject, CC and to addresses.
     */
    private final static String BUTTON_ELEMENT_SUBJECT = "subject";
    private final static String BUTTON_ELEMENT_CC_ADDRESS = "ccAddress";
    private final static String BUTTON_ELEMENT_TO_ADDRESS = "toAddress";

    private final String HTTP_SUCCESS = "success";
    private final String HTTP_FAILURE = "request failed";

    /**
     * Message pieces joined with the button title and an entry's title in validateFields; if
     * getbuttonTitle returns "Send" and the from-address entry is titled "From", an empty entry
     * gives "Send: From is required".
     */
    private final String FIELD_REQUIRED = " is required";
    private final String FIELD_NOT_VALID = "Please enter a valid ";

    /**
     * Replaced with a new empty set each time createSectionView runs.
     */
    HashSet<AUL_BaseEntryElement> entryObjects;
    /**
     * The row layout handed to createSectionView.
     */
    RelativeLayout layout;


    //Form fields

    private Button baseButton;

    /**
     * Values passed to AUL_MailMan.sendEMail; starting them as empty strings means a field this
     * class never sets is sent as "" rather than null.
     */
    private String formSubject = "";
    private String formCCAddress = "";
    private String formToAddress = "";
    private String formBCCAddress = "";
    private String formFromName = "";
    private String formFromAddress = "";
    private String formReplyToAddress = "";

    /**
     * Of the three config values, only the subject has a fallback; the CC and to values are kept
     * exactly as read until validateFields or the debug branch replaces them.
     */
    public AUL_EmailFormContentsButtonElement(Context context, AUL_Config onion, AUL_Form form)
    {
        super(context, onion, form);

        formSubject = onion.stringForKey(BUTTON_ELEMENT_SUBJECT);
        //If there is no subject set for the email then get the default from the form

        if (formSubject.trim().length() <= 0)
        {
            // Reached for an empty or all-whitespace subject such as "  ", because trim reduces it
            // to length 0.
            formSubject = getParentForm().getOnion().stringForKey("t");
        }

        // These are only defaults: validateFields overwrites them with the typed text whenever the
        // form contains a to or CC entry element.
        formCCAddress = onion.stringForKey(BUTTON_ELEMENT_CC_ADDRESS);
        formToAddress = onion.stringForKey(BUTTON_ELEMENT_TO_ADDRESS);

    }
    @Override
    public void createSectionView(RelativeLayout rootFrameLayout)
    {
        layout = rootFrameLayout;
        baseButton = new Button(currentActivity);
        // MATCH_PARENT on both axes makes the button fill the whole row it is added to.
        baseButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        baseButton.setText(buttonTitle);
        // Font size and minimum height come from AUL_FormManager's shared values; standardPadding
        // and buttonTitle come from the base element.
        baseButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
        baseButton.setTypeface(null, Typeface.BOLD);
        baseButton.setMinimumHeight((int) AUL_FormManager.getStandardControlHeight(getContext()));
        baseButton.setPadding(standardPadding, standardPadding, standardPadding, standardPadding);

        rootFrameLayout.addView(baseButton);

        entryObjects = new HashSet<AUL_BaseEntryElement>();


        // Sending happens only when validateFields returns true; on a failed check that method has
        // already shown its own dialog, so the click does nothing more.
        baseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if(validateFields() == true)
                {
                    String emailBody = buildEmailBody();
                    sendEmailIntent(emailBody);
                }
            }
        });
    }

    @Override
    public void setElementBackgroundType(ElementBackgroundType elementBackgroundType)
    {
        super.setElementBackgroundType(elementBackgroundType);

        StateListDrawable backgroundStates = new StateListDrawable();

        //get the main background
        GradientDrawable drawableDefault = this.getAULBackground(elementBackgroundType, this.getElementBackgroundColor());
        //get the background after it has been pressed
        GradientDrawable drawablePressed = this.getAULBackground(elementBackgroundType, Color.LTGRAY);

        backgroundStates.addState(new int[]{}, drawableDefault);
        backgroundStates.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);

        // A StateListDrawable uses the first state set that matches, and an empty set matches
        // every state, so the pressed entry must be added before the default one or the pressed
        // look would never appear.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        states.addState(new int[]{}, drawableDefault);
        // baseButton is null until createSectionView runs, so that method must be called before
        // this one.
        baseButton.setBackgroundDrawable(states);

        int textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();

        // A colour value of 0 from the config manager is treated as unset and replaced with opaque
        // black.
        if (textColor == 0)
        {
            textColor = Color.BLACK;
        }

        baseButton.setTextColor(textColor);


    }

    /**
     * Checks the from address, from name, to address and CC in that order, stopping at the first
     * failure with a dialog titled with the subject and returning false. Each entry element is
     * looked up by class in the whole form tree, and a check is skipped when no element of that
     * class exists, so a form with none of these entries passes. Each check also stores the typed
     * text in the matching field for sendEmailIntent.
     */
    private boolean validateFields()
    {
        //from name and address are required
        //to is required
        getParentForm().getFormElements();


        // The tree lookup returns the base type, so the result is cast to the class it was asked
        // for; null means the form has no such entry.
        AUL_EmailFormFromAddressEntryElement elementAdd = (AUL_EmailFormFromAddressEntryElement) AUL_BaseSection.findBaseFormObjectInSubElementTree(getParentForm().getFormElements(), AUL_EmailFormFromAddressEntryElement.class);

        if(elementAdd != null)
        {
            formFromAddress = elementAdd.getDataEntry().getText().toString();
            // An empty from address is reported as required; any other entry is validated below.
            if (formFromAddress.length() <=0)
            {
                AUL_AlertDialogBuilder.showSimpleDialog(getContext(), formSubject, getbuttonTitle() +
                        ": " + elementAdd.getTextTitle().getText().toString() +
                        FIELD_REQUIRED);

                return false;
            }
            else
            {
                //This is an email field, so we need to validate the entry
                boolean validEmailAddress = elementAdd.validateEmailAddress();

                if(validEmailAddress == false)
                {
                    // entry is not in valid format
                    AUL_AlertDialogBuilder.showSimpleDialog(getContext(), formSubject, getbuttonTitle() +
                            ": " + FIELD_NOT_VALID +
                            elementAdd.getTextTitle().getText());

                    return false;
                }
            }
        }

        AUL_EmailFormFromNameEntryElement elementName = (AUL_EmailFormFromNameEntryElement) AUL_BaseSection.findBaseFormObjectInSubElementTree(getParentForm().getFormElements(), AUL_EmailFormFromNameEntryElement.class);

        if(elementName != null)
        {
            formFromName = elementName.getDataEntry().getText().toString();
            // The name only has to be non-empty; unlike the address entries it gets no format
            // check.
            if (formFromName.length() ==0 || formFromName == null)
            {

                AUL_AlertDialogBuilder.showSimpleDialog(getContext(), formSubject, getbuttonTitle() +
                        ": " + FIELD_NOT_VALID +
                        elementName.getTextTitle().getText());

                return false;
            }
        }

        // A found to-address entry replaces the config's to address, so the typed value always
        // wins over the default.
        AUL_EmailFormToAddressEntryElement elementTo = (AUL_EmailFormToAddressEntryElement) AUL_BaseSection.findBaseFormObjectInSubElementTree(getParentForm().getFormElements(), AUL_EmailFormToAddressEntryElement.class);

        if(elementTo != null)
        {
            formToAddress = elementTo.getDataEntry().getText().toString();
            // As with the from address, an empty to address is reported as required.
            if (formToAddress.length() <=0)
            {

                AUL_AlertDialogBuilder.showSimpleDialog(getContext(), formSubject, getbuttonTitle() +
                        ": " + elementTo.getTextTitle().getText().toString() +
                        FIELD_REQUIRED);

                return false;
            }
            else
            {
                //This is an email field, so we need to validate the entry
                boolean validEmailAddress = elementTo.validateEmailAddress();

                if(validEmailAddress == false)
                {
                    // entry is not in valid format
                    AUL_AlertDialogBuilder.showSimpleDialog(getContext(), formSubject, getbuttonTitle() +
                            ": " + FIELD_NOT_VALID +
                            elementTo.getTextTitle().getText());

                    return false;
                }
            }
        }


        AUL_EmailFormCCAddressEntryElement elementCC = (AUL_EmailFormCCAddressEntryElement) AUL_BaseSection.findBaseFormObjectInSubElementTree(getParentForm().getFormElements(), AUL_EmailFormCCAddressEntryElement.class);

        if(elementCC != null)
        {
            formCCAddress = elementCC.getDataEntry().getText().toString();
            // CC is optional: an empty entry passes, and only non-empty text is checked as an
            // email address.
            if (formCCAddress != null && formCCAddress.length() > 0) {
                //This is an email field, so we need to validate the entry
                boolean validEmailAddress = elementCC.validateEmailAddress();

                if (validEmailAddress == false) {
                    // entry is not in valid format
                    AUL_AlertDialogBuilder.showSimpleDialog(getContext(), formSubject, getbuttonTitle() +
                            ": " + FIELD_NOT_VALID +
                            elementCC.getTextTitle().getText());

                    return false;
                }
            }
        }


        return true;
    }

    /**
     * The body layout is left entirely to AUL_EmailFunctionManager, which receives every element
     * of the parent form.
     */
    private String buildEmailBody()
    {
        //Add each of the fields data to the string builder and return
        //Get all of the elements for the form.
        StringBuilder emailBuilder = new StringBuilder();
        // The builder returned by the manager is kept, not the one passed in.
        emailBuilder = AUL_EmailFunctionManager.addStandardFieldsToStringBuilder(emailBuilder, getParentForm().getFormElements());
        return emailBuilder.toString();
    }

    /**
     * Shows a progress dialog, starts the send with the current field values, and on completion
     * dismisses the dialog and shows the result text in a dialog titled with the subject.
     */
    private void sendEmailIntent(String emailBody)
    {
        //In debug builds send only to the debug address

        if (AUL_Log.isDebug())
        {
            // This overwrites the fields themselves; a later click restores the typed to and CC
            // values only when the form has matching entry elements for validateFields to read.
            formToAddress = getResources().getString(R.string.debug_email_address);
            formCCAddress = "";
            formBCCAddress = "";
        }

        // Captured in a final local so the callback, which runs after the request completes, can
        // reach it.
        final Context responseContext = getContext();

        final DialogFragment progressDialogFragment = AUL_AlertDialogBuilder.ProgressDialogFragment.newInstance();

        FragmentTransaction fragTran = currentActivity.getSupportFragmentManager().beginTransaction();
        progressDialogFragment.show(fragTran, "progress_dialog");


        AUL_HttpRequest.onRequestCompleteListener httpListener = new AUL_HttpRequest.onRequestCompleteListener()
        {
            @Override
            public void callback(String result)
            {
                // The progress dialog is dismissed before the result dialog is shown, so the two
                // never appear together.
                progressDialogFragment.dismiss();
                AUL_AlertDialogBuilder.showSimpleDialog(responseContext, formSubject, result);
            }
        };

        // Argument order matters: to, from name, from address, subject, reply-to, CC, BCC, then
        // context, listener and body.
        AUL_MailMan.sendEMail(formToAddress, formFromName, formFromAddress, formSubject, formReplyToAddress, formCCAddress, formBCCAddress, getContext(), httpListener, emailBody);

    }

    public static String getElementType()
    {
        return AUL_EmailFormContentsButtonElement.ELEMENT_TYPE;
    }

    public Button getBaseButton() {
        return baseButton;
    }

}
