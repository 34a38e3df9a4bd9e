package cn.gravity.android;

import org.json.JSONObject;

/**
 * Replacement for the Gravity Engine analytics SDK's initialize callback.
 */
public interface InitializeCallback {
    void onFailed(String errorMessage, JSONObject initParams);

    void onSuccess(JSONObject distinctParams, JSONObject initParams);
}
