/*
 * Pixel sizes for 2, 10 and 16 dp, computed once at class load from the system density and
 * rounded; at density 2.75, DP_10 is 28.
 */
package com.u3d.pub.constant;

import android.content.res.Resources;

/**
 * 常量
 */
public final class Constants {

    /** 2dp、10dp、16dp 对应的像素值 */
    public static final int DP_2 = dp(2);
    public static final int DP_10 = dp(10);
    public static final int DP_16 = dp(16);

    private Constants() {
    }

    private static int dp(float value) {
        return Math.round(value * Resources.getSystem().getDisplayMetrics().density);
    }
}
