/*
 * Builds a full-screen login form inside a FrameLayout and, on submit, checks the entered
 * credentials against a remote portal through three chained asynchronous requests. The Login
 * button runs initLogin, which posts a validatelogin call. On success its handler calls
 * retrieveClientId, whose handler reads the user id and calls getListOfAppsForUser, whose handler
 * looks for the configured app id in the returned list. Each step either starts the next request
 * or shows a toast and removes the shared spinner field, and while that spinner is attached a
 * second login cannot start. On a match the remember-me choice is saved through AUL_ConfigMgr, the
 * keyboard is hidden and the host's handler receives the app list; the remember-me control is a
 * Switch or a ToggleButton depending on API level, and each method that reads it repeats the same
 * version check.
 */
package com.pribevel.buildit.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.plugins.custom.AUL_SelApp;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.utils.AUL_Metrics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A FrameLayout whose whole content is created in code at construction; the caller supplies an
 * Activity and a handler, and login results and cancel clicks are reported through that handler.
 */
public class AUL_LoginView extends FrameLayout {
	/**
	 * Callbacks from the form to its host: showCancelButton is queried while the layout is built,
	 * onCancel runs when Cancel is clicked, and finishSuccessfulLogin receives the data array from
	 * the app-list reply once the configured app id is found in it.
	 */
	public interface OnLoginSuccessfulEventHandler {
		void finishSuccessfulLogin(JSONArray apps);
		boolean showCancelButton();
		void onCancel();
	}
	
	/**
	 * Kept as an Activity rather than a plain Context because the focus listener and
	 * retrieveLoginInfoAndUpdate call getWindow on it to change the soft input mode.
	 */
	private Activity context;
	private OnLoginSuccessfulEventHandler loginSuccessfulEventHandler;

	/**
	 * Read by initLogin for the request and by storeLoginInfo for saving; filled from stored
	 * values by retrieveLoginInfoAndUpdate when remember-me was on.
	 */
	private EditText userNameBox;
	private EditText pwdBox;
	/**
	 * Only one of these two is created, chosen by the ICE_CREAM_SANDWICH check in addLoginView;
	 * the other stays null, so any code reading them must use the same check.
	 */
	private Switch switchWidget;
	private ToggleButton toggleButton;
	/**
	 * Created per login attempt in initLogin and removed by whichever response handler ends the
	 * chain; while it is attached, initLogin returns at once.
	 */
	private ProgressBar spinner;

    /**
     * These three are sent as accesskey, username and password on every POST to apiURL; the user's
     * own login goes in the separate email and password2 fields.
     */
    final String usernameAPI = "API_USERNAME";
    final String md5API = "API_PASSWORD_MD5";
    final String accessKeyAPI = "API_ACCESS_KEY";
    final String apiURL = "https://portal.example/portal/includes/api.php";
    
	/**
	 * The whole view tree is built immediately, so the handler must be non-null here: addLoginView
	 * calls showCancelButton on it during construction.
	 */
	public AUL_LoginView(Activity context, OnLoginSuccessfulEventHandler loginSuccessfulEventHandler) {
		super(context);
		
		this.context = context;
		this.loginSuccessfulEventHandler = loginSuccessfulEventHandler;
		
		addLoginView();
	}
	
	/**
	 * Builds the layout top to bottom in a vertical LinearLayout centred in this frame: logo,
	 * username and password fields, remember-me row, buttons and an optional logout button, then
	 * fills in saved values. Children are added in display order, so reordering the addView calls
	 * reorders the screen.
	 */
	private void addLoginView() {
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setBackgroundResource(R.drawable.pribevel_bg_without_logo);
		// 20 dp of horizontal padding on each side, converted to pixels by AUL_Metrics for the
		// current screen density.
		setPadding(AUL_Metrics.dpiToPixels(20, context), 0, AUL_Metrics.dpiToPixels(20, context), 0);

		LinearLayout passwordLayout = new LinearLayout(context);
		passwordLayout.setOrientation(LinearLayout.VERTICAL);
		passwordLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		
		//Add logo head on the top
		RelativeLayout logoContainer = new RelativeLayout(context);

		//Head
		ImageView logo = new ImageView(context);
		logo.setImageResource(R.drawable.aulogo);
		logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		logo.setAdjustViewBounds(true);
		
		// Logo height is a tenth of the height AUL_ConfigMgr reports for this context, e.g. 1920
		// gives 192 px; with setAdjustViewBounds on, the wrapped width follows the image's aspect
		// ratio.
		RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AUL_ConfigMgr.getInstance().getHeight(context) / 10);
		logoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);	
		
		logoContainer.addView(logo, logoLayoutParams);

		passwordLayout.addView(logoContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Login panel
		OnFocusChangeListener focusListener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				}
			}
		};
		
		userNameBox = new EditText(context);
		userNameBox.setHint("Username");
		userNameBox.setHintTextColor(Color.LTGRAY);
		userNameBox.setMaxLines(1);
		// The email-address variation asks the keyboard for an email layout; this text is sent to
		// the portal as the email parameter.
		userNameBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
		// 20,20,20,20,0,0,0,0 rounds only the top corners; the password box uses the mirror
		// values, and with the 1 dp margin between them the two boxes look like one rounded field
		// split by a thin line.
		GradientDrawable userNameBoxGD = new GradientDrawable();
		userNameBoxGD.setColor(Color.WHITE); // Changes this drawbale to use a
		// single color instead of a
		// gradient
		userNameBoxGD.setCornerRadii(new float[]{20, 20, 20, 20, 0, 0, 0, 0});	
		// setBackground exists from JELLY_BEAN on; older versions fall back to
		// setBackgroundDrawable, and the same check recurs for every background set below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			userNameBox.setBackground(userNameBoxGD);
		} else {
			userNameBox.setBackgroundDrawable(userNameBoxGD);
		}
		userNameBox.setOnFocusChangeListener(focusListener);
		
		LinearLayout.LayoutParams userNameBoxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		userNameBoxLayoutParams.topMargin = AUL_Metrics.dpiToPixels(10, context);
		userNameBoxLayoutParams.bottomMargin = AUL_Metrics.dpiToPixels(1, context);
		
		passwordLayout.addView(userNameBox, userNameBoxLayoutParams);
		
		pwdBox = new EditText(context);
		pwdBox.setHint("Password");
		pwdBox.setHintTextColor(Color.LTGRAY);
		// The password variation masks the typed characters.
		pwdBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwdBox.setMaxLines(1);
		GradientDrawable pwdBoxGD = new GradientDrawable();
		pwdBoxGD.setColor(Color.WHITE); // Changes this drawbale to use a single
		// color instead of a gradient
		pwdBoxGD.setCornerRadii(new float[]{0, 0, 0, 0, 20, 20, 20, 20});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			pwdBox.setBackground(pwdBoxGD);
		} else {
			pwdBox.setBackgroundDrawable(pwdBoxGD);
		}
		
		pwdBox.setOnFocusChangeListener(focusListener);
		passwordLayout.addView(pwdBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		//Stay connected option
		RelativeLayout rememberMeLayout = new RelativeLayout(context);
		
		LinearLayout.LayoutParams rememberMeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rememberMeLayoutParams.topMargin = AUL_Metrics.dpiToPixels(20, context);
		rememberMeLayoutParams.bottomMargin = AUL_Metrics.dpiToPixels(20, context);
		
		rememberMeLayout.setLayoutParams(rememberMeLayoutParams);
		RelativeLayout.LayoutParams toggleButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		toggleButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		
        // Switch is only available from ICE_CREAM_SANDWICH, so older versions get a ToggleButton
        // showing the same label in both states; retrieveLoginInfoAndUpdate and storeLoginInfo
        // repeat this check to find whichever one exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	RelativeLayout switchLayout = new RelativeLayout(context);
        	switchLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			switchWidget = new Switch(context);
			// The id comes from AUL_PluginMgr; toggleButtonLayoutParams aligns the control to the
			// right edge of the row while the label is aligned left.
			switchWidget.setId(AUL_PluginMgr.getInstance().getLayoutId());
			switchWidget.setLayoutParams(toggleButtonLayoutParams);
			switchWidget.setTextOn("Yes");
			switchWidget.setTextOff("No");
			switchLayout.addView(switchWidget);
			
			TextView rememberMeText = new TextView(context);
			rememberMeText.setText("Remember me ");
			rememberMeText.setTextColor(Color.WHITE);
			
			RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			rememberMeText.setLayoutParams(textLayoutParams);
			rememberMeText.setGravity(Gravity.CENTER_VERTICAL);
			switchLayout.addView(rememberMeText);

			rememberMeLayout.addView(switchLayout);
		} else {
			// ToggleButton with fixed text
			toggleButton = new ToggleButton(context);
			toggleButton.setId(AUL_PluginMgr.getInstance().getLayoutId());
			toggleButton.setLayoutParams(toggleButtonLayoutParams);
			toggleButton.setText("Remember me");
			toggleButton.setTextOn("Remember me");
			toggleButton.setTextOff("Remember me");
			rememberMeLayout.addView(toggleButton);
		}
		passwordLayout.addView(rememberMeLayout);
		
		// Submit button
		LinearLayout buttonsLayout = new LinearLayout(context);
		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Each button gets weight 0.45 and the spacer 0.1, adding up to this 1.0 sum: on a 1000 px
		// row Cancel and Login get 450 px each with a 100 px gap. The zero widths let the weights
		// decide the whole size.
		buttonsLayout.setWeightSum(1.0f);
		
		LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// showCancelButton is asked here and again before Login is placed; with true both calls
		// put the buttons side by side in buttonsLayout, with false Login is added alone at full
		// width.
		if (loginSuccessfulEventHandler.showCancelButton()) {
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonLayoutParams.weight = 0.45f;
			
			LinearLayout.LayoutParams spaceLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			spaceLayoutParams.weight = 0.1f;
			
			Button cancel = new Button(context);
			cancel.setText("Cancel");
			cancel.setTextColor(Color.rgb(2, 22, 101)); 
			GradientDrawable cancelGD = new GradientDrawable(); 
			cancelGD.setCornerRadius(10); 
			cancelGD.setColor(0x00000000); // Changes this drawbale to use a single color instead of a gradient 
			cancelGD.setStroke(3, Color.rgb(2, 22, 101)); 
			GradientDrawable cancelPressed = new GradientDrawable(); 
			cancelPressed.setCornerRadius(10); 
			// Pressed fill is pure blue at alpha 100 of 255, about 39 % opacity, over the
			// transparent normal fill.
			cancelPressed.setColor(Color.argb(100, 0, 0, 255)); 
			StateListDrawable statesCancel = new StateListDrawable(); 
			// The pressed state is added before the empty state set because a StateListDrawable
			// uses the first entry that matches, and an empty set matches every state; in the
			// other order the pressed look would not show.
			statesCancel.addState(new int[]{android.R.attr.state_pressed}, cancelPressed); 
			statesCancel.addState(new int[]{}, cancelGD); 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { 
				cancel.setBackground(statesCancel); 
			} else { 
				cancel.setBackgroundDrawable(statesCancel); 
			} 
			
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The reaction to cancelling is left entirely to the host; this view keeps its
					// state.
					loginSuccessfulEventHandler.onCancel();
				}
			});
			buttonsLayout.addView(cancel, buttonLayoutParams);
			// An empty LinearLayout takes the 0.1 weight as the gap between the two buttons.
			buttonsLayout.addView(new LinearLayout(context), spaceLayoutParams);
		}
		
		Button submit = new Button(context);
		submit.setText("Login");
		submit.setTextColor(Color.rgb(2, 22, 101)); 
		GradientDrawable submitGD = new GradientDrawable(); 
		submitGD.setCornerRadius(10); 
		submitGD.setColor(0x00000000); // Changes this drawbale to use a single color instead of a gradient 
		submitGD.setStroke(3, Color.rgb(2, 22, 101)); 
		GradientDrawable submitPressed = new GradientDrawable(); 
		submitPressed.setCornerRadius(10); 
		submitPressed.setColor(Color.argb(100, 0, 0, 255)); 
		StateListDrawable statesSubmit = new StateListDrawable(); 
		// Same pressed-before-default order as the Cancel button, for the same reason.
		statesSubmit.addState(new int[]{android.R.attr.state_pressed}, submitPressed); 
		statesSubmit.addState(new int[]{}, submitGD); 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { 
			submit.setBackground(statesSubmit); 
		} else { 
			submit.setBackgroundDrawable(statesSubmit); 
		} 
		
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Every tap goes through initLogin, which ignores it while a request chain is
				// running.
				initLogin();
			}
		});
		if (loginSuccessfulEventHandler.showCancelButton()) {
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			buttonLayoutParams.weight = 0.45f;
			buttonsLayout.addView(submit, buttonLayoutParams);
			
			passwordLayout.addView(buttonsLayout, buttonsLayoutParams);
		} else {
			passwordLayout.addView(submit, buttonsLayoutParams);
		}
		
		// The logout button appears only when AUL_ConfigMgr reports isLoadedInAUP and the
		// configured domain differs from the previewer domain string; getDomainName must not
		// return null here, since equals is called on it.
		if (AUL_ConfigMgr.getInstance().isLoadedInAUP() && !AUL_ConfigMgr.getInstance().getDomainName().equals("previewer.portal.example")) {
			Button logout = new Button(context);
			logout.setText("Logout of the application");
			logout.setTextColor(Color.rgb(2, 22, 101)); 
			GradientDrawable logoutGD = new GradientDrawable(); 
			logoutGD.setCornerRadius(10); 
			logoutGD.setColor(0x00000000); // Changes this drawbale to use a single color instead of a gradient 
			logoutGD.setStroke(3, Color.rgb(2, 22, 101)); 
			GradientDrawable logoutPressed = new GradientDrawable(); 
			logoutPressed.setCornerRadius(10); 
			logoutPressed.setColor(Color.argb(100, 0, 0, 255)); 
			StateListDrawable statesLogout = new StateListDrawable(); 
			statesLogout.addState(new int[]{android.R.attr.state_pressed}, logoutPressed); 
			statesLogout.addState(new int[]{}, logoutGD); 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { 
				logout.setBackground(statesLogout); 
			} else { 
				logout.setBackgroundDrawable(statesLogout); 
			} 
			
			// A click relaunches through AUL_SelApp with the previewer domain and a fixed
			// application id string instead of changing this view.
			logout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//Relaunch AUP
					AUL_SelApp.launchApp(context, "previewer.portal.example", "APPLICATION_ID");
				}
			});
			
			LinearLayout.LayoutParams logoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 30 dp above the logout button separates it from the login controls.
			logoutLayoutParams.topMargin = AUL_Metrics.dpiToPixels(30, context);
			passwordLayout.addView(logout, logoutLayoutParams);
		}
		
		addView(passwordLayout);
		
		// Runs last because it writes into the text fields and whichever remember-me control was
		// created.
		retrieveLoginInfoAndUpdate();
	}
	
	/**
	 * Restores the form from three stored values. With no stored remember-me value nothing
	 * changes; otherwise Boolean.valueOf turns it into a flag (true only for "true" in any letter
	 * case, any other text reads as false), sets the control, and only when true fills in the
	 * username and password that are non-empty.
	 */
	private void retrieveLoginInfoAndUpdate() {
		String rememberMeStr = AUL_ConfigMgr.getInstance().getStoredValue("admin_login_rememberme");
		if (rememberMeStr != null && rememberMeStr.length() > 0) {
			boolean rememberMe = Boolean.valueOf(rememberMeStr);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				switchWidget.setChecked(rememberMe);
			} else {
				toggleButton.setChecked(rememberMe);
			}
			
			if (rememberMe) {
				String username = AUL_ConfigMgr.getInstance().getStoredValue("admin_login_username");
				if (username != null && username.length() > 0) {
					userNameBox.setText(username);
				}
				String password = AUL_ConfigMgr.getInstance().getStoredValue("admin_login_password");
				if (password != null && password.length() > 0) {
					pwdBox.setText(password);
				}
			} else {
				// With remember-me stored as false, the window is set to resize for the keyboard
				// right away, the same mode the focus listener sets.
				context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}
	}

	/**
	 * Called only after a successful login. With remember-me on it saves the flag together with
	 * the entered username and password text; with it off it saves "false" and overwrites both
	 * credentials with empty strings, which retrieveLoginInfoAndUpdate treats as absent.
	 */
	private void storeLoginInfo() {
		boolean rememberMe;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			rememberMe = switchWidget.isChecked();
		} else {
			rememberMe = toggleButton.isChecked();
		}
		
		if (rememberMe) {
			AUL_ConfigMgr.getInstance().storeValue("admin_login_rememberme", String.valueOf(rememberMe));
			AUL_ConfigMgr.getInstance().storeValue("admin_login_username", userNameBox.getText().toString());
			AUL_ConfigMgr.getInstance().storeValue("admin_login_password", pwdBox.getText().toString());
		} else {
			AUL_ConfigMgr.getInstance().storeValue("admin_login_rememberme", String.valueOf(rememberMe));
			AUL_ConfigMgr.getInstance().storeValue("admin_login_username", "");
			AUL_ConfigMgr.getInstance().storeValue("admin_login_password", "");
		}
	}
	
	/**
	 * Starts the chain. An empty field only shows a toast and creates no spinner, so the next tap
	 * is not blocked.
	 */
	private void initLogin() {
		String username = userNameBox.getText().toString();
		String password = pwdBox.getText().toString();
		// A login still in flight shows its spinner; Login waits until it is removed.
		if (spinner != null && spinner.getParent() != null) {
			return;
		}
		if (username != null && password != null && username.length() != 0 && password.length() != 0) {
			// The spinner is centred over the form in this FrameLayout and doubles as the busy
			// flag tested above.
			spinner = new ProgressBar(context, null, android.R.attr.progressBarStyle);
			spinner.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			addView(spinner);

			// A new client per request; the header declares the form-encoded UTF-8 body of the
			// POST.
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

			RequestParams params = new RequestParams();
			params.put("responsetype", "json");
			params.put("accesskey", accessKeyAPI);
			params.put("username", usernameAPI);
			params.put("password", md5API);
			// action selects the portal call; the typed password goes in password2 since the
			// password key already holds md5API.
			params.put("action", "validatelogin");

			params.put("email", username);
			params.put("password2", password);
			// The handler keeps the username so that, once validation succeeds, the same value is
			// used to look up the client details.
			client.post(apiURL, params, new ValidateLoginResponseHandler(username));
		} else {
			Toast.makeText(context, "Please fill the username and the password.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Second step: the same API credentials with action getclientsdetails and the username as
	 * email; its handler pulls userid from the reply and continues. The spinner is left attached
	 * until the chain ends.
	 */
	private void retrieveClientId(String userName) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

		RequestParams params = new RequestParams();
		params.put("responsetype", "json");
		params.put("accesskey", accessKeyAPI);
		params.put("username", usernameAPI);
		params.put("password", md5API);
		params.put("action", "getclientsdetails");

		params.put("email", userName);
		client.post(apiURL, params, new DownloadClientIdResponseHandler());
	}

	/**
	 * Third step: a plain GET with the user id appended as the user_id query parameter and no
	 * extra headers; the reply is read as a JSON object holding a data array.
	 */
	private void getListOfAppsForUser(String userid) {
		String url = "https://portal.example/appUsers.php?q=apps_for_user&user_id=" + userid;

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url,
				new DownloadListOfAppsForUserResponseHandler());
	}

	/**
	 * Handles the validatelogin reply. Only a result field equal to success moves on; a missing
	 * field is logged and leaves result null, which is handled exactly like a wrong password.
	 */
	class ValidateLoginResponseHandler extends JsonHttpResponseHandler {
		private String userName;
		
		public ValidateLoginResponseHandler(String username) {
			userName = username;
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			String result = null;
			try {
				result = response.getString("result");
			} catch (JSONException e) {
				AUL_Log.e("downloadPasswordHashResponseHandler", "Could not parse response", e);
			}
			
			// The portal checks the password itself and answers success only for a match
			if ("success".equals(result)) {
				retrieveClientId(userName);
			} else {
				Toast.makeText(context, "Incorrect username or password",
						Toast.LENGTH_SHORT).show();
				removeView(spinner);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
			AUL_Log.e("downloadPasswordHashResponseHandler", "Failure: " + errorResponse, e);
			Toast.makeText(context, "Error, could not connect to the server",
					Toast.LENGTH_SHORT).show();
			// Removing the spinner here, as in every ending branch, lets initLogin accept the next
			// tap.
			removeView(spinner);
		}

		// A body that is not JSON (an HTML error page) arrives here: the same failure
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable e, String errorResponse) {
			// The cast picks the JSONObject overload; a bare null would match both onFailure
			// overloads and not compile.
			onFailure(statusCode, headers, e, (JSONObject) null);
		}
	}
	
	/**
	 * Handles the getclientsdetails reply: on success its userid string starts the app-list
	 * request, and a result other than success is reported as a connection error rather than a
	 * credential error.
	 */
	class DownloadClientIdResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			String result = null;
			try {
				result = response.getString("result");
			} catch (JSONException e) {
				AUL_Log.e("downloadPasswordHashResponseHandler", "Could not parse response", e);
			}
			
			if ("success".equals(result)) {
				try {
					String userid = response.getString("userid");
					// Get the listapps
					getListOfAppsForUser(userid);
				} catch (JSONException e) {
					AUL_Log.e("DownloadClientIdResponseHandler", "Could not parse response", e);
				}
			} else {
				Toast.makeText(context, "Error, could not connect to the server",
						Toast.LENGTH_SHORT).show();
				removeView(spinner);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
			AUL_Log.e("DownloadClientIdResponseHandler", "Failure: " + errorResponse, e);
			Toast.makeText(context, "Error, could not connect to the server",
					Toast.LENGTH_SHORT).show();
			removeView(spinner);
		}

		// A body that is not JSON (an HTML error page) arrives here: the same failure
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable e, String errorResponse) {
			onFailure(statusCode, headers, e, (JSONObject) null);
		}
	}
	
	/**
	 * Final step: scans the data array for an entry whose appId equals the configured app id.
	 * Entries that fail to parse are logged and skipped, and the loop stops at the first match;
	 * e.g. with data [{"appId":"7"},{"appId":"12"}] and app id 12 the second entry matches. A
	 * missing, empty or unmatched list shows the no-apps toast.
	 */
	class DownloadListOfAppsForUserResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			JSONArray data = null;
			try {
				data = response.getJSONArray("data");
			} catch (JSONException e) {
				AUL_Log.e("downloadPasswordHashResponseHandler", "Could not parse response", e);
			}
			
			boolean found = false;
			if (data != null && data.length() > 0) {
				for (int i = 0; i < data.length(); i++) {
					try {
						String appId = data.getJSONObject(i).getString("appId");
						if (AUL_ConfigMgr.getInstance().getAppID().equals(appId)) {
							found = true;
							break;
						}
					} catch (JSONException e) {
						AUL_Log.e("downloadPasswordHashResponseHandler", "Could not parse data", e);
					}
				}
			}
				
			if (found) { //Found the appId in the list of apps
				// The spinner is removed first, so the in-flight check in initLogin is clear
				// before the host callback runs.
				removeView(spinner);
				// Saving happens only here, so credentials are stored only after all three
				// requests succeed.
				storeLoginInfo();
				
				// Force the keyboard hide
				try {
					// Any exception from looking up the input method service or hiding the
					// keyboard is swallowed, so it cannot stop finishSuccessfulLogin below.
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(pwdBox.getWindowToken(), 0);
				} catch (Exception e) {
					//Ignore
				}
				
				// The host receives the whole data array, not only the matching entry.
				loginSuccessfulEventHandler.finishSuccessfulLogin(data);
			} else {
				Toast.makeText(context, "No apps found for your account",
						Toast.LENGTH_SHORT).show();
				removeView(spinner);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
			AUL_Log.e("DownloadClientIdResponseHandler", "Failure: " + errorResponse, e);
			Toast.makeText(context, "Error, could not connect to the server",
					Toast.LENGTH_SHORT).show();
			removeView(spinner);
		}

		// A body that is not JSON (an HTML error page) arrives here: the same failure
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable e, String errorResponse) {
			onFailure(statusCode, headers, e, (JSONObject) null);
		}
	}
}
