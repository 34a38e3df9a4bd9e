package cn.gravity.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the Gravity Engine analytics SDK's configuration: one per access token.
 */
public class GEConfig {
    private static final Map<String, GEConfig> INSTANCES = new HashMap<>();

    private final Context context;
    private final String accessToken;

    private GEConfig(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized GEConfig getInstance(Context context, String accessToken) {
        GEConfig config = INSTANCES.get(accessToken);
        if (config == null) {
            config = new GEConfig(context.getApplicationContext(), accessToken);
            INSTANCES.put(accessToken, config);
        }
        return config;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
