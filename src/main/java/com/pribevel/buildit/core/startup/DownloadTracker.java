package com.pribevel.buildit.core.startup;

/**
 * Receives the progress of each file and stock icon download started by AUL_UploadDownloadManager.
 */
public interface DownloadTracker {

	public void downloadStarted();

	public void downloadFinished();

	public void downloadFailed(String fileName, String fileDate);

	public void stockIconDownloadFailed(String fileName, String fileDate);

	public void downloadFailedOnQueue();
}
