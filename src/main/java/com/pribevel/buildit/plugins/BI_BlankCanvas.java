/*
 * Lays out each sub-menu item from the "sm" config array as a child plugin view placed at an
 * absolute position inside one FrameLayout. Each item's width, height, x and y are string
 * expressions that evaluateCanvasExpression reduces to pixels. Integer or float literals are
 * scaled from a 768x1024 design canvas to the screen. A pointer such as id.width re-evaluates
 * another item's expression, and +, -, * and / are applied strictly left to right. Unusable input
 * falls back to defaultValue. createView sets currentActivity, which the evaluators read for
 * screen size and action bar height, so evaluation only works after createView has started.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.admin.AUL_AdminTouchListener;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUL_ConfigArray;
import com.pribevel.buildit.utils.AUL_Log;

import java.util.ArrayList;
import java.util.List;

public class BI_BlankCanvas extends AUL_Plugin {
	/**
	 * Config keys for the four geometry expressions, plus rotation in degrees and transparency as
	 * a percentage.
	 */
	public final static String KEY_CANVAS_X = "ex";
	public final static String KEY_CANVAS_Y = "ey";
	public final static String KEY_CANVAS_WIDTH = "ew";
	public final static String KEY_CANVAS_HEIGHT = "eh";
	public final static String KEY_CANVAS_ROTATION = "rotatDegExp";
	public final static String KEY_CANVAS_TRANSPARENCY = "alphExp";
	/**
	 * Direction codes choose which screen dimension scales a literal and what defaultValue
	 * returns.
	 */
	public final static int DIRECTION_WIDTH = 0;
	public final static int DIRECTION_HEIGHT = 1;
	public final static int DIRECTION_X = 2;
	public final static int DIRECTION_Y = 3;
	
	private static final String SCREEN_TYPE = "blnkCnvs";
	
	/**
	 * Set at the start of createView; every evaluator reads it for screen metrics and the theme's
	 * action bar size.
	 */
	private FragmentActivity currentActivity;
	
	public static void getContentFiles(AUL_Config onion, AUL_ConfigMgr configMgr) {
	}
	
	public static String getScreenType() {
		return SCREEN_TYPE;
	}
	
	/**
	 * For view plugins
	 */
	@Override
	public View createView(FragmentActivity activity) {
		// Save reference to the current activity
		currentActivity = activity;
		
		// Fetch sub menu items
		AUL_ConfigArray subMenuOnions = getConfig().arrayForKey("sm");
		
		AUL_PluginMgr pluginMgr = AUL_PluginMgr.getInstance();
		
		// Plugin container
		FrameLayout flCont = new FrameLayout(activity);
		flCont.setId(AUL_PluginMgr.getInstance().getLayoutId());
		flCont.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		int bgColor = AUL_ConfigMgr.getInstance().getColourBackground();
		// A colour value of 0 from the config is replaced with opaque black.
		if (bgColor == 0) {
			bgColor = Color.BLACK;
		}
		flCont.setBackgroundColor(bgColor);
		
		flCont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		
		// Touches on the whole canvas go to the admin touch listener, bound to the activity saved
		// above.
		flCont.setOnTouchListener(new AUL_AdminTouchListener(currentActivity));
		
		// Plugin config
		AUL_Plugin p;
		AUL_Config onion;
		
		View v;
		
		// Organize the view for all sub items
		for (int i = subMenuOnions.length() - 1; i >= 0 ; i--) {
			
			// Set the plugin for this item
			onion = subMenuOnions.getConfigAtIndex(i);
			// The loop runs from the last item down, so index 0 is added last and is drawn on top
			// of its siblings in the FrameLayout.
			p = pluginMgr.getPlugin(onion, activity.getApplicationContext(), true);
			
			// Every item except the last one gets this canvas as parent
			if (i < subMenuOnions.length() - 1) {
				p.setParentPlugin(this);
			}
			
			// When this canvas was itself given a container, that container is passed down instead
			// of this FrameLayout, so nested canvases share the outer one.
			View container = flCont;
			if (getContainer() != null) {
				container = getContainer();
			}
			
			p.setContainer(container);
			
			// The raw expression strings are handed to the child as well as being evaluated here.
			p.setCanvasHeight(onion.stringForKey(KEY_CANVAS_HEIGHT));
			p.setCanvasWidth(onion.stringForKey(KEY_CANVAS_WIDTH));
			p.setCanvasX(onion.stringForKey(KEY_CANVAS_X));
			p.setCanvasY(onion.stringForKey(KEY_CANVAS_Y));
			
			// Fetch x, y, width and height values from onion config
			int width = (int)evaluateCanvasExpression(onion.stringForKey(KEY_CANVAS_WIDTH), DIRECTION_WIDTH, true, false);
			int height = (int)evaluateCanvasExpression(onion.stringForKey(KEY_CANVAS_HEIGHT), DIRECTION_HEIGHT, true, false);
			int x = (int)evaluateCanvasExpression(onion.stringForKey(KEY_CANVAS_X), DIRECTION_X, true, false);
			int y = (int)evaluateCanvasExpression(onion.stringForKey(KEY_CANVAS_Y), DIRECTION_Y, true, false);
			
			// Debug
			AUL_Log.d("BlankCanvas", "Plugin " + p.getConfig().getPluginType() + ": " + p.getConfig().stringForKey("t"));
			AUL_Log.d("BlankCanvas", "X: " + x);
			AUL_Log.d("BlankCanvas", "Y: " + y);
			AUL_Log.d("BlankCanvas", "Width: " + width);
			AUL_Log.d("BlankCanvas", "Height: " + height);
			
			// Margins place the top-left corner of the item; a size of -1 stretches it to the
			// container.
			FrameLayout.LayoutParams position = new FrameLayout.LayoutParams(width, height);
			position.topMargin = y;
			position.leftMargin = x;
			
			v = p.createView(activity);
			
			// Add transparency effects
			String alpha = p.getConfig().stringForKey(KEY_CANVAS_TRANSPARENCY);
			// Integer.decode accepts forms such as "50" or "0x32"; the value is a percentage, so
			// 50 gives alpha 0.5. Zero or negative values leave the view opaque, and parse errors
			// are ignored.
			if (!"".equals(alpha)) {
				try {
					int alphaInt = Integer.decode(alpha);
					
					if (alphaInt > 0) {
						v.setAlpha(alphaInt / 100.0f);
					}
				} catch (Exception e) {
					// Invalid alpha value
				}
			}
			
			// Add rotation effects
			String rotation = p.getConfig().stringForKey(KEY_CANVAS_ROTATION);
			if (!"".equals(rotation)) {
				try {
					// Float.valueOf accepts decimal forms such as "12.5"; the result is degrees,
					// passed straight to setRotation.
					float rotFloat = Float.valueOf(rotation);
					v.setRotation(rotFloat);
				} catch (Exception e) {
					// Invalid rotation value
				}
			}
			
			flCont.addView(v, position);
			
		}

		return flCont;
	}
	
	@Override
	public boolean canHostBrandingBanner() {
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(getActivity());
		super.setupFrameUi();
		
		return view;
	}


	/**
	 * Attempts to transform a canvas expression into a single pixel value
	 */
	private float evaluateCanvasExpression(String str, int direction, boolean isRecursive, boolean hasFractions) {
		// Ignore surrounding spaces and case
		str = str.trim().toLowerCase();
		
		float val;
		
		// Check to see if expression is a single integer
		if (isInt(str)) {
			val = evaluateInt(str, direction, isRecursive, hasFractions);
		
		// Check to see if the expression is a single float
		} else if (isFloat(str)) {
			val = evaluateFloat(str, direction, isRecursive, hasFractions);
			
		// Check to see if the expression is a pointer
		} else if (isPointer(str)) {
			val = evaluatePointer(str, direction, hasFractions);
			
		// Recurse on each side of expression and return result
		} else if (containsOperator(str)) {
			val = evaluateExpressionWithOperators(str, direction);
			
		// Otherwise we'll hard default this value
		} else {
			val = defaultValue(direction, hasFractions);
		}
		
		
		return val;
	}
	
	/**
	 * Default values for trap situations
	 */
	private float defaultValue(int direction, boolean hasFractions) {
		// x and y always default to 0. Inside an operator expression an unusable width or height
		// becomes the full screen size; at top level it becomes -1.
		float val = 0;
		
		if (direction == DIRECTION_X || direction == DIRECTION_Y) {
			val = 0;
		} else if (hasFractions) {
			if (direction == DIRECTION_HEIGHT) {
				val = AUL_ConfigMgr.getInstance().getHeight(currentActivity);
			} else if (direction == DIRECTION_WIDTH) {
				val = AUL_ConfigMgr.getInstance().getWidth(currentActivity);
			}
		} else {
			if (direction == DIRECTION_HEIGHT || direction == DIRECTION_WIDTH) {
				val = -1;
			}
		}
		
		return val;
	}
	
	/**
	 * There is no operator precedence. At width scale 2, "100+50*2" gives (200 + 100) * 2 = 600,
	 * because the + operands are scaled while the * factor stays unscaled.
	 */
	private float evaluateExpressionWithOperators(String str, int direction) {
		float res;
		
		// Split into terms and operators
		List<String> expressionParts = new ArrayList<String>();
		
		String currTerm = "";
		String currStr;
		for (int i = 0; i < str.length(); i++) {
			currStr = String.valueOf(str.charAt(i));
			
			if (isOperator(currStr)) {
				// Each operator character ends the current term. A leading "-" therefore leaves an
				// empty first term, which evaluates to defaultValue(direction, true).
				expressionParts.add(currTerm);
				expressionParts.add(currStr);
				currTerm = "";
			} else {
				currTerm += currStr;
			}
		}
	
		// Add last term
		expressionParts.add(currTerm);
		
		// Fewer than three parts means no operator was split out, so the whole expression takes
		// the fraction default.
		if (expressionParts.size() >= 3) {
			// Evaluate the left member
			res = evaluateCanvasExpression(expressionParts.get(0), direction, true, true);
			
			// Parts alternate between term and operator and always end with a term, so odd indices
			// hold operators and i + 1 always exists.
			for (int i = 1; i < expressionParts.size(); i+=2) {
				// Make sure this term is an actual operator
				if (!isOperator(expressionParts.get(i))) {
					res = defaultValue(direction, true);
					break;
				}
				
				if ("+".equals(expressionParts.get(i))) {
					// + and - operands are scaled pixel amounts (isRecursive true), while * and /
					// operands below are plain factors (isRecursive false).
					float tmp = evaluateCanvasExpression(expressionParts.get(i + 1), direction, true, true);

					res += tmp;
				} else if ("-".equals(expressionParts.get(i))) {
					float tmp = evaluateCanvasExpression(expressionParts.get(i + 1), direction, true, true);

					res -= tmp;
				} else if ("*".equals(expressionParts.get(i))) {
					float tmp = evaluateCanvasExpression(expressionParts.get(i + 1), direction, false, true);

					res *= tmp;
				} else if ("/".equals(expressionParts.get(i))) {
					float tmp = evaluateCanvasExpression(expressionParts.get(i + 1), direction, false, true);

					res /= tmp;
				}
			}
		} else {
			res = defaultValue(direction, true);
		}
		
		return res;
	}
	
	/**
	 * Evaluates an object pointer such as header.height or logo.x
	 */
	private float evaluatePointer(String str, int direction, boolean hasFractions) {
		float res;
		
		// Make sure we have a valid pointer
		if (!isPointer(str)) {
			return defaultValue(direction, hasFractions);
		}
		
		// Explode on period
		String[] segments = str.split("\\.");
		
		if (segments.length != 2) {
			return defaultValue(direction, hasFractions);
		}
		
		// Retrieve the Id string
		AUL_Config onion = AUL_ConfigMgr.getInstance().getConfigById(segments[0]);
		
		// Make sure item exists
		if (onion == null) {
			return defaultValue(direction, hasFractions);
		}
		
		// Retrieve the pointer property
		if ("x".equals(segments[1])) {
			res = evaluateCanvasExpression(onion.stringForKey(KEY_CANVAS_X), DIRECTION_X, true, hasFractions);
		} else if ("y".equals(segments[1])) {
			res = evaluateCanvasExpression(onion.stringForKey(KEY_CANVAS_Y), DIRECTION_Y, true, hasFractions);
		} else if ("height".equals(segments[1])) {
			res = evaluateCanvasExpression(onion.stringForKey(KEY_CANVAS_HEIGHT), DIRECTION_HEIGHT, true, hasFractions);
		} else if ("width".equals(segments[1])) {
			res = evaluateCanvasExpression(onion.stringForKey(KEY_CANVAS_WIDTH), DIRECTION_WIDTH, true, hasFractions);
		} else {
			res = defaultValue(direction, hasFractions);
		}
		
		return res;
	}
	
	/**
	 * Integer.decode treats "0x10" and "#10" as hex and a leading 0 as octal, so "010" yields 8. A
	 * result of -1 means the default. Example: on a 1080x1920 screen with a 168-pixel action bar,
	 * width "384" becomes 540, height "512" becomes 960 + 168 = 1128, and y "512" becomes 512 *
	 * 2088/1024 = 1044.
	 */
	private float evaluateInt(String str, int direction, boolean isRecursive, boolean hasFractions) {
		float res;
		
		// Decode the integer
		try {
			res = Integer.decode(str);
		} catch (Exception e) {
			res = defaultValue(direction, hasFractions);
			return res;
		}
		
		if (res == -1) {
			res = defaultValue(direction, hasFractions);
		} else if (isRecursive) {
			// Get screen size
			float screenHeight = AUL_ConfigMgr.getInstance().getHeight(currentActivity);
			float screenWidth = AUL_ConfigMgr.getInstance().getWidth(currentActivity);
			
			float scaleWidth = 1;
			float scaleHeightX = 1;
			float scaleHeightY = 1;
			
			TypedValue tv = new TypedValue();
			int actionBarHeight = 0;
			// The action bar height stays 0 when the theme does not resolve actionBarSize.
			if (currentActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, currentActivity.getResources().getDisplayMetrics());
			}
			
			// Children of a split screen only get half the screen height
			if (getParentPlugin() != null && getParentPlugin().getConfig().getPluginType().equals(BI_SplitScreen.getScreenType())) {
				screenHeight /= 2;
			}
			
			// Create fraction scales relative to a 768x1024 design canvas
			if (screenHeight != 0 && screenWidth != 0) {
				scaleWidth = screenWidth / 768f;
				scaleHeightX = screenHeight / 1024f;
				scaleHeightY = (screenHeight + actionBarHeight) / 1024f;
				
			}
			
			// Apply scales to the actual value
			if (direction == DIRECTION_HEIGHT) {
				// The cast truncates toward zero before the action bar height is added, so every
				// height literal includes the bar.
				res = (int)(res * scaleHeightX) + actionBarHeight;
			} else if (direction == DIRECTION_WIDTH || direction == DIRECTION_X) {
				res = (int)(res * scaleWidth);
			} else if (direction == DIRECTION_Y) {
				res = (int)(res * scaleHeightY);
			}
		}
		
		return res;
	}

	/**
	 * Follows the same pipeline as evaluateInt, so "-1.0" also maps to the default and fractional
	 * results are truncated after scaling.
	 */
	private float evaluateFloat(String str, int direction, boolean isRecursive, boolean hasFractions) {
		float res;
		
		// Convert string to float
		try {
			res = Float.valueOf(str);
		} catch (Exception e) {
			res = defaultValue(direction, hasFractions);
			return res;
		}
		
		if (res == -1) {
			res = defaultValue(direction, hasFractions);
		} else if (isRecursive) {
			// Get screen size
			float screenHeight = AUL_ConfigMgr.getInstance().getHeight(currentActivity);
			float screenWidth = AUL_ConfigMgr.getInstance().getWidth(currentActivity);
			
			float scaleWidth = 1;
			float scaleHeightX = 1;
			float scaleHeightY = 1;
			
			TypedValue tv = new TypedValue();
			int actionBarHeight = 0;
			if (currentActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, currentActivity.getResources().getDisplayMetrics());
			}
			
			// Children of a split screen only get half the screen height
			if (getParentPlugin() != null && getParentPlugin().getConfig().getPluginType().equals(BI_SplitScreen.getScreenType())) {
				screenHeight /= 2;
			}
			
			// Create fraction scales relative to a 768x1024 design canvas
			if (screenHeight != 0 && screenWidth != 0) {
				scaleWidth = screenWidth / 768f;
				scaleHeightX = screenHeight / 1024f;
				scaleHeightY = (screenHeight + actionBarHeight) / 1024f;
				
			}
			
			// Apply scales to the actual value
			if (direction == DIRECTION_HEIGHT) {
				res = (int)(res * scaleHeightX) + actionBarHeight;
			} else if (direction == DIRECTION_WIDTH || direction == DIRECTION_X) {
				res = (int)(res * scaleWidth);
			} else if (direction == DIRECTION_Y) {
				res = (int)(res * scaleHeightY);
			}
		}
		
		return res;
	}

	
	/**
	 * Succeeds for any string Integer.decode accepts, including signed, hex and octal forms.
	 */
	private boolean isInt(String str) {
		boolean result = false;
		try {
			Integer.decode(str);
			result = true;
		} catch (Exception e) {
			// Not an integer
		}
		
		return result;
	}
	
	/**
	 * Float.valueOf also accepts exponents and suffixes such as "2.5f", so these are taken as
	 * numbers before any operator check.
	 */
	private boolean isFloat(String str) {
		boolean result = false;
		try {
			Float.valueOf(str);
			result = true;
		} catch (Exception e) {
			// Not a float
		}
		
		return result;
	}
	
	private boolean isPointer(String str) {
		// Only letters are allowed on each side of a single dot, so ids containing digits or
		// underscores fall through to the operator check or the default.
		return str.matches("([a-zA-Z]+)(\\.)([a-zA-Z]+)");
	}
	
	private boolean containsOperator(String str) {
		// This only decides whether to try splitting; a string such as "abc-" still goes through
		// the splitting path.
		return str.contains("+") || str.contains("-") || str.contains("*") || str.contains("/");
	}
	
	private boolean isOperator(String str) {
		return str.equals("+") || str.equals("-") || str.equals("*") || str.equals("/");
	}
}
