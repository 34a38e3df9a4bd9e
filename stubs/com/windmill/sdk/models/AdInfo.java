package com.windmill.sdk.models;

import com.windmill.sdk.WMAdRequest;

/**
 * Stand-in for the ToBid ad SDK's information on an ad being shown, made from its request. No ad
 * network serves the stand-in: network, price and priority fields are empty or zero.
 */
public class AdInfo {
    private final WMAdRequest request;
    private final String loadId;

    public AdInfo(WMAdRequest request, String loadId) {
        this.request = request;
        this.loadId = loadId;
    }

    public int getNetworkId() {
        return 0;
    }

    public String getNetworkName() {
        return "";
    }

    public String geteCPM() {
        return "0";
    }

    public String getCurrency() {
        return "CNY";
    }

    public String getNetworkPlacementId() {
        return request.getPlacementId();
    }

    public String getGroupId() {
        return "";
    }

    public String getLoadId() {
        return loadId;
    }

    public String getUserId() {
        return request.getUserId();
    }

    public int getAdType() {
        return request.getAdType();
    }

    public String getScene() {
        return "";
    }

    public boolean isHeaderBidding() {
        return false;
    }

    public int getLoadPriority() {
        return 0;
    }

    public int getPlayPriority() {
        return 0;
    }

    public String getAbFlag() {
        return "";
    }
}
