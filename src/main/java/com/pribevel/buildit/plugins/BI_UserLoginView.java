/*
 * Shows a password gate: a centred password field and Login button over a background image or
 * colour. A matching entry hides the keyboard and calls launchIntent with this screen's config and
 * layout id to open the protected screen. createView reads the expected password from config key
 * "spw" and sets the plugin and layout fields that the click listener uses later. The unlocked
 * flag records a successful login and is carried across recreation by onSaveInstanceState and
 * onCreate.
 */
package com.pribevel.buildit.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.admin.AUL_AdminTouchListener;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.widgets.AUL_Background;

public class BI_UserLoginView extends AUL_Plugin
{
	/**
	 * This screen's config; it is passed to launchIntent on success and its plugin type builds the
	 * launch tag.
	 */
	private AUL_Config plugin;

	private RelativeLayout layout;

	private EditText pwdBox;

	/**
	 * Compared to the typed text with String.equals, so it must match exactly, including letter
	 * case.
	 */
	private String password;

	private FragmentActivity currentActivity;

	private boolean unlocked = false;

	public static String getScreenType()
	{
		return "st";
	}

	@Override
	public View createView(FragmentActivity loginActivity)
	{
		plugin = getConfig();

		password = plugin.stringForKey("spw");

		layout = new RelativeLayout(loginActivity);
		// The id from the plugin manager identifies this layout; launchIntent receives it both
		// directly and appended to the plugin type in the tag.
		layout.setId(AUL_PluginMgr.getInstance().getLayoutId());
		// Create the layout
		layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		layout.setOnTouchListener(new AUL_AdminTouchListener(currentActivity));
		// Clickable like the other screens' roots, so it keeps the touches of the admin gesture
		layout.setClickable(true);

		// A background is set only when there is no parentPlugin; a nested login screen gets none
		// of its own.
		if(parentPlugin == null)
		{
			AUL_Background clBG = new AUL_Background(loginActivity, getConfig().intForKey("bgFileScaleProportional"));
			Bitmap backgroundImage = clBG.setImageBitmap(loginActivity.getFilesDir()+"/"+plugin.stringForKey("spwBgImg"), loginActivity);

			// If the image from config key "spwBgImg" does not load, the configured background
			// colour is used instead.
			if(backgroundImage != null)
			{
				layout.addView(clBG);
			}else{
				AUL_ConfigMgr cmgr = AUL_ConfigMgr.getInstance();
				layout.setBackgroundColor(cmgr.getColourBackground());
			}
		}

		LinearLayout passwordLayout = new LinearLayout(loginActivity);

		passwordLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		passwordLayout.setLayoutParams(layoutParams);

		pwdBox = new EditText(loginActivity);
		pwdBox.setHint("Password");
		// The password variation only applies together with TYPE_CLASS_TEXT, and it masks the
		// typed characters.
		pwdBox.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		// scaleX narrows the field to 80% of its drawn width around its centre; the layout still
		// gives it the full width.
		pwdBox.setScaleX(0.8f);
		passwordLayout.addView(pwdBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		Button submit = new Button(loginActivity);
		submit.setScaleX(0.8f);
		submit.setText("Login");

		int bgColor = AUL_ConfigMgr.getInstance().getColourTableRow();
		if(bgColor == 0){
			bgColor = Color.BLACK;
		}

		int textColour = AUL_ConfigMgr.getInstance().getColourTableRowText();
		// Unset colours fall back in turn: no row colour gives a black button, and no text colour
		// gives black text on a white button or white text otherwise.
		if(textColour == 0 && bgColor == Color.WHITE){
			textColour = Color.BLACK;
		}else if(textColour == 0){
			textColour = Color.WHITE;
		}

		submit.setTextColor(textColour);

		ShapeDrawable sds = new ShapeDrawable(new RoundRectShape(new float[]{10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f, 10.0f}, null, null));
		sds.getPaint().setColor(bgColor);

		// The gradient runs from translucent white at the top through the button colour to
		// translucent black. Inset 3 px over the solid rounded rect, it leaves the rect showing as
		// a rim.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.argb(100, 255, 255, 255), bgColor, bgColor, Color.argb(100, 0, 0, 0)});
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(10.0f);

		Drawable[] layers = new Drawable[2];
		layers[0] = sds;
		layers[1] = gd;

		LayerDrawable drawable = new LayerDrawable(layers);
		drawable.setLayerInset(1, 3, 3, 3, 3);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			submit.setBackground(drawable);
		}else{
			submit.setBackgroundDrawable(drawable);
		}

		final FragmentActivity theActivity = loginActivity;
		// True when this screen's plugin type equals the tab bar's screen type; launchIntent
		// receives it as its back-stack flag.
		final boolean clearBackStackFlag = BI_TabBarMenu.getScreenType().equals(plugin.getPluginType());

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(password.equals(pwdBox.getText().toString()))
				{
					unlocked = true;

					try
					{
						InputMethodManager imm = (InputMethodManager) theActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the keyboard before the next screen is launched.
						imm.hideSoftInputFromWindow(pwdBox.getWindowToken(), 0);
					}
					catch(Exception e)
					{
						// failing to hide the keyboard is ignored
					}

					launchIntent(theActivity, plugin, layout.getId(), clearBackStackFlag, plugin.getPluginType()+layout.getId(), false);

				}else{
					Toast.makeText(theActivity, "Wrong password", Toast.LENGTH_SHORT).show();
				}

			}

	});

	passwordLayout.addView(submit, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

	layout.addView(passwordLayout);

	return layout;

	}

	/* (non-Javadoc)
	 * @see com.pribevel.buildit.plugins.AUL_Plugin#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		currentActivity = getActivity();
		// Restores the flag written by onSaveInstanceState when the fragment is recreated.
		if(savedInstanceState != null){
			unlocked = savedInstanceState.getBoolean("unlocked", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = createView(getActivity());
		super.setupFrameUi();
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		outState.putBoolean("unlocked", unlocked);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean canHostBrandingBanner() {
		return true;
	}
}
