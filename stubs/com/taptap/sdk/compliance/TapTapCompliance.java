package com.taptap.sdk.compliance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;

/**
 * Stand-in for the TapTap compliance (real-name and play-time) module. startup reports 500
 * (LOGIN_SUCCESS) for a user id and 1200 for a missing one; a test may choose the next code, as
 * the service would for a curfew (1030) or a time limit (1050). exit reports 1000 (EXITED).
 */
public final class TapTapCompliance {
    private static TapTapComplianceCallback callback;
    private static Integer nextStartupCode;

    private TapTapCompliance() {
    }

    public static void registerComplianceCallback(TapTapComplianceCallback complianceCallback) {
        callback = complianceCallback;
    }

    /**
     * The activity is ignored in this stub, which shows no verification screen.
     */
    public static void startup(Activity activity, String userId) {
        int code = TextUtils.isEmpty(userId) ? 1200 : 500;
        if (nextStartupCode != null) {
            code = nextStartupCode;
            nextStartupCode = null;
        }
        report(code);
    }

    public static void exit() {
        report(1000);
    }

    /** Makes the next startup report this code instead. */
    public static void setNextStartupCode(int code) {
        nextStartupCode = code;
    }

    private static void report(int code) {
        TapTapComplianceCallback current = callback;
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(() -> current.onComplianceResult(code, Collections.emptyMap()));
        }
    }
}
