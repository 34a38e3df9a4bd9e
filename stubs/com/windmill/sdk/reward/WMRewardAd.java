package com.windmill.sdk.reward;

import android.app.Activity;

import com.windmill.sdk.WMFullScreenAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

/**
 * Stand-in for the ToBid ad SDK's rewarded ad: an ad played to its end earns the reward.
 */
public class WMRewardAd extends WMFullScreenAd {
    private WMRewardAdListener listener;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        super(request);
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoadSuccess(String placementId) {
        listener.onVideoAdLoadSuccess(placementId);
    }

    @Override
    protected void onLoadError(WindMillError error, String placementId) {
        listener.onVideoAdLoadError(error, placementId);
    }

    @Override
    protected void onPlayStart(AdInfo adInfo) {
        listener.onVideoAdPlayStart(adInfo);
    }

    /**
     * Every show here earns a reward at once; the real SDK rewards only an ad the user has
     * watched.
     */
    @Override
    protected void onPlayed(AdInfo adInfo) {
        listener.onVideoRewarded(adInfo, new WMRewardInfo(true));
    }

    @Override
    protected void onPlayEnd(AdInfo adInfo) {
        listener.onVideoAdPlayEnd(adInfo);
    }

    @Override
    protected void onClosed(AdInfo adInfo) {
        listener.onVideoAdClosed(adInfo);
    }

    @Override
    protected void onPlayError(WindMillError error, String placementId) {
        listener.onVideoAdPlayError(error, placementId);
    }
}
