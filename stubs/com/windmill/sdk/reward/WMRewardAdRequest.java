package com.windmill.sdk.reward;

import com.windmill.sdk.WMAdRequest;

import java.util.Map;

/**
 * Stand-in for the ToBid ad SDK's rewarded ad request.
 */
public class WMRewardAdRequest extends WMAdRequest {
    public WMRewardAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options, 1);
    }
}
