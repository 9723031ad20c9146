/*
 * Plain holder for one download row, filled field by field by DatabaseHelper and read through
 * getters.
 */
package com.brabelor.downloadmanager.android;

/**
 * One row of the download table.
 */
public class DownloadInfo {
	public String Url;
	/**
	 * Package-private so DatabaseHelper can assign them directly; every value stays the string
	 * stored in the table.
	 */
	String FileName, TotalSize, DownloadedSize, Status, DateTime, SDcardPath;

	public String getUrl() {
		return Url;
	}

	public String getFileName() {
		return FileName;
	}

	public String getTotalSize() {
		return TotalSize;
	}

	public String getDownloadedSize() {
		return DownloadedSize;
	}

	public String getStatus() {
		return Status;
	}

	public String getDateTime() {
		return DateTime;
	}

	public String getSDcardPath() {
		return SDcardPath;
	}
}
