package com.brabelor.downloadmanager.android;

/**
 * Screen sizes read by DownloadManager.getScreenDimenstion: the device's and the download
 * window's.
 */
public class DMConstants {
	public static int iDeviceWidth;
	public static int iDeviceHeight;
	public static int iModifiedDeviceWidth;
	public static int iModifiedDeviceHeight;
}
