/*
 * Finds which files already sit in the app's private storage, collects the names of files and
 * stock icons to fetch, and decides when the app may launch. retrieveFileList scans the files
 * directory first, and callers then queue names with addFile and addStockIcon.
 * downloadFilesInQueue either launches at once with the cached files and refreshes them on a
 * background thread, or asks the upload/download manager which entries are needed, starts those
 * downloads and waits. The manager reports back through the DownloadTracker callbacks, which lower
 * the pending count, queue failures for up to ten retry passes and reset a ten-second inactivity
 * timer. attemptAppLaunch runs launchApp once the count reaches zero or the timer runs out, and
 * setApplicationContext must be called before retrieveFileList.
 */
package com.pribevel.buildit.core.startup;

import android.content.Context;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.utils.AUL_Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AUL_DlQueue implements DownloadTracker {

	/**
	 * Slash-separated paths relative to the files directory, for every file found by the last
	 * retrieveFileList; the list is rebuilt on each call.
	 */
	private List<String> existingFileNames;
	private List<String> downloadQueueList;
	private List<String> stockIconsDownloadQueueList;
	private Map<String, String> stockIconsMap;
	private List<FileNode> failedQueueList;
	private List<FileNode> stockIconFailedQueueList;
	private Context applicationContext;
	private AUL_UploadDownloadManager udm;
	/**
	 * Downloads still pending; launch is allowed only when this is zero or below. It is volatile
	 * because the timer thread, the background fetch thread and the download callbacks all read
	 * and write it.
	 */
	private volatile int currDownloads = 0;
	/**
	 * Starts true, so attemptAppLaunch does nothing until retrieveFileList clears it; it is set
	 * back to true on launch, so launchApp runs at most once after each retrieveFileList.
	 */
	private boolean launched = true;
	private AUL_AppInit appInit;
	/**
	 * Retry pass number; from pass 10 on, failures are no longer recorded and each finished
	 * download goes straight to a launch attempt.
	 */
	private int mPass;
	/**
	 * Seconds left before the timer forces a launch; each callback puts it back to
	 * DOWNLOAD_TIMEOUT, and attemptAppLaunch sets it to -1 to end the timer loop.
	 */
	private volatile int downloadCounter;
	private final int DOWNLOAD_TIMEOUT = 10; // 10 seconds

	private List<FileNode> requiredFiles;
	private List<FileNode> requiredStockIcons;

	public AUL_AppInit getAppInit() {
		return appInit;
	}

	public AUL_DlQueue(AUL_UploadDownloadManager udm) {

		existingFileNames = new ArrayList<String>();
		downloadQueueList = new ArrayList<String>();
		stockIconsDownloadQueueList = new ArrayList<String>();
		stockIconsMap = new HashMap<String, String>();
		failedQueueList = new ArrayList<FileNode>(); 
		stockIconFailedQueueList = new ArrayList<FileNode>();
		this.udm = udm;
	}

	public void retrieveFileList() {
		AUL_Log.d("udm", "GETTING FILES");
		AUL_Log.d("udm", "udm" + this.applicationContext.getFilesDir());

		existingFileNames.clear();
		failedQueueList.clear();
		stockIconFailedQueueList.clear();
		// Re-arms the launch guard, so one launch can follow this scan.
		launched = false;

		AUL_Log.d("udm", "udm" + applicationContext);
		File fileHandler = this.applicationContext.getFilesDir();
		if (fileHandler != null)
			addDirectory(fileHandler, null);
	}

	/**
	 * Recurses with the accumulated relative path; the root call passes null, so names carry no
	 * leading slash, e.g. img/x/a.png for a file two folders down. listFiles gives null for an
	 * unreadable directory, which is then skipped.
	 */
	private void addDirectory(File directory, String path) {
		File[] existingFiles = directory.listFiles();
		String newPath = "";
		if (path != null)
			newPath = path + "/";
		if (existingFiles != null) {
			for (File existingFile : existingFiles) {
				if (existingFile.isDirectory()) {
					addDirectory(existingFile, newPath + existingFile.getName());
				} else {
					existingFileNames.add(newPath + existingFile.getName());
				}
			}
		}
	}

	/**
	 * Polls once a second. Because every download callback resets the counter to ten, the forced
	 * launch fires only after ten seconds with no download activity; e.g. a finish at second six
	 * puts it back to ten.
	 */
	private void startDownloadTimer() {
		downloadCounter = DOWNLOAD_TIMEOUT;
		Thread checker = new Thread() {
			public void run() {
				while (true && downloadCounter > 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					downloadCounter--;
					// Pending downloads are forced to zero so that attemptAppLaunch below passes
					// its count check even while transfers are still outstanding.
					if (downloadCounter == 0) {
						AUL_Log.d("DOWNLOAD TIMER", "Timeout: Launch");
						
						// Overwrite the currDownloads value
						currDownloads = 0;
						AUL_Log.w("startDownloadTimer", "CurrDownloads: " + currDownloads);
						
						attemptAppLaunch();
					}
				}
			}
		};
		checker.start();
	}

	/**
	 * Duplicates are ignored. The on-disk check is only logged, and a queued file is not skipped
	 * here; which files are really fetched is decided later by GetRequiredFileList.
	 */
	public void addFile(String filename) {
		// Check if we have the file on disk
		AUL_Log.d("udm", String.valueOf(existingFileNames.contains(filename)));

		if (filename.contains("&"))
			AUL_Log.d("FAIL!", "Fail!");

		if (!downloadQueueList.contains(filename)) {
			downloadQueueList.add(filename);
			AUL_Log.d("udm", filename + " added to download list");
		}
	}

	/**
	 * The type is stored only on the first add, so a repeated name keeps its first type.
	 */
	public void addStockIcon(String filename, String type) {
		if (!stockIconsDownloadQueueList.contains(filename)) {
			stockIconsDownloadQueueList.add(filename);
			stockIconsMap.put(filename, type);
			AUL_Log.d("udm", filename + " added to stock icon download list");
		}
	}

	/**
	 * Fast path when cached files exist outside the previewer, or when the previewer has already
	 * launched this app ID before; e.g. a first previewer run finds no stored "true", so it takes
	 * the blocking path.
	 */
	public void downloadFilesInQueue(AUL_AppInit appInit) {
		this.appInit = appInit;
		mPass = 1; // first pass
		boolean alreadyLaunchedInPreviewer = false;
		if (AUL_ConfigMgr.getInstance().isLoadedInAUP()) {
			String launchedStr = AUL_ConfigMgr.getInstance().getStoredValue(AUL_ConfigMgr.getInstance().getAppID());
			// Boolean.valueOf yields false for null or for anything but "true" (case ignored).
			alreadyLaunchedInPreviewer = Boolean.valueOf(launchedStr);
		}
		// The launch attempt runs before the background fetch sets the count, so the app
		// launches with the files already on disk.
		if ((existingFileNames.size() > 0  && !AUL_ConfigMgr.getInstance().isLoadedInAUP()) || alreadyLaunchedInPreviewer) {
			attemptAppLaunch();
			getFilesInBackground();
		} else {
			requiredFiles = udm.GetRequiredFileList(downloadQueueList);
			requiredStockIcons = udm.getRequiredStockIcons(stockIconsDownloadQueueList);
			// The total is set before any download starts, so each callback counts down from it;
			// message 2 gives the progress bar its maximum.
			currDownloads = requiredFiles.size() + requiredStockIcons.size();
			if (currDownloads == 0) {
				attemptAppLaunch();
			} else {
				AUL_ConfigMgr.getInstance().sendUIMessage(2, currDownloads);
				AUL_Log.w("downloadFilesInQueue", "CurrDownloads: " + currDownloads);
				for (int i = 0; i < requiredFiles.size(); i++) {
					String fileName = requiredFiles.get(i).fileName;
					String fileDate = requiredFiles.get(i).fileDate;
					udm.getFile(fileName, this, fileDate);
				}

				for (int i = 0; i < requiredStockIcons.size(); i++) {
					String fileName = requiredStockIcons.get(i).fileName;
					String fileDate = requiredStockIcons.get(i).fileDate;
					udm.startStockIconDownload(fileName, this, fileDate);
				}
			}
			// The timer starts even when nothing was needed; if the app has already launched, its
			// later call only finds launched set and logs.
			startDownloadTimer();
		}
	}

	private void getFilesInBackground() {
		// Inside the anonymous Thread, this would be the thread, so the queue is captured for the
		// callbacks.
		final AUL_DlQueue queue = this;
		Thread getFiles = new Thread() {
			public void run() {
				// If we do have all the files, why are they still in the queue?
				requiredFiles = udm.GetRequiredFileList(downloadQueueList);
				requiredStockIcons = udm.getRequiredStockIcons(stockIconsDownloadQueueList);
				
				// Set the currDownloads value to the number of files we need to download
				currDownloads = requiredFiles.size() + requiredStockIcons.size();
                AUL_Log.w("getFilesInBackground", "CurrDownloads: " + currDownloads);
                AUL_ConfigMgr.getInstance().sendUIMessage(2, currDownloads);
				
				for (int i = 0; i < requiredFiles.size(); i++) {
					String fileName = requiredFiles.get(i).fileName;
					String fileDate = requiredFiles.get(i).fileDate;
					udm.getFile(fileName, queue, fileDate);
					downloadQueueList.clear();
				}
				for (int i = 0; i < requiredStockIcons.size(); i++) {
					String fileName = requiredStockIcons.get(i).fileName;
					String fileDate = requiredStockIcons.get(i).fileDate;
					udm.startStockIconDownload(fileName, queue, fileDate);
					stockIconsDownloadQueueList.clear();
				}
			}
		};
		getFiles.start();
	}

	/**
	 * Acts only once the pending count has reached zero, i.e. after the last download of a pass.
	 * Copies are retried so that failures reported during the retry land in the emptied lists, not
	 * the ones being iterated; e.g. two failed files and one icon give a count of 3, and the pass
	 * goes from 1 to 2.
	 */
	private void attemptDownloadFailedFiles() {
		if (currDownloads <= 0) {
			
			// Reset the currDownloads number to the number of failed files
			currDownloads = failedQueueList.size() + stockIconFailedQueueList.size();
			AUL_Log.w("attemptDownloadFailedFiles", "CurrDownloads: " + currDownloads);
			
			// Keep the failed entries for retrying before the lists are emptied
			List<FileNode> retryFiles = new ArrayList<FileNode>(failedQueueList);
			List<FileNode> retryStockIcons = new ArrayList<FileNode>(stockIconFailedQueueList);
			failedQueueList.clear();
			stockIconFailedQueueList.clear();
			
			for (int i = 0; i < retryFiles.size(); i++) {
				udm.getFile(retryFiles.get(i).fileName, this, retryFiles.get(i).fileDate);
			}

			for (int i = 0; i < retryStockIcons.size(); i++) {
				udm.startStockIconDownload(retryStockIcons.get(i).fileName, this,
						retryStockIcons.get(i).fileDate);
			}
			downloadQueueList.clear();
			stockIconsDownloadQueueList.clear();
			mPass++; // increment counter
			// Launch is tried when no failure has been recorded since the lists were emptied;
			// attemptAppLaunch still waits for the count to reach zero.
			if (failedQueueList.isEmpty() && stockIconFailedQueueList.isEmpty()) {
				attemptAppLaunch();
			} else {
				attemptDownloadFailedFiles();
			}
		}

	}

	/**
	 * Synchronized because the timer thread, the fetch thread and the callbacks can all call it,
	 * and the launched check-and-set must happen once. In the previewer, it first stores "true"
	 * under the app ID, which downloadFilesInQueue reads on a later run.
	 */
	public synchronized void attemptAppLaunch() {
		if (AUL_ConfigMgr.getInstance().isLoadedInAUP()) { // setting the flag to true/ we have already launched for the previewer
			AUL_ConfigMgr.getInstance().storeValue(AUL_ConfigMgr.getInstance().getAppID(), Boolean.toString(true));
		}
		
		AUL_Log.d("udm", "Attempt Launch...");
		if (currDownloads <= 0) {
			
			// Set the currDownloads value to 0
			currDownloads = 0;
			AUL_Log.w("attemptAppLaunch", "CurrDownloads: " + currDownloads);
			
			// Ends the timer thread, whose loop needs a positive counter.
			downloadCounter = -1; // reset downloadCounter
			AUL_ConfigMgr.getInstance().commitSettings();
			if (!launched) {
				AUL_Log.d("udm", "Launching app!!!");
				launched = true;
				appInit.launchApp();
			} else {
				AUL_Log.d("udm", "App already launched.");
			}
		}
	}

	public void printDownloadQueue() {
		int size = downloadQueueList.size();
		for (int i = 0; i < size; i++) {
			AUL_Log.d("udm-list", downloadQueueList.get(i));
		}
		size = stockIconsDownloadQueueList.size();
		for (int i = 0; i < size; i++) {
			AUL_Log.d("udm-list", stockIconsDownloadQueueList.get(i));
		}
	}

	@Override
	public void downloadStarted() {
		// Keeps the timer from firing while a transfer is active.
		downloadCounter = DOWNLOAD_TIMEOUT; // reset back to ten seconds
	}

	@Override
	public void downloadFinished() {
		currDownloads--;
		AUL_Log.w("downloadFinished", "CurrDownloads: " + currDownloads);
		downloadCounter = DOWNLOAD_TIMEOUT; // reset back to ten seconds
		
		if (mPass < 10) {
			AUL_ConfigMgr.getInstance().sendUIMessage(1, 1);
		}
		
		if (mPass < 10)
			attemptDownloadFailedFiles();
		else {
			downloadQueueList.clear();
			stockIconsDownloadQueueList.clear();
			attemptAppLaunch();
		}
	}

	@Override
	public void downloadFailed(String filename, String fileDate) {
		downloadCounter = DOWNLOAD_TIMEOUT; // reset back to ten seconds
		
		if (mPass < 10) {
			FileNode newNode = new FileNode(filename, fileDate);
			failedQueueList.add(newNode);
		}
	}

	@Override
	public void stockIconDownloadFailed(String filename, String fileDate) {
		downloadCounter = DOWNLOAD_TIMEOUT; // reset back to ten seconds
		
		if (mPass < 10) {
			FileNode newNode = new FileNode(filename, fileDate);
			this.stockIconFailedQueueList.add(newNode);
		}
	}

	/*
	 * Takes a queued download that failed out of the pending count so that
	 * the app can eventually launch.
	 */
	@Override
	public void downloadFailedOnQueue() {
		currDownloads--;
		AUL_Log.w("downloadFailedOnQueue", "CurrDownloads: " + currDownloads);
	}

	/**
	 * Must be set before retrieveFileList, which dereferences it.
	 */
	public void setApplicationContext(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	/**
	 * Returns the live list, so changes made by callers alter the queue itself.
	 */
	public List<String> getDownloadQueueList() {
		return downloadQueueList;
	}
	
	public List<String> getStockIconsDownloadQueueList() {
	    return stockIconsDownloadQueueList;
	}

	/**
	 * Null is ignored; otherwise the queue now uses the caller's list, and later addFile calls add
	 * to it.
	 */
	public void setDownloadQueueList(List<String> downloadQueueList) {
		if (downloadQueueList != null)
			this.downloadQueueList = downloadQueueList;
	}
	
	public Map<String, String> getStockIconsMap() {
	    return stockIconsMap;
	}
	
	/**
	 * Null for an icon that was never added.
	 */
	public String getStockIconType(String icon) {
	    return stockIconsMap.get(icon);
	}
}
