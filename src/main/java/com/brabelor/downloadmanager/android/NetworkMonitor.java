/*
 * Broadcast receiver that reads the active network on each delivery, records whether it is
 * connected and reports its type to DownloadManager.
 */
package com.brabelor.downloadmanager.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the download manager the network type on each connectivity change: 1 wifi, 0 cellular,
 * -1 none.
 */
public class NetworkMonitor extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// getActiveNetworkInfo returns null when no network is active, which counts as offline
		// below.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// The flag is set before changeNetworkType runs, so that call sees the current connection
		// state.
		DownloadManager.netWorkAvailable = info != null && info.isConnected();
		if (!DownloadManager.netWorkAvailable) {
			DownloadManager.changeNetworkType(-1);
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			DownloadManager.changeNetworkType(1);
		} else {
			DownloadManager.changeNetworkType(0);
		}
	}
}
