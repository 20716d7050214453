/*
 * Posts one form field to a URL on a background thread and hands the response body, or a fixed
 * error text, to a listener on the UI thread. execute must receive the URL and then the message
 * text; doInBackground checks connectivity, posts the text as the field named message, and returns
 * the body only on HTTP 200. onPostExecute passes whatever string came back to the listener, so
 * error texts arrive through the same callback as real responses.
 */
package com.pribevel.buildit.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/*
	USAGE:
	
	AUL_HttpRequest httpReq = new AUL_HttpRequest(this, new AUL_HttpRequest.onRequestCompleteListener() {
		@Override
		public void callback(String result) {
			System.out.println(result);
		}
	});
	
	String[] req = {url, "message"};
	httpReq.execute(req);
 */

public class AUL_HttpRequest extends AsyncTask<String, String, String> {
	/**
	 * Returned in place of a response body, so listeners receive these as ordinary result strings.
	 */
	private static final String HTTP_REQUEST_NO_CONNECTION = "No network connection detected.";
	private static final String HTTP_REQUEST_FAILURE = "An issue has occurred while attempting to complete this task. Please try again.";

	// ----------------------VARS---------------------------
	Context context;
	AUL_HttpRequest.onRequestCompleteListener requestCompletedListener;

	public interface onRequestCompleteListener {
		public abstract void callback(String result);
	}

	public AUL_HttpRequest(Context context, AUL_HttpRequest.onRequestCompleteListener callback) {
		this.requestCompletedListener = callback;
		this.context = context;
	}


	@Override
	protected String doInBackground(String... uri) {

		String result = "";

		if(!checkNetworkConnection(context)) {
			result = HTTP_REQUEST_NO_CONNECTION;
		} else {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			// Preset to the failure text, so an exception below or a non-200 status leaves this as
			// the result.
			result = HTTP_REQUEST_FAILURE;

			// Add your data
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// Only uri[1] is sent; uri[0] is the target, and any further arguments are
				// ignored.
				nameValuePairs.add(new BasicNameValuePair("message", uri[1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					result = out.toString();
				} else{
					//Closes the connection.
					response.getEntity().getContent().close();
					// Throwing here sends non-200 responses to the IOException handler, which
					// keeps the preset failure text.
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				// Releases the client's connections, also after a failed request.
				httpclient.getConnectionManager().shutdown();
			}


		}

		return result;
	}



	/**
	 * True when either Wi-Fi or mobile data is connected or connecting; any other network type
	 * counts as no connection.
	 */
	private static boolean checkNetworkConnection(Context context) {

		ConnectivityManager connMgr = (ConnectivityManager)

				context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// a device may lack one of the network types, in which case its info is null
		if ((wifi != null && wifi.isConnectedOrConnecting ()) || (mobile != null && mobile.isConnectedOrConnecting ())) {

			return true;

		} else {

			return false;
		}
	}




	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The listener may be null, in which case the result is dropped.
		if(requestCompletedListener!=null) {
			requestCompletedListener.callback(result);
		}
	}

}
