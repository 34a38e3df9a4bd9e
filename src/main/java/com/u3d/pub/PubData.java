/*
 * Process-wide holder, reached through getInstance, for the permission list and the privacy-policy
 * and user-agreement URLs. Setters replace the fields directly and getters return them as stored,
 * null until set.
 */
package com.u3d.pub;

import java.util.Arrays;
import java.util.List;

public class PubData {
    private static PubData sInstance;
    private List<String> permissions;
    private String privacyPolicyUrl;
    private String userAgreementUrl;

    private PubData() {
        // Private constructor
    }

    /**
     * Creates the single instance on the first call, taking the class lock only while it is still
     * null.
     */
    public static PubData getInstance() {
        if (sInstance == null) {
            synchronized (PubData.class) {
                if (sInstance == null) {
                    sInstance = new PubData();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null array is ignored and keeps the current list; otherwise Arrays.asList wraps the array,
     * so the stored list is fixed-size and reflects later writes to that array.
     */
    public void setPermissions(String[] permissions) {
        if (permissions != null) {
            this.setPermissions(Arrays.asList(permissions));
        }
    }

    public List<String> getPermissions() {
        return this.permissions;
    }

    public String getPrivacyPolicyUrl() {
        return this.privacyPolicyUrl;
    }

    public String getUserAgreementUrl() {
        return this.userAgreementUrl;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public void setPrivacyPolicyUrl(String url) {
        this.privacyPolicyUrl = url;
    }

    public void setUserAgreementUrl(String url) {
        this.userAgreementUrl = url;
    }
}
