package com.pribevel.buildit.plugins;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUL_ConfigArray;
import com.pribevel.buildit.utils.AUL_Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BI_SingleButtonMenu extends AUL_Plugin {
    private static final String SCREEN_TYPE = "sbsm";
    private FragmentActivity currentActivity;
    private AUL_PluginMgr pluginMgr;


    /**
     * Required, package friendly method signature to retrieve any content associated with this Sub-menu Type for a given Chapter
     *
     * @param onion      {@link com.pribevel.buildit.core.AUL_Config} which contains the root config for this plugin
     * @param configMgr {@link com.pribevel.buildit.AUL_ConfigMgr} to fetch any necessary content from
     */
    public static void getContentFiles(AUL_Config onion, AUL_ConfigMgr configMgr) {
        // Single button menu is ONLY designed to have one menu button!
        AUL_ConfigArray subMenuArray = onion.arrayForKey("sm");
        AUL_Config config;
        // An empty "sm" array gives a null config and skips all fetching, but a missing array
        // throws here.
        config = subMenuArray.getConfigAtIndex(0);
        if (config != null) {
            getBaseContentFiles(config, configMgr);
            String type = config.stringForKey("st");
            AUL_PluginMgr pluginMgr = AUL_PluginMgr.getInstance();
            Class<?> clazz = pluginMgr.typeLookup(type);
            if (clazz != null) {
                try {
                    Method clazzMethod = clazz.getMethod("getContentFiles", AUL_Config.class, AUL_ConfigMgr.class);
                    // A null receiver is passed because the looked-up method is required to be
                    // static.
                    clazzMethod.invoke(null, config, configMgr);
                } catch (NoSuchMethodException nsme) {
                    // Reflection failures are logged and not rethrown, so one bad sub-plugin does
                    // not stop the config load.
                    AUL_Log.e("udm", "Method getBaseContentFiles(Config, String) does not exist:", nsme);
                } catch (IllegalAccessException iae) {
                    AUL_Log.e("udm", "Unable to call method getBaseContentFiles(Config, String):", iae);
                } catch (InvocationTargetException ite) {
                    AUL_Log.e("udm", "Unable to call method getBaseContentFiles(Config, String):", ite);
                }
            }
        }
    }

    /**
     * Required method signature to retrieve the Type of this plugin as a string.
     *
     * @return the string representation of the screen type
     */
    public static String getScreenType() {
        return SCREEN_TYPE;
    }


    @Override
    public View createView(FragmentActivity activity) {
        LinearLayout outerLayout = new LinearLayout(activity);
        outerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        outerLayout.setBackgroundColor(AUL_ConfigMgr.getInstance().getColourBackground());
        int backgroundColor = AUL_ConfigMgr.getInstance().getColourTableRow();
        int textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
        // Only 0 falls back to black here; white text is kept, unlike the popup plugin.
        if (textColor == 0) textColor = Color.BLACK;
        AUL_ConfigArray array = getConfig().arrayForKey("sm");
        String title;
        // sanity check
        AUL_Config config = array.getConfigAtIndex(0);
        // With no first entry the view stays empty and transparent instead of showing a blank
        // button.
        if (config == null) {
            outerLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            title = config.stringForKey("t");
            Button sb = new Button(activity);
            sb.setBackgroundColor(backgroundColor);
            sb.setTextColor(textColor);
            sb.setText(title);
            // Eight radii give four rounded corners, each needing an x and a y value; these are
            // raw pixels, not dp.
            ShapeDrawable shapeDrawableBackground = new ShapeDrawable(new RoundRectShape(new float[]{10, 10, 10, 10, 10, 10, 10, 10}, null, null));
// Setup a background shape
            shapeDrawableBackground.getPaint().setColor(backgroundColor);
// Create gradient
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.argb(100, 255, 255, 255), backgroundColor, backgroundColor, Color.argb(100, 0, 0, 0)});
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
// set the corner radius
            gradientDrawable.setCornerRadius(10);
// LayerDrawable combines the gradient with the background
            LayerDrawable ld = new LayerDrawable(new Drawable[] { shapeDrawableBackground, gradientDrawable });
            // Insetting the gradient layer by 3px lets the solid rounded background show as a
            // border.
            ld.setLayerInset(1, 3, 3, 3, 3);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                sb.setBackground(ld);
            } else {
                //noinspection deprecation
                sb.setBackgroundDrawable(ld);
            }
            // A fresh layout id is taken from the plugin manager for the sub-menu's click target.
            // As a screen of its own there is no container, so its screen opens in this layout,
            // below the button, and the layout fills the screen and takes its taps to cover the
            // menu beneath.
            View target = getContainer();
            if (target == null) {
                outerLayout.setId(AUL_PluginMgr.getInstance().getLayoutId());
                outerLayout.setOrientation(LinearLayout.VERTICAL);
                outerLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                outerLayout.setClickable(true);
                target = outerLayout;
            }
            setMenuButtonsOnClickListener(config, activity, sb, target, AUL_PluginMgr.getInstance().getLayoutId(), config.getPluginType());
            // Reduce the width of the button to 90%
            sb.setScaleX(0.9f);
            sb.setGravity(Gravity.CENTER);
            sb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, target == outerLayout ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
            outerLayout.addView(sb);
            // These are 10 raw pixels of vertical padding, not density-scaled.
            outerLayout.setPadding(0, 10, 0, 10);
        }
        return outerLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = getActivity();
        pluginMgr = AUL_PluginMgr.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = createView(getActivity());
        super.setupFrameUi();
        return v;
    }

    @Override
    public boolean canHostBrandingBanner() {
        return true;
    }
}
