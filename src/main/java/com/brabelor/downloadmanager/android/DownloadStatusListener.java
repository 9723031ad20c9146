/*
 * Callbacks for a Downloader's progress; every method except the speed change receives the
 * Downloader whose state changed.
 */
package com.brabelor.downloadmanager.android;

import com.brabelor.downloadmanager.android.Downloader.DownloadStatus;

/*
 * Listener notified of downloading status changes.
 */
public interface DownloadStatusListener {
	/**
	 * Takes no arguments, so it names no downloader.
	 */
	public void onDownloadSpeedChanged();

	public void onDownloadingFileSizeChanged(Downloader downloader);

	public void onDownloadingStarted(Downloader downloader);

	public void onDownloadingStatusChanged(DownloadStatus status,
			Downloader downloader);
}
