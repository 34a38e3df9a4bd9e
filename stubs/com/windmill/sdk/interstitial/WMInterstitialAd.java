package com.windmill.sdk.interstitial;

import android.app.Activity;

import com.windmill.sdk.WMFullScreenAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

/**
 * Stand-in for the ToBid ad SDK's interstitial ad.
 */
public class WMInterstitialAd extends WMFullScreenAd {
    private WMInterstitialAdListener listener;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        super(request);
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoadSuccess(String placementId) {
        listener.onInterstitialAdLoadSuccess(placementId);
    }

    @Override
    protected void onLoadError(WindMillError error, String placementId) {
        listener.onInterstitialAdLoadError(error, placementId);
    }

    @Override
    protected void onPlayStart(AdInfo adInfo) {
        listener.onInterstitialAdPlayStart(adInfo);
    }

    @Override
    protected void onPlayEnd(AdInfo adInfo) {
        listener.onInterstitialAdPlayEnd(adInfo);
    }

    /**
     * Here close comes right after play end, without the user; the real SDK waits for the user to
     * close the ad.
     */
    @Override
    protected void onClosed(AdInfo adInfo) {
        listener.onInterstitialAdClosed(adInfo);
    }

    @Override
    protected void onPlayError(WindMillError error, String placementId) {
        listener.onInterstitialAdPlayError(error, placementId);
    }
}
