package com.taptap.sdk.compliance.option;

/**
 * Stand-in for the TapTap compliance module's options.
 */
public class TapTapComplianceOptions {
    private final boolean showSwitchAccount;
    private final boolean useAgeRange;

    public TapTapComplianceOptions(boolean showSwitchAccount, boolean useAgeRange) {
        this.showSwitchAccount = showSwitchAccount;
        this.useAgeRange = useAgeRange;
    }
}
