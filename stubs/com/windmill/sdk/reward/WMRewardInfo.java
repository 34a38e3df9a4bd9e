package com.windmill.sdk.reward;

/**
 * Stand-in for the ToBid ad SDK's reward of a rewarded ad.
 */
public class WMRewardInfo {
    private final boolean reward;

    public WMRewardInfo(boolean reward) {
        this.reward = reward;
    }

    public boolean isReward() {
        return reward;
    }
}
