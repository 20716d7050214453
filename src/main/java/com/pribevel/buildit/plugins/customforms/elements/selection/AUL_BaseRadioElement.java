/*
 * Builds the shared frame for selection rows in a custom form. The constructor reads the
 * preselected index and the item list from the element's config, sets the row colour, and creates
 * a padded RelativeLayout as the row's root. It adds that root to this view and passes it to the
 * subclass's createSectionView to fill. Subclasses read the items and the index through the
 * getters, and the radio dialog writes a new index back through setRadioPreSelected.
 */
package com.pribevel.buildit.plugins.customforms.elements.selection;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseElement;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;

abstract public class AUL_BaseRadioElement extends AUL_BaseElement {

    // Keys for queries
    protected static final String TYPE = "type";

    //Activity context for implementions
    protected FragmentActivity currentActivity;

    // Main layout used for elements and sections
    protected RelativeLayout rootFrameLayout;

    private static final String RADIO_ITEMS = "items";
    private static final String RADIO_SELECTED = "selected";

    private String radioItems[];
    private int radioPreSelected;

    /**
     * Constructor
     */
    public AUL_BaseRadioElement(Context context, AUL_Config onion, AUL_Form form) {

        // Call super
        super(context, onion, form);

        // The cast throws ClassCastException unless the element is built with a FragmentActivity,
        // whose support fragment manager the radio row later needs to show its dialog.
        this.currentActivity = (FragmentActivity) context;

        // Any failure while reading or parsing the "selected" value, such as a missing key or text
        // like "abc", leaves -1, meaning no item is chosen; "2" gives index 2.
        try {
            radioPreSelected = Integer.valueOf(onion.stringForKey(RADIO_SELECTED));
        }
        catch (Exception e) {
            radioPreSelected = -1;
        }
        // A config without an "items" key gives an empty list.
        radioItems = onion.stringArrayForKey(RADIO_ITEMS);
        if (radioItems == null) {
            radioItems = new String[0];
        }

        setElementBackgroundColor(AUL_ConfigMgr.getInstance().getColourTableRow());

        // Setup root layout & add view
        rootFrameLayout = setupRootLayout();
        // The root must be assigned and added before the next call, because createSectionView
        // receives it and subclasses keep it for later background changes; that call runs inside
        // this constructor, before the subclass's field initializers and constructor body.
        addView(rootFrameLayout);

        // Create the view
        createSectionView(rootFrameLayout);

    }

    /**
     * Setup root layout where we'll add all of our elements
     * @return RelativeLayout - this will be rootFrameLayout protected property
     */
    protected RelativeLayout setupRootLayout() {

        // Create layout and parameters
        RelativeLayout newRootFrameLayout = new RelativeLayout(currentActivity);
        // Width fills the parent, height wraps the content, and the weight is 1; the minimum
        // height below keeps a row with short text at least one standard control tall.
        LinearLayout.LayoutParams rootFrameLayoutRelativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        // Set parameters
        newRootFrameLayout.setLayoutParams(rootFrameLayoutRelativeParams);
        newRootFrameLayout.setMinimumHeight((int) AUL_FormManager.getStandardControlHeight(getContext()));
        newRootFrameLayout.setGravity(Gravity.CENTER_VERTICAL);
        newRootFrameLayout.setPadding(standardPadding, standardPadding, standardPadding, standardPadding);

        return newRootFrameLayout;
    }

    /**
     * Because the base constructor calls this, any field an implementation assigns here must have
     * no initializer, or the initializer would run afterwards and overwrite it.
     */
    @Override
    abstract public void createSectionView(RelativeLayout rootFrameLayout);

    public int getRadioPreSelected() {
        return radioPreSelected;
    }

    public void setRadioPreSelected(int radioPreSelected) {
        this.radioPreSelected = radioPreSelected;
    }

    /**
     * Returns the stored array itself, never null and empty when the config has no items, so
     * callers share it with this element.
     */
    public String[] getRadioItems() {
        return radioItems;
    }

}
