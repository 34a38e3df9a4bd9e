package com.windmill.sdk;

import android.app.Activity;

import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for a full-screen ad of the ToBid ad SDK (rewarded or interstitial): it loads for its
 * request, and a show of a ready ad plays it through start, reward, end and close. Callbacks come
 * on the main thread after the call returns.
 */
public abstract class WMFullScreenAd {
    private final WMAdRequest request;
    private boolean ready;

    protected WMFullScreenAd(WMAdRequest request) {
        this.request = request;
    }

    public void loadAd() {
        WindMillError error = request.loadError();
        ready = error == null;
        String placementId = request.getPlacementId();
        WindMillAd.post(() -> {
            if (error != null) {
                onLoadError(error, placementId);
            } else {
                onLoadSuccess(placementId);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity, HashMap<String, String> options) {
        if (!ready) {
            WindMillError error = new WindMillError(WindMillError.ERROR_NOT_READY, "ad is not ready");
            WindMillAd.post(() -> onPlayError(error, request.getPlacementId()));
            return;
        }
        ready = false;
        AdInfo adInfo = new AdInfo(request, UUID.randomUUID().toString());
        WindMillAd.post(() -> {
            onPlayStart(adInfo);
            onPlayed(adInfo);
            onPlayEnd(adInfo);
            onClosed(adInfo);
        });
    }

    protected abstract void onLoadSuccess(String placementId);

    protected abstract void onLoadError(WindMillError error, String placementId);

    protected abstract void onPlayStart(AdInfo adInfo);

    /** Called when the ad has played to its end, before play end. */
    protected void onPlayed(AdInfo adInfo) {
    }

    protected abstract void onPlayEnd(AdInfo adInfo);

    protected abstract void onClosed(AdInfo adInfo);

    protected abstract void onPlayError(WindMillError error, String placementId);
}
