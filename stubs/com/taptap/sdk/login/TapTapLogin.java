package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

/**
 * Stand-in for TapTap sign-in (a sign-in service is not rebuilt). A login answers on the main
 * thread after the call returns: it signs in the stand-in's account for the client id given to
 * TapTapSdk.init, or fails before init; a test may make the next login cancel or fail instead,
 * as a player or the service would.
 */
public final class TapTapLogin {
    private static TapTapAccount currentAccount;
    private static boolean cancelNext;
    private static String failNext;

    private TapTapLogin() {
    }

    /**
     * The activity and scopes are ignored here; TapTap's own login uses them to open its
     * authorization screen and ask for those scopes.
     */
    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        boolean cancel = cancelNext;
        String failure = TapTapSdk.getOptions() == null ? "TapTapSdk is not initialized" : failNext;
        cancelNext = false;
        failNext = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) {
                callback.onFail(new TapTapException(failure));
            } else if (cancel) {
                callback.onCancel();
            } else {
                String clientId = TapTapSdk.getOptions().getClientId();
                currentAccount = new TapTapAccount("open-" + clientId, "union-" + clientId, "TapTap Player", "");
                callback.onSuccess(currentAccount);
            }
        });
    }

    public static TapTapAccount getCurrentTapAccount() {
        return currentAccount;
    }

    public static void logout() {
        currentAccount = null;
    }

    /** The next login is cancelled by the player. */
    public static void cancelNextLogin() {
        cancelNext = true;
    }

    /** The next login fails with this message. */
    public static void failNextLogin(String message) {
        failNext = message;
    }
}
