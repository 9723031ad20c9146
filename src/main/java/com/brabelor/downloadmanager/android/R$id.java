package com.brabelor.downloadmanager.android;

/**
 * View identifiers passed to findViewById. Each value must match the id declared in the packaged
 * layouts.
 */
public final class R$id {
    public static final int CircularProgressBarView = 0x7f0b003e;
    /**
     * DownloadActivity passes this view to DownloadManager.setMainProgressView. If it is absent
     * from dynamic_layout_design, null is passed instead.
     */
    public static final int DragableParentView = 0x7f0b003c;
    /**
     * The host for each subclass layout inside dynamic_layout_design. If it is missing, addView
     * fails and updateContentView falls back to the plain layout.
     */
    public static final int MainLayoutParentView = 0x7f0b003b;
    public static final int download_btn_close = 0x7f0b0036;
    public static final int download_btn_pause = 0x7f0b0035;
    public static final int download_progressBar = 0x7f0b0037;
    public static final int download_txt_CompletedSize = 0x7f0b0038;
    public static final int download_txt_Percentage = 0x7f0b003a;
    public static final int download_txt_status = 0x7f0b0039;
    public static final int download_txt_title = 0x7f0b0034;
    public static final int linearLayout1 = 0x7f0b006c;
    public static final int linearLayout2 = 0x7f0b0045;
    public static final int listViewMain = 0x7f0b006b;
    public static final int netstats_txt = 0x7f0b007a;
    public static final int netstats_txt_current = 0x7f0b0076;
    public static final int netstats_txt_currentspeed = 0x7f0b0078;
    public static final int netstats_txt_speedvalue = 0x7f0b0079;
    public static final int netstats_txt_totaldownload = 0x7f0b0077;
    public static final int relativeLayout1 = 0x7f0b003f;
    public static final int relativeLayout3 = 0x7f0b0071;
    public static final int root1 = 0x7f0b006a;
    public static final int setting_chk_autostart = 0x7f0b006d;
    public static final int setting_chk_background = 0x7f0b0074;
    public static final int setting_chk_overcellular = 0x7f0b0070;
    public static final int textView1 = 0x7f0b0041;
    public static final int textView2 = 0x7f0b006f;
    public static final int textView3 = 0x7f0b0073;
    public static final int textView4 = 0x7f0b0075;
    public static final int xbtnPauseResume = 0x7f0b0042;
    public static final int xbtn_minimise = 0x7f0b0040;
    public static final int ximgFileStaus = 0x7f0b0031;
    public static final int ximgvwFolder = 0x7f0b0083;
    public static final int ximgvwHome = 0x7f0b007d;
    public static final int ximgvwSettings = 0x7f0b007f;
    public static final int ximgvwStats = 0x7f0b0081;
    public static final int xlinlayDetails = 0x7f0b007b;
    public static final int xlinlayFolders = 0x7f0b0082;
    public static final int xlinlayHome = 0x7f0b007c;
    public static final int xlinlayScrollView = 0x7f0b0048;
    public static final int xlinlaySettings = 0x7f0b007e;
    public static final int xlinlayStats = 0x7f0b0080;
    public static final int xlistFiles = 0x7f0b0043;
    public static final int xlinlaycellularLayout = 0x7f0b006e;
    public static final int xlinlaybackgoundLayout = 0x7f0b0072;
    public static final int xrellayDMLayout = 0x7f0b003d;
    public static final int xscrlvwDownload_list = 0x7f0b0046;
    public static final int xtxtDateTime = 0x7f0b0033;
    public static final int xtxtDownlodManagerNotification = 0x7f0b0047;
    public static final int xtxtFileName = 0x7f0b0030;
    public static final int xtxtFileSize = 0x7f0b0032;
    public static final int xtxtvwClearAllDownloads = 0x7f0b0044;
    public static final int xtxtvwDownloadCount = 0x7f0b0057;
}
