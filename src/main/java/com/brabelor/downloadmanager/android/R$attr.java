package com.brabelor.downloadmanager.android;

/**
 * Attribute identifiers for the CircularProgressBar and ProgressIndicator views. R$styleable
 * repeats these same values, so both must change together.
 */
public final class R$attr {
    /**
     * Stored at index 8 of R$styleable.CircularProgressBar, matching CircularProgressBar_color =
     * 8.
     */
    public static final int color = 0x7f010008;
    public static final int end_angle = 0x7f010005;
    public static final int init_position = 0x7f010007;
    public static final int max = 0x7f010002;
    public static final int pbarColor = 0x7f010011;
    public static final int pbarLength = 0x7f010019;
    public static final int pbarWidth = 0x7f010018;
    public static final int pcircleColor = 0x7f010016;
    public static final int pdelayMillis = 0x7f010015;
    public static final int pointer_color = 0x7f01000b;
    public static final int pointer_halo_color = 0x7f01000c;
    public static final int pointer_size = 0x7f010001;
    public static final int pradius = 0x7f010017;
    public static final int primColor = 0x7f010012;
    public static final int primWidth = 0x7f010013;
    public static final int pspinSpeed = 0x7f010014;
    public static final int ptext = 0x7f01000e;
    public static final int ptextColor = 0x7f01000f;
    public static final int ptextSize = 0x7f010010;
    public static final int show_text = 0x7f010003;
    public static final int start_angle = 0x7f010004;
    public static final int text_color = 0x7f01000d;
    public static final int text_size = 0x7f010006;
    public static final int wheel_active_color = 0x7f010009;
    public static final int wheel_size = 0x7f010000;
    public static final int wheel_unactive_color = 0x7f01000a;
}
