package com.pribevel.buildit.core.startup;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.utils.AUL_Log;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.auth.UsernamePasswordCredentials;

/**
 * Talks to the app's content server: app info without credentials, config.json, content files
 * and stock icons with Basic auth. Content files land in the files directory under their own
 * name, and the server's Last-Modified date of each is stored so that only changed files are
 * downloaded again.
 */
public class AUL_UploadDownloadManager {

	private static final String CONTENT_PATH = "/app/content/";
	private static final String STOCK_PATH = "/app/stock/";

	private AUL_DlQueue dlQue;
	private Context applicationContext;
	private String domain;
	private String username;
	private String password;
	private AsyncHttpClient client = new AsyncHttpClient();
	private AsyncHttpClient authClient = new AsyncHttpClient();

	public AUL_UploadDownloadManager() {
		dlQue = new AUL_DlQueue(this);
	}

	public AUL_DlQueue getDlQue() {
		return dlQue;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public void setApplicationContext(Context applicationContext) {
		this.applicationContext = applicationContext;
		dlQue.setApplicationContext(applicationContext);
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
		updateCredentials();
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		updateCredentials();
	}

	/**
	 * The credentials go with every request rather than after a 401: the client's shared auth
	 * state does not hold up under many downloads at once.
	 */
	private void updateCredentials() {
		authClient.addHeader("Authorization", "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP));
		AUL_ConfigMgr.getInstance().setCredentials(new UsernamePasswordCredentials(username, password));
	}

	private String url(String path) {
		return "https://" + domain + path;
	}

	/**
	 * GET without credentials.
	 */
	public void getBasic(String path, ResponseHandlerInterface responseHandler) {
		client.get(url(path), responseHandler);
	}

	/**
	 * GET with the app's server credentials.
	 */
	public void get(String path, RequestParams params, ResponseHandlerInterface responseHandler) {
		authClient.get(url(path), params, responseHandler);
	}

	/**
	 * Blocking: the content files that are not in the files directory or whose date on the server
	 * differs from the stored one.
	 */
	public List<FileNode> GetRequiredFileList(List<String> fileNames) {
		List<FileNode> required = new ArrayList<FileNode>();
		for (String fileName : new ArrayList<String>(fileNames)) {
			addIfRequired(required, fileName, CONTENT_PATH + fileName);
		}
		return required;
	}

	/**
	 * Blocking: the same as GetRequiredFileList for stock icons.
	 */
	public List<FileNode> getRequiredStockIcons(List<String> iconNames) {
		List<FileNode> required = new ArrayList<FileNode>();
		for (String iconName : new ArrayList<String>(iconNames)) {
			addIfRequired(required, iconName, stockPath(iconName));
		}
		return required;
	}

	private String stockPath(String iconName) {
		return STOCK_PATH + dlQue.getStockIconType(iconName) + "/" + iconName;
	}

	private void addIfRequired(List<FileNode> required, String fileName, String path) {
		String serverDate = lastModified(path);
		boolean onDisk = new File(applicationContext.getFilesDir(), fileName).exists();
		if (!onDisk || (serverDate != null && !serverDate.equals(AUL_ConfigMgr.getInstance().getStoredValue(fileName)))) {
			required.add(new FileNode(fileName, serverDate));
		}
	}

	/**
	 * The Last-Modified header of a HEAD request, or null when the server does not answer.
	 */
	private String lastModified(String path) {
		final String[] date = new String[1];
		SyncHttpClient headClient = new SyncHttpClient();
		headClient.setBasicAuth(username, password);
		headClient.head(url(path), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				for (Header h : headers) {
					if ("Last-Modified".equals(h.getName())) {
						date[0] = h.getValue();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				AUL_Log.w("udm", "No date for " + path, error);
			}
		});
		return date[0];
	}

	public void getFile(String fileName, DownloadTracker tracker, String fileDate) {
		download(CONTENT_PATH + fileName, fileName, tracker, fileDate, false);
	}

	public void startStockIconDownload(String iconName, DownloadTracker tracker, String fileDate) {
		download(stockPath(iconName), iconName, tracker, fileDate, true);
	}

	/**
	 * Saves the file as filesDir/fileName and stores its date; a failure is reported before the
	 * download counts as finished, so the queue can retry it.
	 */
	private void download(String path, final String fileName, final DownloadTracker tracker, final String fileDate, final boolean stockIcon) {
		try {
			authClient.get(url(path), new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					tracker.downloadStarted();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] data) {
					File file = new File(applicationContext.getFilesDir(), fileName);
					file.getParentFile().mkdirs();
					try {
						FileOutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
						AUL_ConfigMgr.getInstance().storeValue(fileName, fileDate);
					} catch (IOException e) {
						AUL_Log.e("udm", "Could not save " + fileName, e);
						onFailure(statusCode, headers, data, e);
						return;
					}
					tracker.downloadFinished();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
					AUL_Log.e("udm", "Download failed: " + fileName, error);
					if (stockIcon) {
						tracker.stockIconDownloadFailed(fileName, fileDate);
					} else {
						tracker.downloadFailed(fileName, fileDate);
					}
					tracker.downloadFinished();
				}
			});
		} catch (Exception e) {
			AUL_Log.e("udm", "Could not request " + fileName, e);
			tracker.downloadFailedOnQueue();
		}
	}

	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
