package com.brabelor.downloadmanager.android;

/**
 * Drawable identifiers referenced by field name. Each value must match the packaged resources, so
 * renaming a field breaks code that uses the old name.
 */
public final class R$drawable {
    public static final int background = 0x7f020003;
    public static final int bottombar = 0x7f020004;
    public static final int cancel_icon = 0x7f020008;
    public static final int clear = 0x7f020009;
    public static final int currupt_file = 0x7f020042;
    public static final int folder = 0x7f020046;
    public static final int folder_blue_hover = 0x7f020047;
    public static final int home = 0x7f02004b;
    public static final int home_blue_hover = 0x7f02004c;
    public static final int ic_launcher = 0x7f020051;
    public static final int icn_dm_app_icon = 0x7f020056;
    public static final int icn_minimize = 0x7f020057;
    public static final int pause_all = 0x7f020061;
    public static final int pause_icon = 0x7f020062;
    public static final int resume_icon = 0x7f02006c;
    public static final int setting_blue_hover = 0x7f02006e;
    public static final int settings = 0x7f02006f;
    public static final int stats = 0x7f020072;
    public static final int stats_blue_hover = 0x7f020073;
    public static final int topbar = 0x7f020074;
}
