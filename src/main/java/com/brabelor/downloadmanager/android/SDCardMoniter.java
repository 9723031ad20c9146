package com.brabelor.downloadmanager.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Downloads are written to the card: they resume when it is mounted and pause when it goes.
 */
public class SDCardMoniter extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			DownloadManager.resumeAllDownload();
		} else {
			DownloadManager.getInstance(DownloadManager.context).pauseAllDownload();
		}
	}
}
