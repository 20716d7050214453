/*
 * Shows a form row with an optional title and a one-line preview of a longer text; tapping the row
 * opens an editing dialog held in a DialogFragment. createSectionView stores the root layout and
 * creates the preview view, so it must run before setElementBackgroundType, onClick or
 * getDataEntry. The dialog writes straight back into the row's preview TextView: non-blank text is
 * shown in the row text colour, and blank text restores the placeholder in light gray. The preview
 * holding exactly the placeholder string is how the dialog tells an empty value from a saved one.
 */
package com.pribevel.buildit.plugins.customforms.elements.entry;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;

public class AUL_MultilineElement extends AUL_BaseEntryElement implements View.OnClickListener {

	/**
	 * The root layout handed to createSectionView; setElementBackgroundType draws its pressed and
	 * normal states on it.
	 */
	private RelativeLayout layout;
	private TextView textTitle;
	private TextView dataEntry;
	private ImageView arrowRight;
	private final static String ELEMENT_TYPE = "QMultilineElement";
	
	public AUL_MultilineElement(Context context, AUL_Config onion, AUL_Form parentForm){
		super(context, onion, parentForm);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
    @Override
    public void setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType elementBackgroundType){
        super.setElementBackgroundType(elementBackgroundType);
        StateListDrawable sld = new StateListDrawable();
        // Both drawables use the same background type and differ only in fill: the element colour
        // normally, light gray while pressed.
        GradientDrawable gradientDrawableDefault = getAULBackground(elementBackgroundType,getElementBackgroundColor());
        GradientDrawable gradientDrawablePressed = getAULBackground(elementBackgroundType, Color.LTGRAY);
        sld.addState(new int[] {}, gradientDrawableDefault);
        sld.addState(new int[] { android.R.attr.state_pressed }, gradientDrawablePressed);
        
        // A StateListDrawable uses the first state set that matches, and an empty set matches
        // every state, so the pressed entry has to come first or it would never show.
        StateListDrawable sld2 = new StateListDrawable();
        sld2.addState(new int[] { android.R.attr.state_pressed }, gradientDrawablePressed);
        sld2.addState(new int[] { },  gradientDrawableDefault);
        this.layout.setBackgroundDrawable(sld2);
        // This replaces the colour set in createSectionView with the same light gray that
        // updateFieldData uses for the placeholder.
        this.getDataEntry().setTextColor(Color.LTGRAY);
    }

	@Override
	public void createSectionView(RelativeLayout rootFrameLayout) {
		this.layout = rootFrameLayout;
		this.textTitle = new TextView(getContext());
		this.dataEntry = new TextView(getContext());
		this.arrowRight = new ImageView(getContext());
		// The LEFT_OF rule below refers to the arrow by its id, so the arrow needs an id before
		// the layout rules are built.
		this.textTitle.setId(1);
		this.arrowRight.setId(2);
		
		this.layout.setOnClickListener(this);
		
        LinearLayout entryLayout = new LinearLayout(currentActivity);
        entryLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 
        		1.0f));
        entryLayout.setOrientation(LinearLayout.VERTICAL);

        // A blank or whitespace-only title is hidden and never added, so the preview becomes the
        // first child of the vertical layout.
        if(getEntryTitle().trim().length() > 0){
	        textTitle.setText(getEntryTitle());
	        textTitle.setTypeface(null, Typeface.BOLD);
	        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
	        textTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));	        
	        int textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
	        if(textColor == 0){
	        	textColor = Color.BLACK;
	        }
	        textTitle.setTextColor(textColor);
	        	
	        entryLayout.addView(textTitle);
        }else{
        	this.textTitle.setVisibility(View.GONE);
        }

        RelativeLayout controlLayout = new RelativeLayout(currentActivity);
        controlLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        controlLayout.setGravity(Gravity.CENTER_VERTICAL);
        
        // Construct the element for the text field.
        this.dataEntry.setText(this.getEntryElementPlaceholder());
        
        // At first the preview uses the standard heading colour, with zero mapped to black;
        // updateFieldData later switches it to the row text colour or light gray.
        int textColor = AUL_FormManager.getStandardHeadingColour();
        if( textColor == 0 ){
        	textColor = Color.BLACK;
        }
        this.dataEntry.setTextColor(textColor);
        this.dataEntry.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
        
        RelativeLayout.LayoutParams sectionTitleParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
        sectionTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
        // The preview is pinned left and ends at the arrow, so long text stops short of the icon
        // instead of running under it.
        sectionTitleParams.addRule(RelativeLayout.LEFT_OF, arrowRight.getId());
        this.dataEntry.setLayoutParams(sectionTitleParams);
	        
        this.arrowRight.setBackgroundResource(R.drawable.forward_arrow);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
        // The standard padding value is truncated to whole pixels and applied on both sides of the
        // arrow.
        iconParams.setMargins((int)AUL_FormManager.getStandardLayoutPadding(getContext()), 0, (int)AUL_FormManager.getStandardLayoutPadding(getContext()), 0);
        this.arrowRight.setLayoutParams(iconParams);	        

        controlLayout.addView(this.dataEntry);
        controlLayout.addView(this.arrowRight);
        entryLayout.addView(controlLayout);
        rootFrameLayout.addView(entryLayout);
	}

   @Override
    public void onClick(View view) {
        // Each tap builds a new fragment bound to the live preview view and the placeholder, and
        // show commits the transaction under the tag "multilineDialog".
        FragmentTransaction ft = currentActivity.getSupportFragmentManager().beginTransaction();
        MultilineDialogFragment mldf = MultilineDialogFragment.newInstance(
        		this.dataEntry, 
        		this.getEntryElementPlaceholder()
        );
        mldf.show(ft, "multilineDialog");
	}

	public static String getElementType(){
		return ELEMENT_TYPE;
	}
	
	public TextView getDataEntry(){
		return this.dataEntry;
	}
	

	
	/**
	 * Edit dialog for a multiline row. It holds direct references to the row's view and
	 * placeholder, passed in through the constructor rather than through arguments; the system
	 * re-creates it after rotation or process death with the no-argument constructor, and as the
	 * form below is then built anew, with no row to write to, it closes.
	 */
	public static class MultilineDialogFragment extends DialogFragment {
	    /**
	     * Created by getContentView; it is read by updateFieldData when the dialog closes.
	     */
	    EditText dialogEditText;
	    /**
	     * Set only by the two-argument constructor, so it is null after the system re-creates the
	     * fragment.
	     */
	    TextView dataEntry;
	    String placeHolder;
	    
	    static MultilineDialogFragment newInstance(TextView dataEntry, String placeHolder) {
	        return new MultilineDialogFragment(dataEntry, placeHolder);
	    }
	    
	    MultilineDialogFragment(TextView dataEntry, String placeHolder){
	    	this.dataEntry = dataEntry;
	    	this.placeHolder = placeHolder;
	    }
	    
	    /**
	     * Leaves every field null; onCreate detects this through dataEntry.
	     */
	    public MultilineDialogFragment(){
	    }
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	if(dataEntry == null){
	    		// Turning off dialog mode before dismissing keeps onCreateDialog, and so
	    		// getContentView with its null dataEntry, from running.
	    		setShowsDialog(false);
	    		dismiss();
	    	}
	    }
	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	// getDialog is only non-null in dialog mode; resize mode lets the soft keyboard shrink
	    	// the window so the edit field stays in view.
	    	if(getShowsDialog())
	    		this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	        return super.onCreateView(inflater, container, savedInstanceState);
	    }
	    
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
	        builder.setView(getContentView());
	        builder.setNegativeButton(android.R.string.cancel, 
	        	new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialogInterface, int i) {
	                }
	            }
	        );
	        // OK saves the text before AlertDialog closes the dialog; button presses dismiss
	        // rather than cancel, so onCancel does not also run.
	        builder.setPositiveButton(android.R.string.ok, 
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialogInterface, int i) {
	                	updateFieldData();
	                }
	            }
	        );
	        	        
	        return builder.create();
	    }
	    
	    // Cancelling by back or an outside tap also saves the text, while the Cancel button does
	    // nothing. The fragment listens for the dialog's cancel itself, so a listener set on the
	    // builder would be replaced.
	    @Override
	    public void onCancel(DialogInterface dialogInterface) {
	    	super.onCancel(dialogInterface);
	    	updateFieldData();
	    }
	    
	    /**
	     * Whitespace-only input counts as empty: typing "   " restores the placeholder in light
	     * gray, while "abc " is copied in full, trailing space included, in the row text colour.
	     */
	    private void updateFieldData(){
			// Update the value of the field to display in the form.
        	if(dialogEditText.getText().toString().trim().length() > 0){
        		dataEntry.setText(dialogEditText.getText());
        		int textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
                if(textColor == 0){
                	textColor = Color.BLACK;
                }
                dataEntry.setTextColor(textColor);
        	}else{
        		dataEntry.setText(placeHolder);
        		dataEntry.setTextColor(Color.LTGRAY);
        	}
	    }
	    
	    /**
	     * Builds a fresh EditText on every call, filling the dialog and aligning text to the top.
	     * The field is prefilled from the preview unless the preview equals the placeholder, so a
	     * saved value that happens to match the placeholder text opens as empty.
	     */
	    public View getContentView() {
	        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        params.setMargins(0, 0, 0, 0);
	        relativeLayout.setLayoutParams(params);
	        this.dialogEditText = new EditText(getActivity());
	        this.dialogEditText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        this.dialogEditText.setGravity(Gravity.TOP);
	        if(!this.dataEntry.getText().toString().equals(this.placeHolder))
	        	this.dialogEditText.setText(this.dataEntry.getText());
	        relativeLayout.addView(dialogEditText);
	        return relativeLayout;
	    }
	}
	
}
