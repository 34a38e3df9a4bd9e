package com.taptap.sdk.login;

/**
 * Stand-in for a signed-in TapTap account.
 */
public class TapTapAccount {
    private final String openId;
    private final String unionId;
    private final String name;
    private final String avatar;

    public TapTapAccount(String openId, String unionId, String name, String avatar) {
        this.openId = openId;
        this.unionId = unionId;
        this.name = name;
        this.avatar = avatar;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public String toString() {
        return "TapTapAccount{openId=" + openId + ", unionId=" + unionId + ", name=" + name + "}";
    }
}
