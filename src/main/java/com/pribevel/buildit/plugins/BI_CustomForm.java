/*
 * Shows a form built from the plugin's configuration. createView returns a root layout that holds
 * only a centred spinner. A worker thread then waits half a second and posts back to the UI
 * thread, where fillFormArray turns each entry of the config's sections array into a form element
 * inside a scroll view, and the spinner is removed. createView sets rootView and formTitle before
 * the delayed build reads them, so fillFormArray must not run before createView.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUL_ConfigArray;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.plugins.customforms.elements.sections.AUL_StandardSection;
import com.pribevel.buildit.plugins.customforms.managers.AUL_ElementManager;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.widgets.AUL_NonFocusingScrollView;

/**
 * A plugin that displays a custom form to the user.
 * The form elements are obtained through the AUL_ElementManager.
 */
public class BI_CustomForm extends AUL_Plugin {
    private static final String ID = "ID:";
    private static final String SCREEN_TYPE = "cFrmSc";
    private AUL_ElementManager element_manager;
    private FragmentActivity currentActivity;
    private AUL_Config onion;
    private int id;
    private String formTitle;
    RelativeLayout rootView;
    /**
     * Collects the section objects that fillFormArray registers. It is replaced with a new form on
     * every fillFormArray call.
     */
    AUL_Form singleForm;

    public BI_CustomForm() {
        super();
        element_manager = AUL_ElementManager.getInstance();
        id = AUL_PluginMgr.getInstance().getLayoutId();
    }

    public static String getScreenType() {
        return SCREEN_TYPE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = getActivity();
        AUL_PluginMgr.getInstance();
        getActivity();
    }

    @Override
    public View createView(final FragmentActivity currentActivity) {
        onion = super.getConfig();
        // Read here so the title is ready before the delayed build passes it to AUL_Form.
        formTitle = onion.stringForKey("t");

        // With ADJUST_NOTHING, the window neither resizes nor pans when the soft keyboard opens.
        currentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        //The main layout
        rootView = new RelativeLayout(currentActivity);
        // Fixed id 100, which fillFormArray passes to AUL_Form as the form's root id.
        rootView.setId(100);
        int intBGColour = AUL_ConfigMgr.getInstance().getColourBackground();
        // A background colour of 0 (fully transparent) falls back to black.
        if (intBGColour == 0) {
            intBGColour = Color.BLACK;
        }
        rootView.setBackgroundColor(intBGColour);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final ProgressBar spinner = new ProgressBar(currentActivity, null, android.R.attr.progressBarStyle);
        RelativeLayout.LayoutParams spinnerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spinnerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rootView.addView(spinner, spinnerLayoutParams);

        Toast.makeText(currentActivity, "Loading the form...", Toast.LENGTH_SHORT).show();
        // The build waits 500 ms on a worker thread, so the spinner and toast appear first. The
        // build is then posted back to the UI thread because it creates and attaches views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interruption only ends the wait early; the empty catch lets the build
                    // still be posted.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }

                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AUL_NonFocusingScrollView scrollView = new AUL_NonFocusingScrollView(currentActivity);
                        scrollView.addView(fillFormArray(currentActivity));
                        rootView.addView(scrollView);
                        // The spinner is removed only after the scroll view is in place, so the
                        // root is never left empty.
                        rootView.removeView(spinner);
                    }
                });
            }
        }).start();
        return rootView;
    }

    /**
     * Builds the form elements from the plugin config
     * and returns them in a vertical layout.
     */
    private LinearLayout fillFormArray(FragmentActivity currentActivity) {
        AUL_Config onion = getConfig();

        AUL_Config FormOnion = onion.configForKey("cFrmCfg");
        AUL_ConfigArray SectionOnions = FormOnion.arrayForKey("sections");

        //The layout containing the components
        final LinearLayout mainLayout = new LinearLayout(currentActivity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The form gets rootView's id (100) and the whole plugin config, not only the cFrmCfg
        // part.
        singleForm = new AUL_Form(formTitle, rootView.getId(), onion);
        for (int i = 0; i < SectionOnions.length(); i++) {
            AUL_Config currentOnion = SectionOnions.getConfigAtIndex(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            AUL_BaseFormObject element;

            // An empty element-type string means a standard section. Any other type is resolved by
            // the element manager, whose null result is handled below.
            String sectionName = currentOnion.stringForKey(AUL_BaseFormObject.getElementType());
            if (sectionName.length() == 0) {
                element = new AUL_StandardSection(currentActivity, currentOnion, singleForm);
            } else {
                element = element_manager.getElement(currentActivity, currentOnion, singleForm);
            }

            //Add the section
            if (element != null) {
                element.setLayoutParams(params);
                mainLayout.addView(element);
                // Only section elements are registered with the form here. The fallback branch
                // also registers page elements.
                if (element.getFormType() == AUL_BaseFormObject.ElementType.SECTION_ELEMENT) {
                    singleForm.putFormObject(element);
                }
            } else {
                //No element was resolved, fall back to the missing-element placeholder
                element = AUL_ElementManager.getInstance().getMissingElement(currentActivity, currentOnion, singleForm);
                // The placeholder is added without the MATCH_PARENT/WRAP_CONTENT params used for
                // resolved elements.
                mainLayout.addView(element);
                if (element.getFormType() == AUL_BaseFormObject.ElementType.SECTION_ELEMENT || element.getFormType() == AUL_BaseFormObject.ElementType.PAGE_ELEMENT) {
                    singleForm.putFormObject(element);
                }
            }
        }
        return mainLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the activity cached in onCreate, which the fragment lifecycle runs before
        // onCreateView. setupFrameUi runs only after the view exists.
        View root = createView(currentActivity);
        setupFrameUi();
        return root;
    }

    @Override
    public boolean canHostBrandingBanner() {
        return true;
    }
}
