package com.pribevel.buildit.core.startup;

/**
 * A file to download together with the server's Last-Modified date for it.
 */
public class FileNode {

	public String fileName;
	public String fileDate;

	public FileNode(String fileName, String fileDate) {
		this.fileName = fileName;
		this.fileDate = fileDate;
	}
}
