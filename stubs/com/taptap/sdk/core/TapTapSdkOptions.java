package com.taptap.sdk.core;

/**
 * Stand-in for the TapTap SDK's options: client id, client token and region (0 CN, 1 GLOBAL).
 */
public class TapTapSdkOptions {
    private final String clientId;
    private final String clientToken;
    private final int region;
    private boolean enableLog;

    public TapTapSdkOptions(String clientId, String clientToken, int region) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.region = region;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Only stored; this stub logs nothing.
     */
    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }
}
