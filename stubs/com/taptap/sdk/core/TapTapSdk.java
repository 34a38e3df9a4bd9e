package com.taptap.sdk.core;

import android.content.Context;

/**
 * Stand-in for the TapTap SDK's entry point (a sign-in service is not rebuilt): init keeps the
 * options that it is given, which the login stand-in reads.
 */
public final class TapTapSdk {
    private static TapTapSdkOptions options;
    private static Object[] moduleOptions;

    private TapTapSdk() {
    }

    /**
     * Context and module options are only stored here.
     */
    public static void init(Context context, TapTapSdkOptions sdkOptions, Object... modules) {
        options = sdkOptions;
        moduleOptions = modules;
    }

    /** The options given to init, or null before it. */
    public static TapTapSdkOptions getOptions() {
        return options;
    }
}
