package com.brabelor.downloadmanager.android;

public final class R$layout {
    public static final int download_complete_row = 0x7f03000f;
    public static final int download_view = 0x7f030010;
    /**
     * The wrapper DownloadActivity inflates around every subclass layout. It must contain
     * MainLayoutParentView and DragableParentView.
     */
    public static final int dynamic_layout_design = 0x7f030011;
    public static final int folder_details = 0x7f030012;
    public static final int home_details = 0x7f030013;
    public static final int main_progress_view = 0x7f030015;
    public static final int sample_layout = 0x7f030017;
    public static final int settings_details = 0x7f030018;
    public static final int stats_details = 0x7f03001a;
    public static final int tab_window = 0x7f03001b;
}
