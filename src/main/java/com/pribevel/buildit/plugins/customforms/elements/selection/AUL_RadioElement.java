/*
 * Shows a form row with a bold title and a forward arrow, and lets the user pick one of the
 * configured items from a dialog. Tapping the row creates a RadioDialogFragment, which copies the
 * element's title view, heading, items and preselected index when it is built. When an item is
 * tapped, the dialog writes that item's text into the row's title, stores its index back on the
 * element and closes. The next dialog then opens with the new choice checked. A background
 * override gives the row a grey pressed state and its configured text colour.
 */
package com.pribevel.buildit.plugins.customforms.elements.selection;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;

/**
 * The AUL Radio element consists of a section containing TextView to Images and returns a radio value
 */
public class AUL_RadioElement extends AUL_BaseRadioElement implements View.OnClickListener {

    // Return type
    protected static final String ELEMENT_TYPE = "QRadioElement";

    private TextView textTitle;
    private RelativeLayout layout;
    private ImageView arrowRight;

    private String radioItems[];
    private int radioPreSelected;

    public static String getElementType() {
        return ELEMENT_TYPE;
    }

    /**
     * AUL Radio Element - configuration is done here, similar to a section view
     * @param context - Android Activity context used for dialog button
     * @param onion - layout information
     * @param form - reference to our form (where this element is called from)
     */
    public AUL_RadioElement(Context context, AUL_Config onion, AUL_Form form) {

        // Call super
        super(context, onion, form);
    }

    /**
     * Create section view layout
     */
    @Override
    public void createSectionView(RelativeLayout rootFrameLayout) {
        // A tap anywhere in the row, not only on the arrow, opens the choice dialog through
        // onClick.
        rootFrameLayout.setOnClickListener(this);
        rootFrameLayout.setGravity(Gravity.CENTER_VERTICAL);

        //Create textview
        textTitle = new TextView(currentActivity);
        arrowRight = new ImageView(currentActivity);
        // Kept so setElementBackgroundType can set the pressed-state background on the row later.
        layout = rootFrameLayout;

        // Create text view for entry title with params
        textTitle.setText(getEntryTitle());
        textTitle.setTypeface(null, Typeface.BOLD);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
        RelativeLayout.LayoutParams textTitleRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textTitleRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The title sits at the left and is vertically centred; the LEFT_OF rule below stops long
        // titles before the arrow instead of running under it.
        textTitleRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // A fixed id lets this rule refer to the arrow; it only needs to be unique within this row.
        arrowRight.setId(2);
        textTitleRelativeParams.addRule(RelativeLayout.LEFT_OF, arrowRight.getId());
        textTitle.setLayoutParams(textTitleRelativeParams);

        // Create image, set default button
        // Dialog pops up when it's clicked to allow user another choice
        arrowRight.setBackgroundResource(R.drawable.forward_arrow);
        RelativeLayout.LayoutParams arrowRightRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowRightRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowRightRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Standard padding on both sides of the arrow keeps a gap from the title and from the
        // row's right edge.
        arrowRightRelativeParams.setMargins((int)AUL_FormManager.getStandardLayoutPadding(getContext()), 0, (int)AUL_FormManager.getStandardLayoutPadding(getContext()), 0);
        arrowRight.setLayoutParams(arrowRightRelativeParams);

        // Add to rootFrameLayout
        rootFrameLayout.addView(textTitle);
        rootFrameLayout.addView(arrowRight);

    }

    @Override
    public void onClick(View view) {
        FragmentManager fm = currentActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Each tap builds a new dialog from the element's current state, so it opens with the last
        // stored index checked.
        RadioDialogFragment.newInstance(this).show(ft, "radioDialog");
    }

    @Override
    public void setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType elementBackgroundType) {
        // StateListDrawable uses the first entry whose states match, and the empty state set
        // matches everything, so the pressed entry must come first; the drawable set on the row
        // does this and turns the row light grey while it is pressed.
        super.setElementBackgroundType(elementBackgroundType);
        StateListDrawable mainDrawable = new StateListDrawable();
        GradientDrawable drawableDefault = getAULBackground(elementBackgroundType, getElementBackgroundColor());
        GradientDrawable drawablePressed = getAULBackground(elementBackgroundType, android.graphics.Color.LTGRAY);

        mainDrawable.addState(new int[]{}, drawableDefault);
        mainDrawable.addState((new int[]{android.R.attr.state_pressed}), drawablePressed);

        StateListDrawable states = new StateListDrawable();
        states.addState((new int[]{android.R.attr.state_pressed}), drawablePressed);
        states.addState(new int[]{}, drawableDefault);
        layout.setBackgroundDrawable(states);

        int colour = AUL_ConfigMgr.getInstance().getColourTableRowText();
        // A configured text colour of 0, which is fully transparent, would hide the title, so it
        // is replaced by black.
        if (colour == 0)
            colour = Color.BLACK;
        getTextTitle().setTextColor(colour);
    }

    public TextView getTextTitle() {
        return textTitle;
    }

    public ImageView getArrowRight() {
        return arrowRight;
    }

    public static class RadioDialogFragment extends DialogFragment {

        private String[] values;
        private AUL_RadioElement radioElement;
        private TextView titleText;
        private String sectionHeader;
        private int currentSelection;
        /**
         * Only this factory can pass the element in; the public no-argument constructor leaves
         * radioElement null.
         */
        static RadioDialogFragment newInstance(AUL_RadioElement radioElement) {
            return new RadioDialogFragment(radioElement);
        }

        /**
         * The system recreates the dialog with this constructor after rotation or process death.
         * The form below it is then built anew, so the dialog has no row to write to and closes.
         */
        public RadioDialogFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (radioElement == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        /**
         * The fields are copied once here, so the title view and the items array are shared with
         * the element, while currentSelection is this dialog's own copy of the index.
         */
        private RadioDialogFragment(AUL_RadioElement radioElement){
            this.radioElement = radioElement;
            this.titleText = radioElement.getTextTitle();
            this.sectionHeader = radioElement.getEntryTitle();
            this.values = radioElement.getRadioItems();
            this.currentSelection = radioElement.getRadioPreSelected();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }



        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The list view becomes the dialog body and the row's entry title becomes its heading,
            // so the dialog has no OK or Cancel buttons and a choice takes effect as soon as an
            // item is tapped.
            builder.setView(getContentView());
            builder.setTitle(sectionHeader);

            // Create the AlertDialog object and return it
            return builder.create();
        }

        /**
         * Example: with items {"Red", "Green"}, tapping index 1 sets the row title to "Green",
         * stores 1 on the element and closes the dialog, so the next dialog opens with "Green"
         * checked. Once a choice is made the row shows that item's text rather than its entry
         * title.
         */
        private void updateFieldData(){
            titleText.setText(values[currentSelection]);
            radioElement.setRadioPreSelected(currentSelection);
            RadioDialogFragment.this.dismiss();

        }

        public View getContentView(){
            RelativeLayout relativeLayout = new RelativeLayout(getActivity());
            // The list fills the dialog with no margins around it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            relativeLayout.setLayoutParams(params);

            ListView listView = new ListView(getActivity());
            ViewGroup.LayoutParams listParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listView.setLayoutParams(listParams);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            // Single choice mode with the activated row layout highlights the one checked item.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1, values);
            listView.setAdapter(adapter);

            // This marks the element's current index, which is -1 when the config gave no valid
            // "selected" value.
            listView.setItemChecked(currentSelection, true);
            listView.setClickable(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The adapter position of the tapped item is stored and committed at once.
                    currentSelection = i;
                    updateFieldData();
                }
            });
            relativeLayout.addView(listView);

            return relativeLayout;
        }
    }
}
