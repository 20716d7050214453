/*
 * Builds the screen for a content frame: a header, a footer and a body that shows either a
 * configured external web page or a local content file chosen by its extension. For a PDF the body
 * first looks for a companion .xml file holding SVG markup and renders it in a WebView. If none is
 * found, the PDF opens in an external viewer, after being downloaded with basic authentication
 * into a public Downloads folder named after the domain when no copy is stored there.
 * getContentFiles queues the same files for download ahead of display.
 */
package com.pribevel.buildit.plugins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.admin.AUL_AdminTouchListener;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.startup.AUL_UploadDownloadManager;
import com.pribevel.buildit.utils.AUL_AlertDialogBuilder;
import com.pribevel.buildit.utils.AUL_BitmapTools;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.widgets.AUL_VideoView;
import com.pribevel.buildit.widgets.AUL_WebClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.Header;

public class BI_LoadContentServerFile extends AUL_Plugin {

	/**
	 * Set in both onCreate and onCreateView; createView passes it to the admin touch listener, so
	 * it must hold the activity before createView runs.
	 */
	private FragmentActivity currentActivity;
	/**
	 * External URL to show. When it is already non-empty before createView runs, it takes
	 * precedence over the config value; otherwise it is read from the FILE_URL key.
	 */
	protected String fURL;
	/**
	 * Config key holding the content file name.
	 */
	private static final String CONTENT_FILE = "f";
	private static final String SCREEN_TYPE = "f";
	/**
	 * Config key for an external URL; getContentFiles also uses it to queue that URL for download.
	 */
	public static final String FILE_URL = "fURL";
	
	
	public static String getScreenType() {
		return SCREEN_TYPE;
	}
	
	
	/**
	 * Queues the frame's content files and external URL for download.
	 * 
	 * @param frameConfig
	 * @param configMgr
	 */
	public static void getContentFiles( AUL_Config frameConfig, AUL_ConfigMgr configMgr ) {
		// A PDF name is turned into its .xml companion, so for "guide.pdf" the queue gets
		// "guide.xml"; any other non-empty name is queued unchanged.
		String content = frameConfig.stringForKey( CONTENT_FILE );
		String svg = getSVGFile( content );
		if( !svg.equals( "" ))
			configMgr.getUDM().getDlQue().addFile( svg );
		
		// Also queue pdf documents
		if(( !content.equals( "" )) && ( BI_LoadContentServerFile.checkPDFExtension( content ))) {
			// The PDF itself is queued as well, next to its .xml companion.
			configMgr.getUDM().getDlQue().addFile( content );
		}
		
		// Since this plug-in can be used as a generic HTML / Content-viewer
		// let's also download any external file...
		String externalContent = frameConfig.stringForKey(FILE_URL);
		if(!externalContent.equals("")) {
			BI_LegalNoticeView.downloadExternalURL(externalContent, configMgr);
		}
	}
	
	
	/**
	 * Tests the text after the last dot. A name without a dot splits into a single part, so "png"
	 * alone returns false while "a.png" returns true. Matching is case-sensitive, so "A.PNG" is
	 * not treated as an image.
	 */
	private static boolean checkGraphicsExtension( String filename ) {
		String[] fileSplit = filename.split("\\.");
		String extension = fileSplit[(fileSplit.length-1)];	
		if( fileSplit.length > 1 ) {
			if( extension.equals( "jpg" ) || extension.equals( "png" ))
				return true;
		}

		return false;
	}
	
	/**
	 * Same last-dot rule as checkGraphicsExtension, applied to mp4 and avi.
	 */
	private static boolean checkVideoExtension( String filename ) {
		String[] fileSplit = filename.split("\\.");
		String extension = fileSplit[(fileSplit.length-1)];	
		if( fileSplit.length > 1 ) {
			if( extension.equals( "mp4" ) || extension.equals( "avi" ))
				return true;
		}

		return false;
	}
	
	
	/**
	 * Same last-dot rule; getContentFiles and createDocumentView use it to route PDFs.
	 */
	public static boolean checkPDFExtension( String filename ) {
		String[] fileSplit = filename.split("\\.");
		String extension = fileSplit[(fileSplit.length-1)];	
		if( fileSplit.length > 1 ) {
			if( extension.equals( "pdf" ))
				return true;
		}

		return false;
	}
	
	
	/**
	 * True for the large and extra-large screen size classes, because the masked size value is
	 * compared with SCREENLAYOUT_SIZE_LARGE.
	 */
	public static boolean isTablet( FragmentActivity activity ) {
        return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
	
	
	/**
	 * Returns the file's text, or null when the file is absent or reading fails;
	 * createDocumentView treats null as no SVG and falls through to its other views.
	 */
	public static String loadSVG( String filePath ) {
		String SVG = null;
		
		File svgFile = new File( filePath );
		if ( svgFile.exists() ) {
			try {
				FileInputStream fin = new FileInputStream(svgFile);
				SVG = convertStreamToString( fin );
				
				fin.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		
		return SVG;
	}
	
	
	/**
	 * Reads line by line, so every line, the last one included, ends in a single \n whatever the
	 * original line endings were. Closing the reader also closes the given stream. Bytes are
	 * decoded with the platform default charset.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    while ((line = reader.readLine()) != null) {
	      sb.append(line).append("\n");
	    }
	    reader.close();
	    return sb.toString();
	}	
	
	
	/**
	 * Maps a PDF name to its .xml companion by joining the parts before the last dot. For example,
	 * "docs/guide.pdf" splits into "docs/guide" and "pdf" and returns "docs/guide.xml". Other
	 * names, and a bare "pdf" with no dot, come back unchanged.
	 */
	public static String getSVGFile( String filename ) {
		String result = filename;
		String[] filenameArray = filename.split("\\.");
		String extension = filenameArray[(filenameArray.length-1)]; 	
		if(( extension.equals( "pdf" )) && ( filenameArray.length > 1 )) {
			result = "";
			for( int i = 0; i < filenameArray.length-1; i++ ) {
				result += filenameArray[i];
			}
			result += ".xml";
		}
		
		return result;
	}
	
	
	/**
	 * Builds the view for a local content file. The contained flag is true when the frame sits
	 * inside a container, and it decides whether a PDF opens at once or behind a button.
	 */
	public static View createDocumentView( FragmentActivity activity, String filename, boolean contained ) {
		FrameLayout resultView = new FrameLayout( activity );
		resultView.setId( AUL_PluginMgr.getInstance().getLayoutId() );
		
		// A colour of 0 means no background was configured, so opaque black is used instead.
		int colorInt = AUL_ConfigMgr.getInstance().getColourBackground();
		if( colorInt == 0 )				
			colorInt = 0xff000000;	
		resultView.setBackgroundColor( colorInt );	
		
		String svgFilename = getSVGFile( filename );
		String svg = null;
		String imageFile = null;
		String videoFile = null;
		
		// The extension checks run on the mapped name, so a PDF is tested as its .xml companion
		// and always reaches the SVG branch first.
		if( checkGraphicsExtension( svgFilename )) {
			//load as image
			imageFile = activity.getFilesDir() + "/" + svgFilename;
		} else if( checkVideoExtension( svgFilename )) {
			videoFile = activity.getFilesDir() + "/" + svgFilename;
		} else {
			// Any other name, including a PDF's .xml companion, is read from the app files
			// directory; the result is null when that file is not there.
			svg = loadSVG( activity.getFilesDir() + "/" + getSVGFile( filename ) );
		}
		
		// Order matters: stored SVG wins over the PDF branches, so a PDF whose companion has been
		// downloaded is drawn inline and is not fetched here.
		if( svg != null ) {
			displaySVG( activity, resultView, svg );
		} else if( videoFile != null ) {
			new AUL_VideoView( activity, resultView, videoFile, svgFilename );
		} else if(( checkPDFExtension( filename )) && ( !contained )) {
			downloadAndLaunchPDF( activity, resultView, filename, false );
		} else if(( checkPDFExtension( filename )) && ( contained )) {
			displayDlPDFButton( resultView, activity, filename, contained );
		} else {			
			// Anything that could not be loaded is shown as a missing image
			ImageViewTouch imageView = new ImageViewTouch( activity );
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
			// Inside a container the image view gets no background of its own, so the frame's
			// background behind it shows.
			if( !contained )
				imageView.setBackgroundColor(AUL_ConfigMgr.getInstance().getColourBackground());
			resultView.addView( imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ));
						
			// imageFile is set only by the graphics branch. Anything else reaching this point has
			// nothing loadable and shows the missing-resource drawable.
			if( imageFile != null ) {
				Bitmap bm = AUL_BitmapTools.getScaledBitmap( imageFile, 400, true );	
				
				imageView.setImageBitmap( bm );
				imageView.zoomTo( 1, 200 );
				imageView.invalidate();
			} else {
				imageView.setImageDrawable(activity.getResources().getDrawable( R.drawable.missingresource ));
				imageView.zoomTo( 1, 600 );
				imageView.invalidate();
			}
		}
		
		return resultView;	
	}
	
	
	/**
	 * Wraps the SVG markup in a minimal HTML body so the WebView renders it inline, with built-in
	 * pinch zoom enabled.
	 */
	private static void displaySVG( FragmentActivity activity, FrameLayout resultView, String svg ) {
		WebView wb = new WebView( activity );
		wb.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
		wb.setOnTouchListener( new AUL_AdminTouchListener( activity ));
		wb.setBackgroundColor( AUL_ConfigMgr.getInstance().getColourBackground() );
		resultView.addView(wb, new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ));			
		wb.getSettings().setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NORMAL );
		wb.getSettings().setBuiltInZoomControls(true);
	    wb.getSettings().setSupportZoom(true);  
	    wb.getSettings().setLoadWithOverviewMode(false); 
	    wb.getSettings().setUseWideViewPort(true);
		wb.setWebViewClient( new AUL_WebClient( activity, resultView ));
		wb.setPadding( 0, 0, 0, 0 );

		String html = "<html><head>";
		// Tablets start at scale 1; smaller screens start at 0.6 and may zoom out to 0.1 so the
		// whole drawing can be fitted.
		if( isTablet( activity ))
			html += "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1\">";
		else 
			html += "<meta name=\"viewport\" content=\"width=device-width,initial-scale=0.6,minimum-scale=0.1\">";
		html += "</head><body>" + svg + "</body></html>";		
		wb.loadDataWithBaseURL( null, html, "text/html", "UTF-8", null);		
	}
	
	
	
	/**
	 * Shows a centred "Open document" button over the default portrait background; the download or
	 * launch runs only when the button is tapped.
	 */
	private static void displayDlPDFButton( final FrameLayout resultView, final FragmentActivity activity, final String filename, final boolean contained ) {
		resultView.setBackgroundResource(R.drawable.default_portrait);
        resultView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Button openPDF = new Button( activity );
		openPDF.setBackgroundColor( Color.TRANSPARENT );
		// The text colour is the configured row text colour if one is set. Otherwise it is white
		// when the row colour is unset, since the fill then becomes black, and black over a
		// configured fill.
		int textColour = -1;
		if (AUL_ConfigMgr.getInstance().getColourTableRowText() != 0) 
			textColour = AUL_ConfigMgr.getInstance().getColourTableRowText();
		else if (AUL_ConfigMgr.getInstance().getColourTableRow() == 0) 
			textColour = 0xFFFFFFFF;
		else
			textColour = 0xFF000000;
		
		openPDF.setTextColor( textColour );
		openPDF.setText( " Open document " );
		
		int fillColour = AUL_ConfigMgr.getInstance().getColourTableRow();
		// An unset row colour (0) becomes opaque black.
		if (AUL_ConfigMgr.getInstance().getColourTableRow() == 0) 
			fillColour = Color.BLACK;
		
        // Eight radii, one x/y pair per corner, give 10-pixel rounded corners.
        float[] outside = new float[]{10,10,10,10,10,10,10,10}; 
        ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(outside, null, null));
        bg.getPaint().setColor(fillColour);
        
        // The gradient fades from translucent white at the top, through the fill colour, to
        // translucent black at the bottom.
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {
        	        Color.argb(100,255,255,255),
        	        fillColour,
        	        fillColour,
        	        Color.argb(100,0,0,0),
        });        
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setCornerRadius(10);
        
        LayerDrawable layer = new LayerDrawable(new Drawable[]{ bg, gradient });
        // Insetting the gradient layer by 3 pixels on every side leaves a 3-pixel rim of the solid
        // rounded shape visible as a border.
        layer.setLayerInset(1, 3, 3, 3, 3);
        // setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
        	openPDF.setBackground(layer);
        }else {
        	openPDF.setBackgroundDrawable(layer);
        }               
        
		openPDF.setOnClickListener( new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				downloadAndLaunchPDF( activity, resultView, filename, contained );
			}
		});		
		
		resultView.addView( openPDF, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)); 
	}
	
	
	/**
	 * Opens a PDF from Downloads/<domain>/<base name>, downloading it there first when it is
	 * missing. The local name drops any folders, so "docs/guide.pdf" is stored as "guide.pdf",
	 * while the request URL keeps the full path.
	 */
	public static void downloadAndLaunchPDF( final Activity activity, final FrameLayout resultView, final String filename, final boolean contained ) {
		File file = null;
		
		// file stays null unless external storage is both readable and writable, and a null file
		// forces the download path.
		if( AUL_UploadDownloadManager.isExternalStorageReadable() && AUL_UploadDownloadManager.isExternalStorageWritable()) {			
			//reduce filename to remove folder structure
			String formattedFilename = filename;
			if( formattedFilename.contains( "/" )) {
				formattedFilename = formattedFilename.substring( formattedFilename.lastIndexOf( "/" ) + 1 );
			}
			
			file = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ) + "/" + AUL_ConfigMgr.getInstance().getDomainName(), formattedFilename ); 			
		}
		
		boolean downloadFile = true;
		if(( file != null ) && ( file.exists() )) {
			launchPDF( activity, file );
			downloadFile = false;
			
			// Remove this screen shortly after the document has been opened
			if( !contained ) {
				// Outside a container the screen is popped from the back stack half a second after
				// the viewer starts. The wait runs on a plain thread and the pop is posted back to
				// the UI thread, because fragment transactions must run there.
				new Thread(new Runnable() {
		            public void run() {
		            	try {
							Thread.sleep(500);
							activity.runOnUiThread(new Runnable() 
			            	{
			                     public void run() 
			                     {  
			                    	try {
			                    		// backPressed is reported only when a back-stack entry was
			                    		// actually popped.
			                    		if( AUL_PluginMgr.getInstance().getFragMgr().popBackStackImmediate() ) AUL_PluginMgr.getInstance().backPressed( activity );
			                    	} catch( IllegalStateException e ) {/* Do nothing... I'm okay with being unable to remove this screen */}  
			                     }
			            	});
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
		            }
		          }).start();
			}
		}
		
		// Reached when no local copy was found or storage was unavailable.
		if( downloadFile ) {
		    // check that we've got a log-in for this account on this device
			if(( AUL_ConfigMgr.getInstance().getUDM().getUsername() != null ) && ( AUL_ConfigMgr.getInstance().getUDM().getPassword() != null )) {
				Toast.makeText( activity, "Downloading document.\nPlease wait...", Toast.LENGTH_SHORT ).show();
				// The spinner stays centred over the view until a contained launch succeeds or the
				// missing-resource image replaces it.
				final ProgressBar spinner = new ProgressBar( activity, null, android.R.attr.progressBarStyle );
				FrameLayout.LayoutParams layParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				resultView.addView( spinner, layParam );
		        
				AsyncHttpClient client = new AsyncHttpClient();
				client.setBasicAuth( AUL_ConfigMgr.getInstance().getUDM().getUsername(), AUL_ConfigMgr.getInstance().getUDM().getPassword() );
				String url = "https://"+AUL_ConfigMgr.getInstance().getDomainName()+"/app/content/" + filename;
		        
				// Only accept pdf responses
				final String[ ] mimeType = new String[1];
				mimeType[0] = "application/pdf";
		        
				client.get( url, new BinaryHttpResponseHandler( mimeType ) {
		        	
		         @Override
		         public void onSuccess(int statusCode, Header[] headers, byte[] binaryData)
		         {
		        	// If storage has become unavailable since the request started, nothing is
		        	// written, and the launch attempt below reports the problem.
		        	if( AUL_UploadDownloadManager.isExternalStorageReadable() && AUL_UploadDownloadManager.isExternalStorageWritable()) {
		    			//Ensure directory exists in public directory...
		        		File dir = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ) + "/" + AUL_ConfigMgr.getInstance().getDomainName() );
		        		if( !dir.exists() ) {
		        			dir.mkdir();
		        		}
		        		
			        	//reduce filename to remove folder structure
			        	String formattedFilename = filename;
			        	if( formattedFilename.contains( "/" )) {
			        		formattedFilename = formattedFilename.substring( formattedFilename.lastIndexOf( "/" ) + 1 );
			        	}
			        	
		    			File file = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ) + "/" + AUL_ConfigMgr.getInstance().getDomainName(), formattedFilename );
				        FileOutputStream fos = null;
				        try {
				            fos = new FileOutputStream(file);
				            fos.write(binaryData);
				        } catch (FileNotFoundException e) {
				        	AUL_Log.e( "pdfFileHttpResponseHandler", "File " + filename + " not found...", e );
			            } catch (IOException e) {
			            	AUL_Log.e( "pdfFileHttpResponseHandler", "Could not write or close file " + filename, e );
			            	// A partial file is deleted on a write error so that later exists()
			            	// checks do not mistake it for a complete download.
			            	file.delete();
			            }
		
			            try { 
			            	fos.close();
			            } catch(Exception e) { 
			            	AUL_Log.v("pdfFileHttpResponseHandler", "Cannot close FileInputStream.", e); 
			            }
		        	}
		    		
		    		// Whether or not the write succeeded, the launch attempt looks for the file on
		    		// disk.
		    		tryToRetrievePDFAndLaunch();
		         }
		         
		         @Override
		         public void onFailure( int statusCode, Header[] headers, byte[] binaryData, Throwable error ) {
		        	 // A copy stored earlier can still be opened after a failed request, because
		        	 // the launch attempt only checks the disk.
		        	 tryToRetrievePDFAndLaunch();
		         }
		         
		         // failed stays true unless the file exists and a viewer accepts it. On success, a
		         // contained view drops its spinner and an uncontained screen pops itself off the
		         // back stack. Any other outcome replaces the spinner with the missing-resource
		         // image.
		         private void tryToRetrievePDFAndLaunch() {		        	
		        	boolean failed = true;
		         	if( AUL_UploadDownloadManager.isExternalStorageReadable() && AUL_UploadDownloadManager.isExternalStorageWritable()) {			
						//reduce filename to remove folder structure
						String formattedFilename = filename;
						if( formattedFilename.contains( "/" )) {
							formattedFilename = formattedFilename.substring( formattedFilename.lastIndexOf( "/" ) + 1 );
						}
						
						File file = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ) + "/" + AUL_ConfigMgr.getInstance().getDomainName(), formattedFilename ); 
						
						if( file.exists() ) {
							failed = launchPDF( activity, file );
							if(!failed) {
								if( contained ) { 
									resultView.removeView( spinner );
								} else {
									try {
										if( AUL_PluginMgr.getInstance().getFragMgr().popBackStackImmediate() ) AUL_PluginMgr.getInstance().backPressed( activity );
									} catch( IllegalStateException e ) {/* Do nothing... I'm okay with being unable to remove this screen */}
								}
							}
						}
		         	} else {
		         		Toast.makeText( activity, "No external storage available.", Toast.LENGTH_SHORT ).show();
		         	}
		         	
		         	if( failed ) {
		         		resultView.removeView( spinner );
		         		
		         		ImageViewTouch imageView = new ImageViewTouch( activity );
		         		imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
		         		imageView.setBackgroundColor(AUL_ConfigMgr.getInstance().getColourBackground());
		         		resultView.addView( imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ));
		         					         		
		         		imageView.setImageDrawable(activity.getResources().getDrawable( R.drawable.missingresource ));
		         		imageView.zoomTo( 1, 200 );
		         		imageView.invalidate();
		         	}
		         } 
		     });
			} else {
		    	//no connection...
		    	AUL_AlertDialogBuilder.createNoConnectionAlertDialogWithoutQuitting( activity, !contained ); 
		    }
		}
	}
	
	
	public static boolean launchPDF( Activity activity, File file ) {
		boolean failed = false;
		Intent i;
		i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile( file );
		i.setDataAndType(uri, "application/pdf");
		try {
			activity.startActivity(i);

			Toast.makeText( activity, "Opening document...", Toast.LENGTH_SHORT ).show();
			
		} catch( ActivityNotFoundException e ) {
			Toast.makeText( activity, "No application found to open document (PDF).", Toast.LENGTH_SHORT ).show();
			failed = true;
		}
		
		return failed;
	}
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		currentActivity = getActivity();
	}
	
	
	/**
	 * The activity is read again here because a fragment's view can be recreated without a new
	 * onCreate call.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		currentActivity = getActivity();
		View view = createView( currentActivity );
		super.setupFrameUi();
		return view;
	}
	
	
	/**
	 * Lays out footer, body and header in a RelativeLayout that fills the parent, with the body
	 * anchored above the footer when there is one.
	 */
	public View createView( FragmentActivity activity ) {
		RelativeLayout frameLayout = new RelativeLayout(activity);
	
		// An empty click listener makes the layout clickable, so taps on its empty areas are
		// consumed here.
		frameLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) { }
		});
		frameLayout.setOnTouchListener( new AUL_AdminTouchListener( currentActivity ));
	
		int colorInt = AUL_ConfigMgr.getInstance().getColourBackground();	
		if( colorInt == 0 )				
			colorInt = 0xff000000;			
		frameLayout.setBackgroundColor(colorInt);	
		frameLayout.setId( AUL_PluginMgr.getInstance().getLayoutId() );
	
		frameLayout.setLayoutParams( new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ));
	
		// The footer is added first because the body needs its id to anchor above it; -1 means no
		// footer was added.
		int footerId = addFooter( activity, frameLayout );
		
		if( fURL == null || fURL.length() <= 0)
			fURL = this.getConfig().stringForKey(FILE_URL);
		
		// Body shows the external URL if one is set, otherwise the content file
		final View contentViewLayout;
		if(fURL != null && fURL.length() > 0) {
			contentViewLayout = createExternalDocumentView(activity, fURL);
		} else {
			// Being placed in a container decides how a PDF is handled: it gets a button instead
			// of an immediate launch, and the screen is not popped afterwards.
			boolean contained = false;
			if( getContainer() != null )
				contained = true;		
			contentViewLayout = createDocumentView( activity, this.getConfig().stringForKey( CONTENT_FILE ), contained );			
		}
			
		//adjust positioning of layout within container		
		RelativeLayout.LayoutParams contentViewsLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if( footerId != -1 )
			contentViewsLayoutParam.addRule( RelativeLayout.ABOVE, footerId );	
		contentViewLayout.setLayoutParams(contentViewsLayoutParam);		
		frameLayout.addView(contentViewLayout);
		
		// The header is added last, so it is drawn above the body.
		addHeader( activity, frameLayout );				
		
		return frameLayout;
	}
	

	/**
	 * Shows an external page in a WebView. It prefers a copy stored in the files directory under
	 * the name BI_LegalNoticeView.formatExternalUrl gives for the URL, and loads the remote URL
	 * only when that copy is missing.
	 */
	private View createExternalDocumentView( FragmentActivity activity, String externalUrl ) {
		FrameLayout resultParent = new FrameLayout(activity);
		resultParent.setId( AUL_PluginMgr.getInstance().getLayoutId() );
		
		int colorInt = AUL_ConfigMgr.getInstance().getColourBackground();
		if(colorInt == 0)
			colorInt = 0xff000000;
		resultParent.setBackgroundColor(colorInt);	
		
		WebView wb = new WebView(activity);
		wb.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
		wb.setBackgroundColor(AUL_ConfigMgr.getInstance().getColourBackground());
		resultParent.addView(wb, new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ));			
		wb.getSettings().setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NORMAL );
		wb.getSettings().setBuiltInZoomControls(true);
		wb.getSettings().setSupportZoom(true);  
		wb.getSettings().setLoadWithOverviewMode(false); 
		wb.getSettings().setUseWideViewPort(true);
		wb.setWebViewClient( new AUL_WebClient(activity,resultParent));
		wb.setPadding( 0, 0, 0, 0 );
		
		File file = new File(activity.getFilesDir() + "/" +  BI_LegalNoticeView.formatExternalUrl(externalUrl));
		if( file.exists())
			wb.loadUrl(Uri.fromFile(file).toString());
		else
			wb.loadUrl(externalUrl);
		
		return resultParent;
	}


	@Override
	public boolean canHostBrandingBanner() {
		return true;
	}
	
}
