package cn.gravity.android;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the Gravity Engine analytics SDK, whose server can't be reached from here: one
 * instance per access token. Each track and user call queues the record that the server would
 * receive; flush() hands the queued records on to the log (tag GravityEngine) and empties the
 * queue. initialize answers on the main thread after the call returns.
 */
public class GravityEngineSDK {
    private static final String TAG = "GravityEngine";
    private static final Map<String, GravityEngineSDK> INSTANCES = new HashMap<>();

    private final GEConfig config;
    private final List<JSONObject> queue = new ArrayList<>();
    private String clientId;

    private GravityEngineSDK(GEConfig config) {
        this.config = config;
    }

    public static synchronized GravityEngineSDK setupAndStart(GEConfig config) {
        GravityEngineSDK sdk = INSTANCES.get(config.getAccessToken());
        if (sdk == null) {
            sdk = new GravityEngineSDK(config);
            INSTANCES.put(config.getAccessToken(), sdk);
        }
        return sdk;
    }

    /**
     * Here only an empty token or client id fails, with no server call; the name, channel and
     * attribution flag are only copied into initParams.
     */
    public void initialize(String accessToken, String clientId, String clientName, String channel,
            InitializeCallback callback, boolean enableSyncAttribution) {
        JSONObject initParams = json("access_token", accessToken, "client_id", clientId, "client_name", clientName,
                "channel", channel, "enable_sync_attribution", enableSyncAttribution);
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(clientId)) {
            main.post(() -> callback.onFailed("access token and client id are required", initParams));
            return;
        }
        this.clientId = clientId;
        JSONObject distinctParams = json("client_id", clientId);
        main.post(() -> callback.onSuccess(distinctParams, initParams));
    }

    public void trackRegisterEvent() {
        track("$AppRegister");
    }

    public void trackPayEvent(int amount, String payType, String orderId, String payReason, String payMethod) {
        track("$PayEvent", json("$pay_amount", amount, "$pay_type", payType, "$order_id", orderId,
                "$pay_reason", payReason, "$pay_method", payMethod));
    }

    public void trackAdShowEvent(String adUnionType, String adPlacementId, String adSourceId, String adType,
            String adnType, float ecpm) {
        track("$AdShow", json("$ad_union_type", adUnionType, "$ad_placement_id", adPlacementId,
                "$ad_source_id", adSourceId, "$ad_type", adType, "$adn_type", adnType, "$ecpm", ecpm));
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public void track(String eventName, JSONObject properties) {
        queue("track", eventName, properties);
    }

    public void user_set(JSONObject properties) {
        queue("user_set", null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        queue("user_setOnce", null, properties);
    }

    public void user_increment(JSONObject properties) {
        queue("user_increment", null, properties);
    }

    public synchronized void flush() {
        for (JSONObject record : queue) {
            Log.i(TAG, record.toString());
        }
        queue.clear();
    }

    private synchronized void queue(String type, String eventName, JSONObject properties) {
        JSONObject record = json("type", type, "event", eventName, "properties", properties,
                "access_token", config.getAccessToken(), "client_id", clientId, "time", System.currentTimeMillis());
        queue.add(record);
    }

    /** A JSON object of the given keys and values; a null value leaves its key out. */
    private static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }
}
