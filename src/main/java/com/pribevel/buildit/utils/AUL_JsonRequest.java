package com.pribevel.buildit.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking JSON POST; call it off the UI thread.
 */
public class AUL_JsonRequest {

	/**
	 * Posts postData as application/json to url and returns the parsed reply. A failed request
	 * (I/O error or a non-2xx status) is thrown as a JSONException, the only failure callers catch.
	 */
	public static JSONObject sendJSONRequest(URL url, String postData) throws JSONException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

			OutputStream out = connection.getOutputStream();
			out.write(postData.getBytes("UTF-8"));
			out.close();

			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				throw new JSONException("Request to " + url + " failed with HTTP status " + status);
			}

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				reply.write(buffer, 0, read);
			}
			in.close();

			return new JSONObject(reply.toString("UTF-8"));
		} catch (IOException e) {
			AUL_Log.e("AUL_JsonRequest", "Request to " + url + " failed", e);
			throw new JSONException("Request to " + url + " failed", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
