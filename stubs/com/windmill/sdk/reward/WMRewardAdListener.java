package com.windmill.sdk.reward;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

/**
 * Stand-in for the ToBid ad SDK's rewarded ad listener.
 */
public interface WMRewardAdListener {
    void onVideoAdLoadSuccess(String placementId);

    void onVideoAdLoadError(WindMillError error, String placementId);

    void onVideoAdPlayStart(AdInfo adInfo);

    void onVideoAdPlayEnd(AdInfo adInfo);

    /**
     * Never called by this stub; the real SDK reports clicks.
     */
    void onVideoAdClicked(AdInfo adInfo);

    void onVideoRewarded(AdInfo adInfo, WMRewardInfo reward);

    void onVideoAdClosed(AdInfo adInfo);

    void onVideoAdPlayError(WindMillError error, String placementId);
}
