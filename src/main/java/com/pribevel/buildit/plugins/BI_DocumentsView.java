/*
 * Builds a plugin screen for the single document named in the config's "docs" array. With no file
 * name it shows a zoomable placeholder image. Otherwise it shows a toolbar row with the document's
 * name above a document view from BI_LoadContentServerFile, and adds Email and Print buttons when
 * external storage is readable and writable. getContentFiles queues the document and any SVG file
 * for download. createView starts downloadAndStorePDFUri, which sets the shared attachmentUri
 * either at once from a copy under the public Downloads folder or later from an authenticated
 * HTTPS download; both buttons read that field at click time and show a toast while it is still
 * null.
 */
package com.pribevel.buildit.plugins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUL_ConfigArray;
import com.pribevel.buildit.core.startup.AUL_UploadDownloadManager;
import com.pribevel.buildit.utils.AUL_AlertDialogBuilder;
import com.pribevel.buildit.utils.AUL_Log;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import google.com.android.cloudprint.PrintDialogActivity;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

public class BI_DocumentsView extends AUL_Plugin{
	private static final String SCREEN_TYPE = "docs";
	private AUL_PluginMgr pluginMgr;
	private static final String KEY_DOCUMENTS_COLOUR = "docsColour";
	private static final String KEY_DOCUMENTS_LIST_DOCUMENT_FILE_NAME = "fn";
	private static final String KEY_DOCUMENTS_LIST_ALIAS = "docsAl";
	private static final String KEY_DOCUMENTS_LIST_DOCUMENT_DESCRIPTION = "desc";

	private FragmentActivity currentActivity;
	private Uri attachmentUri;

	/**
	 * Queues on the upload/download manager's download queue the file named by the first "docs"
	 * entry, if non-empty, and then whatever non-empty name BI_LoadContentServerFile.getSVGFile
	 * returns for that same name.
	 */
	public static void getContentFiles(AUL_Config onion, AUL_ConfigMgr configMgr) {
		String tmpDoc = docStringForKey(onion, KEY_DOCUMENTS_LIST_DOCUMENT_FILE_NAME);
		if (!tmpDoc.equals("")){
			configMgr.getUDM().getDlQue().addFile(tmpDoc);
		}

		String svgFile = BI_LoadContentServerFile.getSVGFile(tmpDoc);
		if (!svgFile.equals("")){
			configMgr.getUDM().getDlQue().addFile(svgFile);
		}
	}

	/**
	 * Returns the value for key from the first entry of the config's "docs" array, or "" when the
	 * array is absent; only index 0 is ever read.
	 */
	public static String docStringForKey(AUL_Config config, String key){
		String retString = "";
		AUL_ConfigArray documentsArray = config.arrayForKey("docs");
		if(documentsArray != null){
			AUL_Config document = documentsArray.getConfigAtIndex(0);
			retString = document.stringForKey(key);
		}
		return retString;
	}

	static public String getScreenType(){
		return SCREEN_TYPE;
	}

	@Override
	public View createView(FragmentActivity activity) {

		// Kept final so the click listeners below can capture it.
		final Activity hostActivity = activity;
		String documentFileName = docStringForKey(getConfig(), KEY_DOCUMENTS_LIST_DOCUMENT_FILE_NAME);

		LinearLayout fragmentLinearLayout;

		//No Documents
		if ("".equals(documentFileName)){
			// An empty file name, including the "" returned when the config has no "docs" array,
			// selects this placeholder branch.
			fragmentLinearLayout = new LinearLayout(activity);
			fragmentLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			ImageViewTouch noDocumentsImageViewTouch = new ImageViewTouch(hostActivity);
			noDocumentsImageViewTouch.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			noDocumentsImageViewTouch.setBackgroundColor(AUL_ConfigMgr.getInstance().getColourBackground());

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 			//width
					ViewGroup.LayoutParams.MATCH_PARENT); 			//height

			fragmentLinearLayout.addView(noDocumentsImageViewTouch, params);
			noDocumentsImageViewTouch.setImageDrawable(hostActivity.getResources().getDrawable(R.drawable.missingresource));
			// Shows the missingresource image at scale 1.0, animated by ImageViewTouch over 200
			// ms.
			noDocumentsImageViewTouch.zoomTo(1.0f, 200.0f);
			noDocumentsImageViewTouch.invalidate();
		}
		//Documents
		else{
			// The full config value, path included, is kept for the download URL and the print job
			// title, while documentFileName is cut down to its last segment.
			final String tmpDocumentFileName = documentFileName;

			//remove path from the file name if present
			if(documentFileName.contains("/")){
				// For "manuals/guide.pdf" the last "/" is at index 7, leaving "guide.pdf"; this
				// short name is the local file name under Downloads.
				int index = documentFileName.lastIndexOf("/");
				documentFileName = documentFileName.substring(index + 1);
			}

			fragmentLinearLayout = new LinearLayout(activity);
			fragmentLinearLayout.setOrientation(LinearLayout.VERTICAL);
			fragmentLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			LinearLayout documentsLayout = new LinearLayout(activity);
			documentsLayout.setPadding(0, 20, 0, 20);
			documentsLayout.setGravity(Gravity.NO_GRAVITY);
			documentsLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			// Color.argb(0,0,0,0) is 0, so a toolbar colour of 0 falls back to a black bar.
			if(AUL_ConfigMgr.getInstance().getColourToolBar() == Color.argb(0,0,0,0))
				documentsLayout.setBackgroundColor(Color.BLACK);
			else
				documentsLayout.setBackgroundColor(AUL_ConfigMgr.getInstance().getColourToolBar());

			int fillColour = AUL_ConfigMgr.getInstance().getColourToolBarButton();
			// The button fill colour falls back to black when it is 0.
			if(fillColour==0) fillColour = Color.BLACK;

			int textColour = 0;
			// White text is chosen only when both the toolbar and button colours are 0, which
			// matches the black bar and black fill from the fallbacks above; otherwise the
			// configured toolbar text colour is used as is.
			if(AUL_ConfigMgr.getInstance().getColourToolBar() == Color.argb(0,0,0,0) && AUL_ConfigMgr.getInstance().getColourToolBarButton() == Color.argb(0,0,0,0)){
				textColour = Color.WHITE;
			}
			else{
				textColour = AUL_ConfigMgr.getInstance().getColourToolBarText();
			}

			float outerR = 10;
			float innerR = 10;
			// Eight radii, an x and a y value for each of the four corners, all 10 px.
			float[] outerRadii = {outerR, outerR, outerR, outerR, outerR, outerR, outerR, outerR};

			//Document Name
			Button documentNameButton = new Button(activity);
			// The name button acts only as a label: it is not clickable, has fixed light grey
			// text, and its transparent colour is replaced by the layered background below.
			documentNameButton.setClickable(false);
			documentNameButton.setBackgroundColor(Color.TRANSPARENT);
			documentNameButton.setTextColor(0xffcccccc);

			String documentName = docStringForKey(getConfig(), KEY_DOCUMENTS_LIST_DOCUMENT_DESCRIPTION);
			// Without a description the short file name is shown; in either case only the text
			// after the last "/" remains.
			if ("".equals(documentName)){
				documentName = documentFileName;
			}
			if(documentName.contains("/")){
				int index = documentName.lastIndexOf("/");
				documentName = documentName.substring(index + 1);
			}

			documentNameButton.setText(" " + documentName+ " ");
			// Caps the label at two thirds of the width from the config manager, e.g. 1080 gives
			// 720, on one line ellipsized at the end.
			int maxWidth = (int)(AUL_ConfigMgr.getInstance().getWidth(activity)/1.5);
			documentNameButton.setMaxWidth(maxWidth);
			documentNameButton.setMaxLines(1);
			documentNameButton.setEllipsize(TextUtils.TruncateAt.END);

			// Bottom layer: a rounded rectangle filled with the button colour.
			ShapeDrawable DNsds = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
			DNsds.getPaint().setColor(fillColour);
		    // Top layer: a vertical gradient from translucent white through the fill colour to
		    // translucent black, with matching 10 px corners.
		    GradientDrawable DNgd = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM,
					new int[]{
						Color.argb(100, 255,255,255),
						fillColour,
						fillColour,
						Color.argb(100, 0,0,0)
					});
		    DNgd.setShape(GradientDrawable.RECTANGLE);
		    DNgd.setCornerRadius(innerR);

			Drawable[] layers = new Drawable[2];
			layers[0] = DNsds;
			layers[1] = DNgd;

			LayerDrawable DNlayerDrawable = new LayerDrawable(layers);
			// Insetting the gradient 3 px on every side leaves a 3 px rim of the solid rounded
			// fill around it, e.g. a 200x60 button gets a 194x54 gradient.
			DNlayerDrawable.setLayerInset(1, 3, 3, 3, 3);
			// setBackground exists from API 16; older releases need setBackgroundDrawable.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				documentNameButton.setBackground(DNlayerDrawable);
			}
			else{
				documentNameButton.setBackgroundDrawable(DNlayerDrawable);
			}


			documentsLayout.addView(documentNameButton);

			// The download and the Email and Print buttons are created only when external storage
			// is both readable and writable, since the PDF copy lives in the public Downloads
			// folder; otherwise only the name label appears.
			if(AUL_UploadDownloadManager.isExternalStorageReadable() && AUL_UploadDownloadManager.isExternalStorageWritable()){
				// Passes the short name for the local file and the full name for the server path;
				// attachmentUri is set to null there and filled in either before it returns or
				// when the download completes.
				downloadAndStorePDFUri(documentFileName, activity, tmpDocumentFileName);

				//Email DocumentButton
				Button emailDocumentButton = new Button(activity);
				emailDocumentButton.setBackgroundColor(Color.TRANSPARENT);
				emailDocumentButton.setTextColor(textColour);
				emailDocumentButton.setText(" Email ");

				// Same layered background as the name label, built from separate drawable objects
				// for this button.
				ShapeDrawable EDsds = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
				EDsds.getPaint().setColor(fillColour);
			    GradientDrawable EDgd = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM,
						new int[]{
							Color.argb(100, 255,255,255),
							fillColour,
							fillColour,
							Color.argb(100, 0,0,0)
						});
			    EDgd.setShape(GradientDrawable.RECTANGLE);
			    EDgd.setCornerRadius(innerR);

				Drawable[] ELayers = new Drawable[2];
				ELayers[0] = EDsds;
				ELayers[1] = EDgd;

				LayerDrawable ELayerDrawable = new LayerDrawable(ELayers);
				ELayerDrawable.setLayerInset(1, 3, 3, 3, 3);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					emailDocumentButton.setBackground(ELayerDrawable);
				}
				else{
					emailDocumentButton.setBackgroundDrawable(ELayerDrawable);
				}

				emailDocumentButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// attachmentUri is read at click time, so a download that finishes after
						// the view is built is picked up without rebuilding anything.
						if (attachmentUri != null){
							BI_SendEmailButton.onDocumentEmailButtonClick(hostActivity, attachmentUri);
						} else {
							Toast.makeText(hostActivity, "The document is not loaded yet.", Toast.LENGTH_SHORT).show();
						}
					}
				});
				documentsLayout.addView(emailDocumentButton);

				//Print DocumentButton
				Button printDocumentButton = new Button(activity);
				printDocumentButton.setBackgroundColor(Color.TRANSPARENT);
				printDocumentButton.setTextColor(textColour);
				printDocumentButton.setText(" Print ");

				ShapeDrawable PDsds = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
				PDsds.getPaint().setColor(fillColour);
			    GradientDrawable PDgd = new GradientDrawable(
						GradientDrawable.Orientation.TOP_BOTTOM,
						new int[]{
							Color.argb(100, 255,255,255),
							fillColour,
							fillColour,
							Color.argb(100, 0,0,0)
						});
			    PDgd.setShape(GradientDrawable.RECTANGLE);
			    PDgd.setCornerRadius(innerR);

				Drawable[] PLayers = new Drawable[2];
				PLayers[0] = PDsds;
				PLayers[1] = PDgd;

				LayerDrawable PlayerDrawable = new LayerDrawable(PLayers);
				PlayerDrawable.setLayerInset(1, 3, 3, 3, 3);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					printDocumentButton.setBackground(PlayerDrawable);
				}
				else{
					printDocumentButton.setBackgroundDrawable(PlayerDrawable);
				}

				printDocumentButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (attachmentUri != null) {
							// Hands the local PDF URI to PrintDialogActivity with the PDF MIME
							// type; the job title is the full config value, including any path.
							Intent intent = new Intent(hostActivity, PrintDialogActivity.class);

							// A URI pointed to a local file
							intent.setDataAndType(attachmentUri, "application/pdf");

							// Set job title, which appears on print queue/notifications
							intent.putExtra("title", tmpDocumentFileName);

							// Show the dialog
							startActivity(intent);

						} else {
							Toast.makeText(hostActivity, "The document is not loaded yet.", Toast.LENGTH_SHORT).show();
						}
					}
				});
				documentsLayout.addView(printDocumentButton);

			}

			// The toolbar row sits above the document view in the vertical layout.
			fragmentLinearLayout.addView(documentsLayout);

			// The document view receives the unshortened config value, path included, unlike the
			// local file lookup.
			View documentView = BI_LoadContentServerFile.createDocumentView(activity, docStringForKey(getConfig(), KEY_DOCUMENTS_LIST_DOCUMENT_FILE_NAME), true);
			fragmentLinearLayout.addView(documentView);

		}
		return fragmentLinearLayout;
	}

	/**
	 * Resolves attachmentUri for the short name documentName under Downloads/<domain name>. A copy
	 * already there is used immediately with no network access. Otherwise, if both username and
	 * password are non-null, the full tmpDocumentFileName is fetched with HTTP basic auth over
	 * HTTPS from the /app/content/ path on the configured domain; e.g. "manuals/guide.pdf" is
	 * requested under that path and saved as guide.pdf. With either credential null, a
	 * no-connection alert dialog is shown and attachmentUri stays null.
	 */
	private void downloadAndStorePDFUri(String documentName, final Activity activity, final String tmpDocumentFileName){
		// Clearing the field first means both buttons report "not loaded" until one of the paths
		// below sets it.
		attachmentUri = null;
		final String pdfFileName = documentName;

		// Get the file in the user's public downloads directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + AUL_ConfigMgr.getInstance().getDomainName(), documentName);

        if(file != null && file.exists()){
        	attachmentUri = Uri.fromFile(file);
        }
        else if(AUL_ConfigMgr.getInstance().getUDM().getUsername() != null && AUL_ConfigMgr.getInstance().getUDM().getPassword() != null){
        	AsyncHttpClient pdfFileAsyncClient = new AsyncHttpClient();
        	pdfFileAsyncClient.setBasicAuth(AUL_ConfigMgr.getInstance().getUDM().getUsername(), AUL_ConfigMgr.getInstance().getUDM().getPassword());
        	String fileUrl = "https://" + AUL_ConfigMgr.getInstance().getDomainName() + "/app/content/" + tmpDocumentFileName;

        	// Accepts only responses whose content type is application/pdf; loopj's binary handler
        	// sends other types to onFailure.
        	BinaryHttpResponseHandler pdfFileHttpResponseHandler = new BinaryHttpResponseHandler(new String[]{"application/pdf"}) {

			   @Override
			   public void onSuccess(int statusCode, Header[] headers, byte[] binaryData){
					// Storage state is checked again because it can change between request and
					// response; when it is unavailable nothing is written, but the lookup below
					// still runs.
					if(AUL_UploadDownloadManager.isExternalStorageReadable() && AUL_UploadDownloadManager.isExternalStorageWritable()){
						// Get the directory for the user's public directory.
			            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + AUL_ConfigMgr.getInstance().getDomainName());

			            // mkdir creates only the domain folder, so the public Downloads folder
			            // itself has to exist for the write to succeed.
			            if (!file.exists()) {
			                file.mkdir();
			            }

			            File outFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + AUL_ConfigMgr.getInstance().getDomainName(), pdfFileName);

			            FileOutputStream outputStream = null;

			            try {
			                outputStream = new FileOutputStream(outFile);
			                outputStream.write(binaryData);

			            } catch (FileNotFoundException e) {
			                AUL_Log.e("pdfFileHttpResponseHandler", "File " + pdfFileName + " not found...", e);
			            } catch (IOException e) {
			                AUL_Log.e("pdfFileHttpResponseHandler", "Could not write or close file " + pdfFileName, e);
			                // A failed write deletes the partial file so the later exists() check
			                // cannot pick up a truncated PDF.
			                outFile.delete();
			            }

			            // Closing comes after both catch blocks, so the stream is released whether
			            // or not the write threw; a failure to close is only logged at verbose
			            // level.
			            try {
			                if (outputStream != null) {
			                    outputStream.close();
			                }
			            } catch (IOException e) {
			                AUL_Log.v("pdfFileHttpResponseHandler", "Cannot close FileInputStream.", e);
			            }

					}
					// Sets attachmentUri only if the file is now on disk, so a failed write leaves
					// it null.
					tryToRetrievePDFAndLaunch();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error){
					Toast.makeText(activity, "The document could not be loaded.", Toast.LENGTH_SHORT).show();
					// After a failed request the local path is still checked, and attachmentUri is
					// set if a file exists there.
					tryToRetrievePDFAndLaunch();
				}

				// Rebuilds the same Downloads/<domain>/<name> path the write used, stripping any
				// path prefix; with the short name that createView passes in, the strip changes
				// nothing.
				private void tryToRetrievePDFAndLaunch(){
					String tmpPdfFileName = pdfFileName;

					//remove path from the file name if present
					if(pdfFileName.contains("/")){
						int index = pdfFileName.lastIndexOf("/");
						tmpPdfFileName = pdfFileName.substring(index + 1);
					}

					File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + AUL_ConfigMgr.getInstance().getDomainName(), tmpPdfFileName);

			        if(file.exists()){
			        	attachmentUri = Uri.fromFile(file);
			        }
				}

			};
			pdfFileAsyncClient.get(fileUrl, pdfFileHttpResponseHandler);
        } else{
			// Reached when either the username or the password is null.
			AUL_AlertDialogBuilder.createNoConnectionAlertDialogWithoutQuitting(activity, false);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // currentActivity is captured here, while the view itself is built from getActivity() in
        // onCreateView.
        currentActivity = getActivity();
		pluginMgr = AUL_PluginMgr.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Create the view
		View view = createView(getActivity());
		// The base class frame setup runs after the content view has been built.
		super.setupFrameUi();

		return view;
	}

	@Override
	public boolean canHostBrandingBanner() {
		return true;
	}

}
