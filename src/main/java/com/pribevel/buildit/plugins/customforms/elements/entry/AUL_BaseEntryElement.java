package com.pribevel.buildit.plugins.customforms.elements.entry;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseElement;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;

/**
 * This class defines a base class for the most form elements.
 */
abstract public class AUL_BaseEntryElement extends AUL_BaseElement {
    /**
     * None of these key constants is used by this class except through the constructor reads
     * below; each value is stored raw and can be null.
     */
    private static final String TYPE = "type";

    private static final String ENTRY_ELEMENT_ENABLE_RETURN_KEY_AUTO = "enablesReturnKeyAutomatically";
    private static final String ENTRY_ELEMENT_KEYBOARD_TYPE = "keyboardType";
    private static final String ENTRY_ELEMENT_RETURN_KEY_TYPE = "returnKeyType";
    private static final String ENTRY_ELEMENT_AUTOCAPITAL = "autocapitalizationType";
    private static final String ENTRY_ELEMENT_SECURE_TEXT_ENTRY = "secureTextEntry";
    private static final String ENTRY_ELEMENT_TITLE_CLEAR_ON_BEGIN = "clearsOnBeginEditing";
    private static final String ENTRY_ELEMENT_LABELING_POLICY = "labelingPolicy";
    private static final String ENTRY_ELEMENT_HIDDEN_TOOLBAR = "hiddenToolbar";
    private static final String ENTRY_ELEMENT_AUTOCORRECTION_TYPE = "autocorrectionType";

    private static final String MULTILINE_ELEMENT_PLACEHOLDER = "placeholder";

    private static final String AUTOCAPITAL_SENTENCES = "Sentences";
    private static final String LABELING_POLICY_TRIM_TITLE = "trimTitle";
    private static final String RETURN_KEY_TYPE_DEFAULT = "Default";

    protected static final String ELEMENT_KEYBOARD_TYPE_EMAIL_ADDRESS = "EmailAddress";
    protected static final String ELEMENT_KEYBOARD_TYPE_PHONEPAD = "PhonePad";

    private String entryAutoCapital;
    private String entryLabelingPolicy;
    private String entryReturnKeyType;
    private String entryClearsOnBeginEditing;
    private String entrySecureTextEntry;
    private String entryHiddenToolbar;
    private String entryAutoCorrectionType;
    private String entryEnablesReturnKeyAuto;
    private String entryKeyboardType;
    private String entryElementPlaceholder;

    /**
     * This public field shadows any same-named field in the base class. It is set before
     * createSectionView runs, which the subclasses need when they create views.
     */
    public FragmentActivity currentActivity;

    private RelativeLayout rootFrameLayout;

    /**
     * Constructor performing the required initialization.
     *
     * @param context  The context to be used.
     * @param onion     The Config object to use.
     * @param parentForm The container form for this element.
     */
    public AUL_BaseEntryElement(Context context, AUL_Config onion, AUL_Form parentForm) {
        super(context, onion, parentForm);

        // The context must be a FragmentActivity, or this cast throws.
        currentActivity = (FragmentActivity) context;

        // Every setting is read and stored as a raw string before the layout is built. None is
        // parsed or checked here, so it is up to subclasses to handle missing keys.
        entryAutoCapital = onion.stringForKey(ENTRY_ELEMENT_AUTOCAPITAL);
        entryLabelingPolicy = onion.stringForKey(ENTRY_ELEMENT_LABELING_POLICY);
        entryReturnKeyType = onion.stringForKey(ENTRY_ELEMENT_RETURN_KEY_TYPE);
        entryClearsOnBeginEditing = onion.stringForKey(ENTRY_ELEMENT_TITLE_CLEAR_ON_BEGIN);
        entrySecureTextEntry = onion.stringForKey(ENTRY_ELEMENT_SECURE_TEXT_ENTRY);
        entryHiddenToolbar = onion.stringForKey(ENTRY_ELEMENT_HIDDEN_TOOLBAR);
        entryAutoCorrectionType = onion.stringForKey(ENTRY_ELEMENT_AUTOCORRECTION_TYPE);
        entryEnablesReturnKeyAuto = onion.stringForKey(ENTRY_ELEMENT_ENABLE_RETURN_KEY_AUTO);
        entryKeyboardType = onion.stringForKey(ENTRY_ELEMENT_KEYBOARD_TYPE);
        entryElementPlaceholder = onion.stringForKey(MULTILINE_ELEMENT_PLACEHOLDER);

        setElementBackgroundColor(AUL_ConfigMgr.getInstance().getColourTableRow());

        // The root must be created and attached before createSectionView adds children to it.
        rootFrameLayout = setupRootLayout();

        this.addView(rootFrameLayout);

        // This calls the subclass's override while the subclass's own constructor has not yet run,
        // so its field initializers have not happened yet.
        createSectionView(rootFrameLayout);
    }

    /**
     * @param rootFrameLayout The RelativeLayout to which all the element views should be added.
     */
    @Override
    abstract public void createSectionView(RelativeLayout rootFrameLayout);

    /**
     * @return A RelativeLayout for this element type.
     */
    protected RelativeLayout setupRootLayout() {
        // Computed but never used in this method.
        int minPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());

        RelativeLayout layout = new RelativeLayout(currentActivity);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        layout.setLayoutParams(layoutParams);
        layout.setMinimumHeight((int) AUL_FormManager.getStandardControlHeight(getContext()));

        layout.setPadding(standardPadding, standardPadding, standardPadding, standardPadding);

        return layout;
    }

    /**
     * @param elementBackgroundType The type in which the element background should be displayed.
     */
    @Override
    public void setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType elementBackgroundType) {
        super.setElementBackgroundType(elementBackgroundType);

        // Replaces the root background with one built from the current background colour; it needs
        // the root, which the constructor has already set.
        rootFrameLayout.setBackgroundDrawable(getAULBackground(elementBackgroundType, getElementBackgroundColor()));
    }

    /**
     * @return The entry auto-capital setting for this element.
     */
    public String getEntryAutoCapital() {
        return entryAutoCapital;
    }

    /**
     * @return The entry labeling policy setting for this element.
     */
    public String getEntryLabelingPolicy() {
        return entryLabelingPolicy;
    }

    /**
     * @return The entry return key type setting for this element.
     */
    public String getEntryReturnKeyType() {
        return entryReturnKeyType;
    }

    /**
     * @return The entry clear on begin editing setting for this element.
     */
    public String getEntryClearsOnBeginEditing() {
        return entryClearsOnBeginEditing;
    }

    /**
     * @return The entry mask setting for this element.
     */
    public String getEntrySecureTextEntry() {
        return entrySecureTextEntry;
    }

    /**
     * @return The entry hidden toolbar setting for this element.
     */
    public String getEntryHiddenToolbar() {
        return entryHiddenToolbar;
    }

    /**
     * @return The entry auto-correction setting for this element.
     */
    public String getEntryAutoCorrectionType() {
        return entryAutoCorrectionType;
    }

    /**
     * @return The entry enable return key automatically setting for this element.
     */
    public String getEntryEnablesReturnKeyAuto() {
        return entryEnablesReturnKeyAuto;
    }

    /**
     * @return The entry keyboard setting for this element.
     */
    public String getEntryKeyboardType() {
        return entryKeyboardType;
    }

    /**
     * @return The entry place-holder string for this element.
     */
    public String getEntryElementPlaceholder() {
        return entryElementPlaceholder;
    }
}
