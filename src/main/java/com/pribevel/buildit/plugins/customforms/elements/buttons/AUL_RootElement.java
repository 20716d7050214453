/*
 * Builds a form row with a bold title and a forward arrow that, when tapped, replaces the form's
 * root view with a fragment showing a nested page of sections. createSectionView builds that page
 * once, through getSubView, from the "sections" array in this element's config. Each entry becomes
 * a standard section or an element from AUL_ElementManager, and section-type elements are recorded
 * as children. SectionDialogFragment shows the prebuilt page with a back bar over it and detaches
 * the page when its own view is destroyed, so the same page can be shown again on the next tap.
 */
package com.pribevel.buildit.plugins.customforms.elements.buttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUL_ConfigArray;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_BaseEntryElement;
import com.pribevel.buildit.plugins.customforms.elements.sections.AUL_StandardSection;
import com.pribevel.buildit.plugins.customforms.managers.AUL_ElementManager;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;
import com.pribevel.buildit.widgets.AUL_BackBar;

import java.util.ArrayList;

public class AUL_RootElement extends AUL_BaseEntryElement implements View.OnClickListener
{
    private final static String ELEMENT_TYPE = "QRootElement";

    //region ivars
    private ImageView arrowRight;
    private ImageView backImage;
    private RelativeLayout layout;
    private TextView textTitle;

    /**
     * Filled by getSubView with section-type elements only, so placeholders for missing elements
     * and non-section elements are left out.
     */
    private ArrayList<AUL_BaseFormObject> childElements;
    private SectionDialogFragment sectionDialog;

    /**
     * The nested page, built once per createSectionView and reused by every showing of the
     * fragment.
     */
    private View viewToPass;

    //endregion

    public AUL_RootElement(Context context, AUL_Config onion, AUL_Form form)
    {
        super(context, onion, form);
    }

    @Override
    public void createSectionView(RelativeLayout rootFrameLayout)
    {
        // Must exist before getSubView runs, because getSubView adds to it.
        childElements = new ArrayList<AUL_BaseFormObject>();
        viewToPass = getSubView();

        // The whole row is the tap target, not only the title or the arrow.
        rootFrameLayout.setOnClickListener(this);
        rootFrameLayout.setGravity(Gravity.CENTER_VERTICAL);

        // One fragment instance per view build, reused on every tap.
        sectionDialog = new SectionDialogFragment(this);

        textTitle = new TextView(currentActivity);
        arrowRight = new ImageView(currentActivity);
        layout = rootFrameLayout;

        //region text View
        textTitle.setText(getEntryTitle());
        textTitle.setTypeface(null, Typeface.BOLD);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());

        // The title runs from the left edge up to the arrow, so a long title stops before the
        // arrow instead of overlapping it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // A fixed id lets this rule refer to the arrow; it only needs to be unique within this row.
        arrowRight.setId(2);
        params.addRule(RelativeLayout.LEFT_OF, arrowRight.getId());
        textTitle.setLayoutParams(params);

        //endregion

        //region arrow
        arrowRight.setBackgroundResource(R.drawable.forward_arrow);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The arrow gets the standard padding on both its left and right sides and none above or
        // below.
        params.setMargins((int) AUL_FormManager.getStandardLayoutPadding(getContext()), 0, (int) AUL_FormManager.getStandardLayoutPadding(getContext()), 0);
        arrowRight.setLayoutParams(params);

        rootFrameLayout.addView(textTitle);
        rootFrameLayout.addView(arrowRight);
        //endregion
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

        StateListDrawable states = new StateListDrawable();
        // The pressed entry must come before the empty default set, which matches every state, or
        // the pressed look would never show.
        states.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        states.addState(new int[]{}, drawableDefault);
        // View.setBackground exists only from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // layout is assigned in createSectionView, so that method must run before this one.
            layout.setBackground(states);
        }
        else
        {
            layout.setBackgroundDrawable(states);
        }


        int textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();

        // A zero colour from the config manager counts as unset and becomes opaque black.
        if (textColor == 0)
        {
            textColor = Color.BLACK;
        }

        textTitle.setTextColor(textColor);
    }

    //region events
    @Override
    public void onClick(View v)
    {
        // replace swaps out whatever fragment holds the form's root view container, and
        // addToBackStack lets the back action bring the form back.
        FragmentTransaction ft =  currentActivity.getSupportFragmentManager().beginTransaction();
        ft.replace(this.getParentForm().getRootViewLayout(), sectionDialog, "sectionDialogFragment").addToBackStack(null).commit();
    }

    //endregion

    //region Getters and Setters

    public TextView getTextTitle() {
        return textTitle;
    }

    public View getViewToPass() {
        return viewToPass;
    }

    public ArrayList<AUL_BaseFormObject> getChildElements() {
        return childElements;
    }

    public ImageView getBackImage() {
        return backImage;
    }

    public static String getElementType()
    {
        return AUL_RootElement.ELEMENT_TYPE;
    }

    //endregion

    public View getSubView()
    {
        // Reads this element's "sections" array; when it is absent the page is built with no
        // sections.
        AUL_ConfigArray SectionOnions = getConfig().arrayForKey("sections");

        int i = (int)AUL_FormManager.getStandardLayoutPadding(getContext()) * 2;

        RelativeLayout rootSectionLayout = new RelativeLayout(getContext());
        rootSectionLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootSectionLayout.setBackgroundColor(AUL_ConfigMgr.getInstance().getColourBackground());

        LinearLayout sectionsLayout = new LinearLayout(getContext());
        sectionsLayout.setOrientation(LinearLayout.VERTICAL);
        sectionsLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Giving the layout a listener makes it clickable, so taps on its empty area are consumed
        // instead of reaching views behind it.
        sectionsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Do nothing we are processing the presses here

            }
        });


        if(SectionOnions != null)
        {
            for (int i2 = 0; i2 < SectionOnions.length(); ++i2)
            {
                AUL_Config currentOnion = SectionOnions.getConfigAtIndex(i2);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                AUL_BaseFormObject element;

                //If the element is not set then default to a standard section
                String sectionName = currentOnion.stringForKey(AUL_BaseFormObject.getElementType());
                // An empty type string gives a standard section; any other value is resolved by
                // the element manager.
                if(sectionName.length() == 0)
                {
                    element = new AUL_StandardSection(this.getContext(), currentOnion, this.getParentForm());
                }
                else //If we have an element then get it from the ElementManager
                {
                    element = AUL_ElementManager.getInstance().getElement(this.getContext(), currentOnion, this.getParentForm());
                }

                // A null element means the manager could not build one; a placeholder from
                // getMissingElement is shown instead and is not recorded in childElements.
                if(element != null)
                {
                    element.setLayoutParams(params);
                    sectionsLayout.addView(element);

                    // Only section elements become children, even though every built element is
                    // added to the page.
                    if (element.getFormType() == AUL_BaseFormObject.ElementType.SECTION_ELEMENT)
                    {
                        childElements.add(element);
                    }
                }
                else
                {
                    //If we can't create the element then add an "Element not found" object.
                    element = AUL_ElementManager.getInstance().getMissingElement(this.getContext(), currentOnion, this.getParentForm());
                    sectionsLayout.addView(element);
                }
            }
        }

        rootSectionLayout.addView(sectionsLayout);
        return rootSectionLayout;
    }

    static public class SectionDialogFragment extends Fragment
    {
        FrameLayout frameLayout;
        public static int BACK_BUTTON_ID = 99;

        private AUL_RootElement rootElement;

        /**
         * The fragment gets its content only through this constructor; the root element supplies
         * the prebuilt page and the activity for the back bar.
         */
        public SectionDialogFragment(AUL_RootElement rootElement)
        {
            this.rootElement = rootElement;
        }

        /**
         * The system re-creates the fragment with this constructor after a configuration change or
         * process death. The form below is then built anew without this root element, so the
         * sections close and the form shows.
         */
        public SectionDialogFragment()
        {
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // With no root element there is nothing to show, so the fragment pops itself off the
            // back stack.
            if (rootElement == null)
            {
                getFragmentManager().popBackStack();
            }
        }

        private Bundle savedState = null;

        private Bundle saveState() { /* called from onDestroyView() */
            Bundle state = new Bundle();
            state.putCharSequence("test", "testing");
            return  state;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            frameLayout = new FrameLayout(getActivity());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // A fragment without a root element returns an empty frame, since onCreate has already
            // asked for it to be popped.
            if (rootElement == null)
            {
                return frameLayout;
            }

            // The prebuilt page can have only one parent at a time, which is why onDestroyView
            // detaches it again.
            frameLayout.addView(rootElement.getViewToPass());

            // Added after the page, so inside the FrameLayout the back bar is drawn on top of it.
            AUL_BackBar bb = new AUL_BackBar(getActivity(), rootElement.currentActivity);
            frameLayout.addView(bb);

            // Closes the keyboard and clears focus left over from the form, but only when some
            // view has focus, because getCurrentFocus can return null.
            if (getActivity().getCurrentFocus() != null)
            {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),0);
                getActivity().getCurrentFocus().clearFocus();
            }

            return frameLayout;
        }

        @Override
        public void onDestroyView()
        {
            // Detaches the shared page before the base teardown, so the next onCreateView can add
            // it to a new frame without it still having a parent.
            frameLayout.removeAllViews();
            super.onDestroyView();

            savedState = saveState();

        }

    }
}
