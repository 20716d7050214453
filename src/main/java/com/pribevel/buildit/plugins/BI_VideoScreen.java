/*
 * Shows one video screen set up by an AUL_Config. The static getContentFiles adds the video and
 * the two thumbnail file names to the download queue. createView builds a black frame that fills
 * its parent and passes the video path and playback flags to AUL_VideoView together with that
 * frame. The video is read from the activity's files directory, so the downloaded file must be
 * there before the view is built. onCreateView builds the view with the host activity and then
 * calls setupFrameUi.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.widgets.AUL_VideoView;

/**
 * The Class BI_VideoScreen is a plugin that displays a video.
 * 
 */
public class BI_VideoScreen extends AUL_Plugin {

    /**
     * These are configuration keys read by getContentFiles and createView. Each value is the
     * string looked up in AUL_Config.
     */
    public static final String KEY_VIDEO = "vidFN";

    public static final String KEY_START_THUMBNAIL = "stTmbFN";

    public static final String KEY_END_THUMBNAIL = "endTmbFN";

    public static final String KEY_REPEAT = "vidRpt";

    public static final String KEY_AUTO_PLAY = "vidAutoP";

    public static final String KEY_AUTO_PLAY_DELAY = "vidAutoPDel";

    public static final String KEY_SHOW_CONTROLS = "vidShwCntls";

    public static final String KEY_FULL_SCREEN = "viewFS";

    private static final String SCREEN_TYPE = "vidV";

    public static String getScreenType() {
        return SCREEN_TYPE;
    }

    /**
     * Each of the three names is added to the queue only if it is not the empty string. The test
     * compares with "", so any other value, a null included, reaches addFile.
     */
    public static void getContentFiles(AUL_Config config,
            AUL_ConfigMgr configMgr) {
        // enqueue referenced video
        String videoFN = config.stringForKey(KEY_VIDEO);
        if (!"".equals(videoFN)) {
            configMgr.getUDM().getDlQue().addFile(videoFN);
        }
        // enqueue referenced start thumbnail
        String startTmbFN = config.stringForKey(KEY_START_THUMBNAIL);
        if (!"".equals(startTmbFN)) {
            configMgr.getUDM().getDlQue().addFile(startTmbFN);
        }
        // enqueue referenced end thumbnail
        String endTmbFN = config.stringForKey(KEY_END_THUMBNAIL);
        if (!"".equals(endTmbFN)) {
            configMgr.getUDM().getDlQue().addFile(endTmbFN);
        }
    }

    @Override
    public View createView(final FragmentActivity activity) {
        FrameLayout videoFrame = new FrameLayout(activity);
        videoFrame.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoFrame.setBackgroundColor(Color.BLACK);

        AUL_Config config = getConfig();
        String videoFileName = config.stringForKey(KEY_VIDEO);
        // Only the video gets a full path under the files directory, such as filesDir + "/" +
        // "clip.mp4". The bare file name and the two thumbnail names are passed as stored.
        String source = activity.getFilesDir() + "/" + videoFileName;
        String sourceStartThumb = config.stringForKey(KEY_START_THUMBNAIL);
        String sourceEndThumb = config.stringForKey(KEY_END_THUMBNAIL);
        // Repeat and full screen need exactly 1, while auto-play and controls turn on for any
        // non-zero value. For example, a stored 2 turns auto-play on but leaves repeat off.
        boolean repeat = (config.intForKey(KEY_REPEAT) == 1);
        boolean autoPlay = (config.intForKey(KEY_AUTO_PLAY) != 0);
        int autoPlayDelay = config.intForKey(KEY_AUTO_PLAY_DELAY);
        boolean showControls = (config.intForKey(KEY_SHOW_CONTROLS) != 0);
        boolean fullScreen = (config.intForKey(KEY_FULL_SCREEN) == 1);

        // The AUL_VideoView instance is not stored here. The only link is videoFrame, which is
        // passed to its constructor and returned below.
        new AUL_VideoView(activity, videoFrame, source, videoFileName,
                sourceStartThumb, sourceEndThumb, autoPlay, autoPlayDelay,
                repeat, showControls, fullScreen);

        return videoFrame;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean canHostBrandingBanner() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The view comes from createView with the host activity, not from the inflater.
        // setupFrameUi from the base class is called after the view exists.
        final View view = createView(getActivity());

        // Set up particular frame UI requirements
        super.setupFrameUi();

        return view;
    }
}
