/*
 * Concrete form button that can submit the form by email. The base constructor builds the button
 * through createSectionView first; this constructor then checks the button's controllerAction.
 * Only for the email action does it read seven sender, recipient, subject and body fragments from
 * the parent form's config into extraJsonValues. A click assembles a text body from those
 * fragments and the form's field values and posts it over HTTP. A progress dialog shows until the
 * response arrives, and then the response is shown in a dialog. setElementBackgroundType must be
 * called after construction because it styles baseButton.
 */
package com.pribevel.buildit.plugins.customforms.elements.buttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pribevel.buildit.R;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.managers.AUL_EmailFunctionManager;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;
import com.pribevel.buildit.utils.AUL_AlertDialogBuilder;
import com.pribevel.buildit.utils.AUL_HttpRequest;
import com.pribevel.buildit.utils.AUL_Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class AUL_ButtonElement extends AUL_BaseButtonElement implements OnClickListener {
	
	private static final String ELEMENT_TYPE = "QButtonElement";
	private static final String CONTROLLER_ACTION = "controllerAction";
	
	private final String CONTROLLER_ACTION_EMAIL = "emailForm:";
	
	private final String SNDEMLBDYEND = "sndEmlBdyEnd";
	private final String SNDEMLFRADD = "sndEmlFrAdd";
	private final String SNDEMLRPLYTOADD = "sndEmlRplyToAdd";
	private final String SNDEMLSBJ = "sndEmlSbj";
	private final String SNDEMLFRNAME = "sndEmlFrName";
	private final String SNDEMLTOADD = "sndEmlToAdd";
	private final String SNDEMLBDYSTRT = "sndEmlBdyStrt";
	
	/**
	 * Both fields are assigned by createSectionView while the superclass constructor runs. They
	 * have no initializers, which keeps those values from being reset when this class's own
	 * initialization follows.
	 */
	private RelativeLayout layout;
	private Button baseButton;
	/**
	 * Null unless the controllerAction is the email action; onClick uses that null to ignore
	 * clicks.
	 */
	private HashMap<String,String> extraJsonValues;

	public AUL_ButtonElement(Context context, AUL_Config configValues,
			AUL_Form parentForm) {
		super(context, configValues, parentForm);
		AUL_Form form = this.getParentForm();
		if ( configValues.stringForKey(CONTROLLER_ACTION).equals(CONTROLLER_ACTION_EMAIL) ) {
			extraJsonValues = new HashMap<String,String>();
			extraJsonValues.put(SNDEMLBDYEND, decodeJSON(form.getOnion().stringForKey(SNDEMLBDYEND)));
			extraJsonValues.put(SNDEMLFRADD, decodeJSON(form.getOnion().stringForKey(SNDEMLFRADD)));
			extraJsonValues.put(SNDEMLRPLYTOADD, decodeJSON(form.getOnion().stringForKey(SNDEMLRPLYTOADD)));
			extraJsonValues.put(SNDEMLSBJ, decodeJSON(form.getOnion().stringForKey(SNDEMLSBJ)));
			extraJsonValues.put(SNDEMLFRNAME, decodeJSON(form.getOnion().stringForKey(SNDEMLFRNAME)));
			extraJsonValues.put(SNDEMLTOADD, decodeJSON(form.getOnion().stringForKey(SNDEMLTOADD)));
			extraJsonValues.put(SNDEMLBDYSTRT, decodeJSON(form.getOnion().stringForKey(SNDEMLBDYSTRT)));
		}
	}
	/**
	 * replaceAll treats the argument as a regular expression matching the single character U+2028,
	 * so every occurrence is removed.
	 */
	private String decodeJSON(String decodeString) {
		//This is needed to deal with some special characters that appear inside JSON
		return decodeString.replaceAll("\u2028","");
	}

	@Override
	public void onClick(View v) {
		// Only email form buttons have values to send
		if (extraJsonValues == null) {
			return;
		}
		String messageBody = buildEmailBody(extraJsonValues);
		sendEmailIntent(messageBody, extraJsonValues);
	}

	@Override
	public void createSectionView(RelativeLayout rootFrameLayout) {
		layout = rootFrameLayout;
		baseButton = new Button(currentActivity);
		baseButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		baseButton.setText(buttonTitle);
		baseButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
		
		baseButton.setTypeface(null, Typeface.BOLD);
		baseButton.setMinimumHeight((int)(AUL_FormManager.getStandardControlHeight(this.getContext())));
		
		baseButton.setPadding(standardPadding, standardPadding, standardPadding, standardPadding);
		
		// Both this button and the root layout from the base class send clicks to onClick, so a
		// tap on either triggers the same handling.
		baseButton.setOnClickListener(this);
		rootFrameLayout.addView(baseButton);
	}
	@Override
	public void setElementBackgroundType(ElementBackgroundType elementBackgroundType) {
		super.setElementBackgroundType(elementBackgroundType);
		
		StateListDrawable staeBackground = new StateListDrawable(); 
		GradientDrawable gdDefault = getAULBackground(elementBackgroundType, getElementBackgroundColor());
		GradientDrawable gdPressed = getAULBackground(elementBackgroundType, Color.LTGRAY);
		staeBackground.addState(new int[]{}, gdDefault);
		staeBackground.addState(new int[]{android.R.attr.state_pressed}, gdPressed);
		// StateListDrawable uses the first state set that matches, and an empty set matches every
		// state. The pressed entry must therefore come before the default one, or the light gray
		// background would never show.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, gdPressed);
		states.addState(new int[] {}, gdDefault);
		baseButton.setBackgroundDrawable(states);
		
		// Same first-match rule: the text is white while pressed and black otherwise.
		ColorStateList colorStates = new ColorStateList(
		new int[][]{
		      new int[]{ android.R.attr.state_pressed},
		      new int[]{}
		 },
		    new int[] {
		        Color.WHITE,
		        Color.BLACK
		    }
			);
		baseButton.setTextColor(colorStates);
	}
	
	/**
	 * The body is the start text, a blank line, the field lines appended by
	 * AUL_EmailFunctionManager, then the end text and a blank line. A start text of Hello gives a
	 * body beginning with Hello followed by two newlines.
	 */
	private String buildEmailBody(HashMap<String,String> extraJsonValues) {
		//Keep line break
		String line_break = "\n\n";
		//Open the StringBuilder
		StringBuilder emailBuilder = new StringBuilder();
		//Add the sndEmlBdyStrt to the StringBuilder
		emailBuilder.append( extraJsonValues.get(SNDEMLBDYSTRT) + line_break );
		//Add the elements values to the StringBuilder
		emailBuilder = AUL_EmailFunctionManager.addStandardFieldsToStringBuilder(emailBuilder, this.getParentForm().getFormElements());
		//Add the sndEmlBdyEnd to the StringBuilder
		emailBuilder.append( extraJsonValues.get(SNDEMLBDYEND) + line_break );
		//Turn into string
		return emailBuilder.toString();
	}
	private void sendEmailIntent(String message, HashMap<String,String> extraJsonValues)	{
		String emailSendToAddress = extraJsonValues.get(SNDEMLTOADD);
		String emailFromAddress = extraJsonValues.get(SNDEMLFRADD);
		String emailReplyToAddress = extraJsonValues.get(SNDEMLRPLYTOADD);
		String emailFromName = extraJsonValues.get(SNDEMLFRNAME);
		final String emailSubject = extraJsonValues.get(SNDEMLSBJ);
		
		// In debug builds every email goes to the address from the debug_email_address string
		// resource instead of the configured recipient.
		if ( AUL_Log.isDebug() )
		{
			emailSendToAddress = getResources().getString(R.string.debug_email_address);
		}
		String sendEmailURL = null;
		// Each value is URL-encoded as UTF-8 so spaces and symbols survive in the query string.
		// The message parameter stays empty; the body is passed to the request separately as the
		// second element of postData. UTF-8 is a charset every Java platform must support, so the
		// catch is not expected to run.
		try {
			sendEmailURL = "https://forms.example/sendMail/sendMail.php?token=TOKEN_PLACEHOLDER&myPath=&myfile="
			+ "&myName=" + URLEncoder.encode(emailFromName, "UTF-8")
			+  "&mailTo=" + URLEncoder.encode(emailSendToAddress, "UTF-8")
			+  "&myMail=" + URLEncoder.encode(emailFromAddress, "UTF-8")
			+  "&subj=" + URLEncoder.encode(emailSubject, "UTF-8")
			+  "&message=" + ""
			+  "&replyTo=" + URLEncoder.encode(emailReplyToAddress, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
        // Declared final because the anonymous listener below uses them after this method returns.
        final Context respContext = getContext();
		final DialogFragment progressDialogFragment = AUL_AlertDialogBuilder.ProgressDialogFragment.newInstance();
		FragmentTransaction fragTran = currentActivity.getSupportFragmentManager().beginTransaction();
		progressDialogFragment.show(fragTran, "progress_dialog");
		
		AUL_HttpRequest.onRequestCompleteListener listener = new AUL_HttpRequest.onRequestCompleteListener() {
			
			@Override
			public void callback(String response) {
				// The progress dialog shown before the request is dismissed first, then the
				// server's response text is shown with the email subject as the title.
				progressDialogFragment.dismiss();
				AUL_AlertDialogBuilder.showSimpleDialog(respContext, emailSubject, response);
			}
		};
		
		AUL_HttpRequest req = new AUL_HttpRequest(this.getContext(), listener);
		String[] postData = {sendEmailURL, message};
		req.execute(postData);
	}
	static public String getElementType() {
		return ELEMENT_TYPE;
	}
}
