package com.windmill.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the ToBid (WindMill) ad SDK's entry point (an ad service is not rebuilt): one
 * shared object that keeps its settings and starts for a non-empty app id. Callbacks come on the
 * main thread after the call returns.
 */
public class WindMillAd {
    public static final int ERROR_APP_ID = 600001;

    private static final WindMillAd SHARED = new WindMillAd();

    private boolean adult;
    private boolean personalizedAdvertisingOn;
    private boolean debugEnable;
    private String appId;

    public interface WindMillAdInitListener {
        void onInitSuccess();

        void onInitFailed(int errorCode, String error);
    }

    public static WindMillAd sharedAds() {
        return SHARED;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
        this.personalizedAdvertisingOn = on;
    }

    public void setDebugEnable(boolean debugEnable) {
        this.debugEnable = debugEnable;
    }

    public void startWithAppId(Context context, String appId, WindMillAdInitListener listener) {
        if (TextUtils.isEmpty(appId)) {
            post(() -> listener.onInitFailed(ERROR_APP_ID, "app id is empty"));
            return;
        }
        this.appId = appId;
        post(listener::onInitSuccess);
    }

    /** Whether startWithAppId has started the SDK; ads load only then. */
    public boolean isStarted() {
        return appId != null;
    }

    /** Runs on the main thread after the caller returns, as the SDK's callbacks do. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** The real SDK asks here for the permissions that it wants; the stand-in needs none. */
    public static void requestPermission(Activity activity) {
    }
}
