/*
 * Shows the legal notice page by pointing the inherited content-file loader at one fixed URL.
 * getContentFiles starts an AsyncHttpClient download of that URL, unless a file with the flattened
 * URL name already exists in the config manager's files directory. The response handler writes the
 * bytes to a private app file of that name, and createView sets fURL to the same URL before the
 * superclass builds the view.
 */
package com.pribevel.buildit.plugins;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.utils.AUL_Log;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

/*
 * This is the screen used to display the legal notice page across a frame
 */
public class BI_LegalNoticeView extends BI_LoadContentServerFile {


	private static final String SCREEN_TYPE = "BILglNot";
	private static final String URL_LEGAL_NOTICE_ANDROID="http://docs.example/legal/android.html";
	
	public static void getContentFiles(AUL_Config onion, AUL_ConfigMgr configMgr) {
		downloadExternalURL(URL_LEGAL_NOTICE_ANDROID,configMgr);
	}


	/**
	 * Saves a downloaded response body under formatExternalUrl(url) in private app storage.
	 */
	static class ExternalFileHttpResponseHandler extends BinaryHttpResponseHandler {
		String url;
		Context context;

		public ExternalFileHttpResponseHandler(Context context, String url) {
			this.url = url;
			this.context = context;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

			// Opening, writing and closing each have their own catch and log. A failed open skips
			// the write and the close.
			FileOutputStream fos = null;
			try {
				fos = context.openFileOutput(formatExternalUrl(url), Context.MODE_PRIVATE);
			} 
			catch (FileNotFoundException e) {
				AUL_Log.e(ExternalFileHttpResponseHandler.class.getSimpleName(), "Could not open file", e);
			}

			if (fos != null) {

				try {
					fos.write(binaryData);
				} 
				catch (IOException e) {
					AUL_Log.e(ExternalFileHttpResponseHandler.class.getSimpleName(), "Could not write file", e);
					// A partial file would never be fetched again.
					context.deleteFile(formatExternalUrl(url));
				}

				try {
					fos.close();
				} 
				catch (IOException e) {
					AUL_Log.e(ExternalFileHttpResponseHandler.class.getSimpleName(), "Could not close file streamer", e);
				}
			}


			AUL_Log.d("udm", "File saved successfully: " + formatExternalUrl(url));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
			AUL_Log.e(ExternalFileHttpResponseHandler.class.getSimpleName(), "Download of external document " + url + "failed");
		}
	}

	
	/**
	 * Downloads only when no file of the flattened name exists, so a copy that is already saved is
	 * never refreshed.
	 */
	public static void downloadExternalURL(String url,AUL_ConfigMgr configMgr) {
		File externalURLFile = new File(configMgr.getFilesDir() + "/" + BI_LegalNoticeView.formatExternalUrl(url));

		if (!externalURLFile.exists()) {
			AsyncHttpClient client = new AsyncHttpClient();
			
			client.get(url,
					new ExternalFileHttpResponseHandler(configMgr.getApplicationContext(), url));
		}
	}
	
	public static String formatExternalUrl(String url) {
		return url.replaceAll("/", "_").replaceAll(":", "_");
	}
	

	public static String getScreenType() {
		return SCREEN_TYPE;
	}
	

	@Override
	public View createView(FragmentActivity currentActivity) {
		// fURL is assigned before delegating, so the superclass's createView runs with the legal
		// notice address in place.
		fURL = URL_LEGAL_NOTICE_ANDROID;
		return super.createView(currentActivity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View inflatedView = createView(getActivity());
			
		super.setupFrameUi();

		return inflatedView;
	}	

	/**
	 * Determine if we can host a banner
	 * 
	 * @return true
	 */
	@Override
	public boolean canHostBrandingBanner() {
		return true;
	}
}
