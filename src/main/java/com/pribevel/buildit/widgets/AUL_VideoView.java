/*
 * Plays a local video file on a SurfaceView that it adds to a caller-supplied FrameLayout, with a
 * loading spinner, optional start and end thumbnail images, a play button and a button that copies
 * the file to the public Downloads folder and opens it in another app. The outer object extends
 * MediaPlayer but does no decoding itself. It owns an inner mediaPlayer and forwards the
 * MediaController's play, pause and seek calls to it. Surface callbacks drive the lifecycle:
 * surfaceCreated builds and prepares the inner player, surfaceChanged records the surface size,
 * onPrepared starts playback and wires the controller, and surfaceDestroyed releases the player.
 * The inner player is null whenever no prepared player exists, so it is rebuilt on demand.
 */
package com.pribevel.buildit.widgets;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.core.startup.AUL_UploadDownloadManager;
import com.pribevel.buildit.utils.AUL_BitmapTools;
import com.pribevel.buildit.utils.AUL_Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The class <code>AUL_VideoView</code> 
 * Extension for MediaPlayer to display a video on a SurfaceView with a MediaController.
 * 
 * Optionally shows start/end thumbnails and a button that copies the video
 * to the public downloads folder and opens it in an external player.
 */
public class AUL_VideoView extends MediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, MediaController.MediaPlayerControl, MediaPlayer.OnCompletionListener{

	/**
	 * Fade applied each time a tap on the surface shows the controller.
	 */
	private Animation fadeIn;

	/**
	 * False until the current player's first non-zero size event; PlayVideoCallback resets it, so
	 * each new player resizes the surface once.
	 */
	private boolean isVideoSizeKnown;
	/**
	 * Player that actually plays the video; null before the surface exists, after release in
	 * surfaceDestroyed, or after a failed prepare.
	 */
	private MediaPlayer mediaPlayer = null;
	private MediaController mediaController;
	private SurfaceHolder holder;
	/**
	 * Surface size from surfaceChanged, in pixels; onPrepared and onVideoSizeChanged fit the video
	 * into it, and both read 0 until the surface has been sized.
	 */
	private int surfaceWidth;
	private int surfaceHeight;

	/**
	 * Absolute path of the video; it is the player's data source and is checked for existence
	 * before play and copy.
	 */
	private String videoFile;
	private String videoName;
	
	/**
	 * File names relative to the app's files directory; null or empty means no thumbnail.
	 */
	private String thumbStart;
	private String thumbEnd;

	private ImageView thumbnailStartView;
	private ImageView thumbnailEndView;
	private ImageView playButton;
	
	private SurfaceView preview;
	private FragmentActivity currentActivity;
	/**
	 * Bound to the looper of the thread that builds this object; used to defer enabling the
	 * controller.
	 */
	private Handler handler = new Handler();

	private FrameLayout rootView;
	private FrameLayout anchorView;
	private LinearLayout loadingSpinner;
	private LinearLayout spinWrapper;
	private ProgressBar spinner;
	
	private boolean showControls = true;
	private boolean autoPlay = true;
	/**
	 * Delay in seconds before the automatic start; 0 starts at once.
	 */
	private int autoPlayDelay = 0;
	/**
	 * Only the full constructor reads this, to decide whether to add the open button.
	 */
	private boolean fullScreen = false;
	private boolean repeat = false;

	/**
	 * @param thisActivity - current Activity
	 * @param overLayout - root Activity view
	 * @param vidFile - video file path
	 * @param vidName - video name
	 */
	public AUL_VideoView(FragmentActivity thisActivity, FrameLayout overLayout, String vidFile, String vidName) {

		// Short form: no thumbnails and default flags (autoplay at once, controls shown, no
		// repeat). Here the spinner layer is added to the root before the video anchor.
		currentActivity = thisActivity;
		rootView = overLayout;
		
		loadingSpinner = new LinearLayout(currentActivity);
		rootView.addView(loadingSpinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		loadingSpinner.setGravity(Gravity.CENTER);
		
		spinWrapper = new LinearLayout(currentActivity);
		loadingSpinner.addView(spinWrapper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		spinWrapper.setGravity(Gravity.CENTER);
		
		
		anchorView = new FrameLayout(currentActivity);
		rootView.addView(anchorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		spinner = new ProgressBar(currentActivity, null, android.R.attr.progressBarStyle);
		spinner.setIndeterminate(true);
		spinWrapper.addView(spinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		videoFile = vidFile;
		videoName = vidName;

		preview = new SurfaceView(currentActivity);
		anchorView.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		fadeIn = AnimationUtils.loadAnimation(currentActivity, android.R.anim.fade_in);

		preview.setOnClickListener(surfaceListener);
		holder = preview.getHolder();
		// Registers for the surface lifecycle; player setup waits for surfaceCreated.
		holder.addCallback(this);


		// The fullScreen flag is not consulted here, so the open button appears whenever external
		// storage can be read and written.
		if(AUL_UploadDownloadManager.isExternalStorageReadable() && AUL_UploadDownloadManager.isExternalStorageWritable()){
			addOpenFullScreenButton();
		}

	}

	/**
	 * Full form; autoPlayDelay is in seconds, and the thumbnails are file names under the app's
	 * files directory.
	 */
	public AUL_VideoView(FragmentActivity thisActivity, FrameLayout overLayout, String vidFile, String vidName, 
			String thumbStart, String thumbEnd, 
			boolean autoplay, int autoPlayDelay, boolean repeat, boolean showControls, boolean fullScreen) {
		
		this.thumbStart = thumbStart;
		this.thumbEnd = thumbEnd;
		this.autoPlay = autoplay;
		this.autoPlayDelay = autoPlayDelay;
		this.repeat = repeat;
		this.showControls = showControls;
		this.fullScreen = fullScreen;

		currentActivity = thisActivity;
		rootView = overLayout;
				
		videoFile = vidFile;
		videoName = vidName;

		preview = new SurfaceView(currentActivity);
		anchorView = new FrameLayout(currentActivity);
		anchorView.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The anchor holding the surface is added first here, so the spinner, thumbnail and play
		// button added later are stacked above it in the FrameLayout.
		rootView.addView(anchorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		fadeIn = AnimationUtils.loadAnimation(currentActivity, android.R.anim.fade_in);

		preview.setOnClickListener(surfaceListener);
		holder = preview.getHolder();
		holder.addCallback(this);
		
		loadingSpinner = new LinearLayout(currentActivity);
		rootView.addView(loadingSpinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		loadingSpinner.setGravity(Gravity.CENTER);
		
		spinWrapper = new LinearLayout(currentActivity);
		loadingSpinner.addView(spinWrapper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		spinWrapper.setGravity(Gravity.CENTER);
		
		spinner = new ProgressBar(currentActivity, null, android.R.attr.progressBarStyle);
		spinner.setIndeterminate(true);
		spinWrapper.addView(spinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Autoplay removes this thumbnail as soon as playback starts. Without autoplay it stays,
		// with the play button over it, until the play button or the controller's start is used.
		if(thumbStart != null && thumbStart.length() > 0) {
			
			thumbnailStartView = new ImageView(thisActivity);
			thumbnailStartView.setScaleType(ImageView.ScaleType.FIT_CENTER);			
			// Scaled to the configured screen width; the path is the files directory, then "/",
			// then the name.
			thumbnailStartView.setImageBitmap(AUL_BitmapTools.getScaledBitmap(thisActivity.getFilesDir() + "/" + thumbStart, AUL_ConfigMgr.getInstance().getWidth(thisActivity), true));
			
			rootView.addView(thumbnailStartView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));			
			
			playButton = new ImageView(thisActivity);
			playButton.setImageResource(R.drawable.play);
			playButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Checks the file on disk rather than the player, because the video may not be
					// loaded yet; forceStartVideoPlayCallback rebuilds the player if an earlier
					// prepare failed.
					if(new File(vidFile).exists()){
						forceStartVideoPlayCallback();
					}
					else{
						Toast.makeText(currentActivity, "The video is not loaded yet.", Toast.LENGTH_SHORT).show();
					}
				}
			});
			rootView.addView(playButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));			
		}

		if(AUL_UploadDownloadManager.isExternalStorageReadable() && AUL_UploadDownloadManager.isExternalStorageWritable() && fullScreen){
			addOpenFullScreenButton();			
		}		
	}
	
	private void addOpenFullScreenButton(){
		
		final ImageButton openButton = new ImageButton(currentActivity);
		openButton.setImageResource(R.drawable.expand);
		rootView.addView(openButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
		
		openButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				try{
					// Wrapped in try because mediaPlayer is null once released or if it was never
					// prepared; the failure is only logged.
					mediaPlayer.pause();
				}
				catch(Exception e){
					AUL_Log.d("AUL_VideoView","error: " + e.getMessage(), e);
				}				
				
				String vidName = videoName;
				
				// Keeps only the last path segment, e.g. "media/intro.mp4" becomes "intro.mp4"; a
				// name without "/" is used as is.
				if(videoName.contains("/")){					
					vidName = videoName.substring(videoName.lastIndexOf("/") + 1);
				}
				
				// Copy the video to the public downloads folder so an external player can open it
				File outFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), vidName);
				File inFile = new File(videoFile);
				
				if(inFile.exists()){
					
					final String logTag = "addOpenFullScreenButton";
					
					FileInputStream inStream = null;
					FileOutputStream outStream = null;	
					
					try {					
						inStream = new FileInputStream(inFile);
					} catch (FileNotFoundException e) {
						AUL_Log.e("onDocumentEmailButtonClick", "File " + videoFile + " not found...", e);
					}					
					
					if(inStream != null){
						
						try {
							outStream = new FileOutputStream(outFile);
							byte[] buffer = new byte[1024];
							int len1 = 0;
							// Copies in 1024-byte chunks until read returns -1 at end of file.
							while ((len1 = inStream.read(buffer)) != -1) {
								outStream.write(buffer, 0, len1);
							}			
			
						} catch (FileNotFoundException e) {
							AUL_Log.e(logTag, "File " + outFile + " not found...", e);
						} catch (IOException e) {
							AUL_Log.e(logTag, "Could not write or close file " + videoFile, e);		
							outFile.delete();
						}
						
						try{inStream.close();}catch(IOException e){AUL_Log.v(logTag, "Cannot close FileInputStream.", e);}
						// outStream is still null when the output file could not be opened; the
						// broad catch also absorbs that NullPointerException.
						try{outStream.close();}catch(Exception e){AUL_Log.v(logTag, "Cannot close FileInputStream.", e);}						
					}
				}

				// Checked after the copy, so an older copy already in downloads is opened if the
				// source is missing; a copy that failed partway was deleted above.
				if(outFile.exists()){
					
					Uri path = Uri.fromFile(outFile);

					Intent videoIntent = new Intent(Intent.ACTION_VIEW);
					videoIntent.setDataAndType(path, "video/*");

					try {
						currentActivity.startActivity(videoIntent);
					} catch (ActivityNotFoundException e) {						 
				        AUL_Log.d("WebClient","Could not launch video: No application found to handle it. Do nothing.");
				        Toast.makeText(currentActivity, "Could not open video.", Toast.LENGTH_SHORT).show();
					}
				}
				else{

					Toast.makeText(currentActivity, "The video is not loaded yet.", Toast.LENGTH_SHORT).show();
				}								
			}
		});		
	}

	/**
	 * Builds a fresh inner player on the current surface holder and prepares it synchronously. It
	 * then registers this object as the completion, prepared and size listener and creates a new
	 * MediaController. The spinner is shown only when autoplay will follow.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void PlayVideoCallback() {		
		if(autoPlay){
			loadingSpinner.setVisibility(View.VISIBLE);
		}
		else{
			loadingSpinner.setVisibility(View.INVISIBLE);
		}
		// Any failure here is only logged; the unprepared player is released and mediaPlayer left
		// null, so a later play tap builds it again.
		try{			
			// Reset so the new player's first size event lays out the surface again.
			isVideoSizeKnown = false;			
			mediaPlayer = new MediaPlayer();			
			mediaPlayer.setDataSource(videoFile);
			// Needs the holder of a live surface, which is why surfaceCreated is the usual caller.
			mediaPlayer.setDisplay(holder);
			mediaPlayer.prepare();

			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);

			mediaController = new MediaController(currentActivity);

		}
		catch(Exception e){
			AUL_Log.d("AUL_VideoView","error: " + e.getMessage(), e);
			if(mediaPlayer != null) mediaPlayer.release();
			mediaPlayer = null;
		}
	}	

	/**
	 * Sends an HTTP GET with the configured credentials, scoped to the configured domain on any
	 * port. It returns the response body stream, or null if anything fails; the caller receives an
	 * open stream and must close it.
	 */
	private InputStream getInputStreamFromUrl(String url) {
		InputStream content = null;
		try{
			DefaultHttpClient httpclient = new DefaultHttpClient();
			Credentials credentials = AUL_ConfigMgr.getInstance().getCredentials();
			httpclient.getCredentialsProvider().setCredentials(new AuthScope(AUL_ConfigMgr.getInstance().getDomainName(), AuthScope.ANY_PORT), credentials);
			HttpResponse response = httpclient.execute(new HttpGet(url));
			content = response.getEntity().getContent();
		}
		catch(Exception e){
			AUL_Log.d("AUL_VideoView","Network exception", e);
		}
		return content;
	}	

	/**
	 * Does nothing unless autoPlay is set. Otherwise it removes the thumbnails and starts the
	 * inner player now or, for a positive delay, after a background sleep of autoPlayDelay
	 * seconds; e.g. 3 gives 3000 ms.
	 */
	public void startVideoPlaybackCallback() {
		if(autoPlay){

			removeThumbnails();
			
			if(autoPlayDelay > 0){
				
				// Sleeps off the UI thread; the start itself is posted back with runOnUiThread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						try {
							Thread.sleep(autoPlayDelay * 1000);
						} catch (InterruptedException e) {	
							return;
						}
						finally{
							currentActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									loadingSpinner.setVisibility(View.INVISIBLE);
									// The surface, and with it the player, may have gone during the delay.
									if(mediaPlayer != null) mediaPlayer.start();
								}
							});
						}
							
					}
				}).start();				
			}
			else{
				loadingSpinner.setVisibility(View.INVISIBLE);
				mediaPlayer.start();
			}
		}
	}
	
	/**
	 * Detaches whichever of the start thumbnail, end thumbnail and play button exist; removing a
	 * view that is no longer a child leaves the root unchanged.
	 */
	private void removeThumbnails(){
		
		if(thumbnailStartView != null){
			
			rootView.removeView(thumbnailStartView);
		}
		
		if(thumbnailEndView != null){
			
			rootView.removeView(thumbnailEndView);
		}
		
		if(playButton != null){			
			rootView.removeView(playButton);
		}		
	}
	
	/**
	 * Called by the play button. It turns autoplay on with no delay, so this start and any later
	 * one happen at once.
	 */
	public void forceStartVideoPlayCallback() {
		
		autoPlay = true;
		autoPlayDelay = 0;
		
		// A player that could not be prepared, e.g. before the video was downloaded, is built
		// again; onPrepared then starts it.
		if(mediaPlayer == null)
			PlayVideoCallback();
		else
			startVideoPlaybackCallback();
	}

	/**
	 * Pins the surface buffer to the recorded surface size and starts playback by the autoplay
	 * rules. It then attaches the controller to this outer object, so the controller's buttons go
	 * through the overrides below.
	 */
	@Override
	public void onPrepared(MediaPlayer player) {
		AUL_Log.d("AUL_VideoView","onPrepared called");
		// surfaceWidth and surfaceHeight hold the surface size recorded in surfaceChanged, not the
		// size of the video stream.
		holder.setFixedSize(surfaceWidth, surfaceHeight);

		startVideoPlaybackCallback();

		mediaController.setMediaPlayer(this);
		mediaController.setAlpha(100);
		mediaController.setAnchorView(rootView);

		// setEnabled runs on the handler's looper after onPrepared has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mediaController.setEnabled(true);
			}
		});
	}

	/**
	 * Zero sizes are ignored, and once isVideoSizeKnown is set, later events for the same player
	 * are skipped.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (width == 0 || height == 0) {
			return;
		}
		if (!isVideoSizeKnown) {
			// Fit the video into the surface while keeping its aspect ratio
			float pWidth = surfaceWidth;
			float pHeight = (pWidth / width) * height;
			if(pHeight > surfaceHeight){
				pHeight = surfaceHeight;
				pWidth = (pHeight / height) * width;
			}

			// Pads vertical space only: top padding on the anchor and equal bottom padding on the
			// controller. For 1920 and 607 this gives 960 - 303 = 657. A height-bound fit gets no
			// padding.
			if(surfaceHeight > (int) pHeight){				
				int topAndBottomPadding = (surfaceHeight / 2) - ((int) pHeight / 2);
				anchorView.setPadding(0, topAndBottomPadding, 0, 0);
				mediaController.setPadding(0, 0, 0, topAndBottomPadding);
			}			
			preview.setLayoutParams(new FrameLayout.LayoutParams((int) pWidth, (int) pHeight));
		}
		isVideoSizeKnown = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int width, int height) {
		AUL_Log.d("AUL_VideoView","surfaceChanged called : ");

		surfaceWidth = width;
		surfaceHeight = height;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		AUL_Log.d("AUL_VideoView","surfaceDestroyed called");
		// surfaceCreated builds a new player when the surface comes back, so this one is released.
		if(mediaController != null) mediaController.hide();
		if(mediaPlayer != null) mediaPlayer.release();
		mediaPlayer = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		PlayVideoCallback();

		AUL_Log.d("AUL_VideoView","surfaceCreated called");
	}

	/**
	 * A tap on the video toggles the controller, but only once a controller exists and only when
	 * showControls is on.
	 */
	private View.OnClickListener surfaceListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mediaController != null && showControls) {
				if (!mediaController.isShowing()) {
					mediaController.show();
					mediaController.setAnimation(fadeIn);
				} 
				else {
					mediaController.hide();
				}
			}
		}
	};


	@Override
	public void start() {
		
		if(new File(videoFile).exists()){
			removeThumbnails();
			mediaPlayer.start();
		}
		else{
			Toast.makeText(currentActivity, "The video is not loaded yet.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void pause() {
		mediaPlayer.pause();
	}

	@Override
	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		// MediaPlayer's own constructor calls this and isPlaying before the inner player exists.
		return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
	}

	@Override
	public void seekTo(int i) {
		mediaPlayer.seekTo(i);
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		
		if(repeat){
			
			mediaPlayer.start();
		}
		else if(thumbEnd != null && thumbEnd.length() > 0) {
			
			thumbnailEndView = new ImageView(currentActivity);
			thumbnailEndView.setScaleType(ImageView.ScaleType.FIT_CENTER);			
			thumbnailEndView.setImageBitmap(AUL_BitmapTools.getScaledBitmap(currentActivity.getFilesDir() + "/" + thumbEnd, AUL_ConfigMgr.getInstance().getWidth(currentActivity), true));
			
			rootView.addView(thumbnailEndView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));			
		}		
	}
}
