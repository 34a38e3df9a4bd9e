package com.windmill.sdk;

import java.util.Map;

/**
 * Stand-in for an ad request of the ToBid ad SDK: placement, user and options.
 */
public abstract class WMAdRequest {
    private final String placementId;
    private final String userId;
    private final Map<String, Object> options;
    private final int adType;

    protected WMAdRequest(String placementId, String userId, Map<String, Object> options, int adType) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
        this.adType = adType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getUserId() {
        return userId;
    }

    public int getAdType() {
        return adType;
    }

    /** Null when the load may go ahead, else why it fails. */
    public WindMillError loadError() {
        if (!WindMillAd.sharedAds().isStarted()) {
            return new WindMillError(WindMillError.ERROR_NOT_STARTED, "SDK is not started");
        }
        if (placementId == null || placementId.isEmpty()) {
            return new WindMillError(WindMillError.ERROR_PLACEMENT_ID, "placement id is empty");
        }
        return null;
    }
}
