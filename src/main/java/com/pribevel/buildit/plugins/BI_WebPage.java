/*
 * Shows the URL stored under key "w" in a WebView, inside a black frame, with JavaScript, plugins
 * and zoom turned on. createView builds the WebView and keeps it in a field. onSelected and
 * onReselected reuse that field: selecting the screen reloads the configured URL, and reselecting
 * steps back in history or reloads when no history is left. The static throwURLToExternalApp hands
 * a URL to another app through an ACTION_VIEW intent and shows a toast when no app can take it.
 */
package com.pribevel.buildit.plugins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pribevel.buildit.admin.AUL_AdminTouchListener;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.widgets.AUL_WebClient;

/**
 * The Class BI_WebPage is a very simple web browser.
 * 
 */
public class BI_WebPage extends AUL_Plugin {

    /**
     * This is the config key holding the page URL. It is the same string as SCREEN_TYPE.
     */
    public static final String WEB_TYPE = "w";

    private static final String SCREEN_TYPE = "w";

    public static String getScreenType() {
        return SCREEN_TYPE;
    }

    /**
     * Any app that handles ACTION_VIEW for the parsed URI may open it. If no app matches, the
     * ActivityNotFoundException is caught, logged and reported with a short toast instead of
     * propagating.
     */
    public static void throwURLToExternalApp(String externalURL, Activity activity) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(externalURL));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No application can handle this intent
            AUL_Log
                    .d("WebClient",
                            "Could not launch Intent: No application found to handle it. Do nothing.");
            Toast.makeText(activity,
                    "Could not open content: no application found to handle it."
                    , Toast.LENGTH_SHORT)
                    .show();

        }

    }
    
    /**
     * Holds the host activity captured in onCreate.
     */
    private FragmentActivity currentActivity;

    /**
     * Set by createView and null before that, which is why onSelected and onReselected check it
     * first.
     */
    private WebView webView;

    private boolean isYouTubeVideo = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentActivity = getActivity();
    }

    @Override
    public boolean canHostBrandingBanner() {
        return true;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final View view = createView(getActivity());

        // Set up particular frame UI requirements
        super.setupFrameUi();

        return view;
    }

    @Override
    public void onReselected() {
        // step back in the page history, or reload the url specified in the
        // configuration bundle when there is no history left.
        if (webView != null) {

            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // load the url from the configuration page
                String url = getConfig().stringForKey(WEB_TYPE);
                // A null URL skips the reload and leaves the current page showing.
                if (url != null) {
                    webView.loadUrl(url);
                }
            }
        }
    }

    @Override
    public View createView(final FragmentActivity activity) {
        // The outer frame is both the view returned and the frame given to AUL_WebClient. Its
        // LinearLayout params with weight 1 let it fill a LinearLayout parent.
        final FrameLayout overlayLayout = new FrameLayout(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        overlayLayout.setLayoutParams(lp);
        overlayLayout.setBackgroundColor(Color.BLACK);

        // inputLayout sits between the frame and the WebView, and the WebView fills it.
        LinearLayout inputLayout = new LinearLayout(activity);

        overlayLayout.addView(inputLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        final String externalURL = getConfig().stringForKey(WEB_TYPE);
        AUL_Log.d("plugin", "URL to load is: " + externalURL);

        webView = new WebView(activity);
        webView.setBackgroundColor(Color.BLACK);
        // Touches on the page are passed to AUL_AdminTouchListener.
        webView.setOnTouchListener(new AUL_AdminTouchListener(activity));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);

        // The load is issued here, and the zoom and viewport options below are set on the same
        // settings object right after.
        webView.loadUrl(externalURL);

        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // The client is given the overlay frame, not the WebView's direct parent.
        webView.setWebViewClient(new AUL_WebClient(activity, overlayLayout));

        inputLayout.addView(webView
                , new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return overlayLayout;
       }

    /**
     * Reloads the configured URL each time the screen is selected, if the view exists, and always
     * returns true.
     */
    @Override
    public boolean onSelected() {

          if (webView != null) {
                // load the url from the configuration page
                String url = getConfig().stringForKey(WEB_TYPE);
                if (url != null) {
                    webView.loadUrl(url);
                }
            }
          
        return true;
    }


}
