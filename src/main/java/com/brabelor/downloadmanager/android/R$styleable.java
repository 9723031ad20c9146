package com.brabelor.downloadmanager.android;

/**
 * Each int[] lists the attribute identifiers for one custom view, and each View_attr constant is
 * an index into that array. The arrays are in ascending identifier order, not name order.
 */
public final class R$styleable {
    public static final int[] CircularProgressBar = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d };
    /**
     * Index 8 holds 0x7f010008, the value of R$attr.color. The array order and these indices must
     * stay in step.
     */
    public static final int CircularProgressBar_color = 8;
    public static final int CircularProgressBar_end_angle = 5;
    public static final int CircularProgressBar_init_position = 7;
    public static final int CircularProgressBar_max = 2;
    public static final int CircularProgressBar_pointer_color = 11;
    public static final int CircularProgressBar_pointer_halo_color = 12;
    public static final int CircularProgressBar_pointer_size = 1;
    public static final int CircularProgressBar_show_text = 3;
    public static final int CircularProgressBar_start_angle = 4;
    public static final int CircularProgressBar_text_color = 13;
    public static final int CircularProgressBar_text_size = 6;
    public static final int CircularProgressBar_wheel_active_color = 9;
    public static final int CircularProgressBar_wheel_size = 0;
    public static final int CircularProgressBar_wheel_unactive_color = 10;
    public static final int[] ProgressIndicator = { 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019 };
    public static final int ProgressIndicator_pbarColor = 3;
    public static final int ProgressIndicator_pbarLength = 11;
    public static final int ProgressIndicator_pbarWidth = 10;
    public static final int ProgressIndicator_pcircleColor = 8;
    public static final int ProgressIndicator_pdelayMillis = 7;
    public static final int ProgressIndicator_pradius = 9;
    public static final int ProgressIndicator_primColor = 4;
    public static final int ProgressIndicator_primWidth = 5;
    public static final int ProgressIndicator_pspinSpeed = 6;
    /**
     * Index 0 holds 0x7f01000e, which is R$attr.ptext, the lowest identifier in the array.
     */
    public static final int ProgressIndicator_ptext = 0;
    public static final int ProgressIndicator_ptextColor = 1;
    public static final int ProgressIndicator_ptextSize = 2;
}
