/*
 * Bridges Godot script calls to the Gravity Engine analytics SDK. startGravity or
 * initializeGravity builds the config and SDK instance on the UI thread. The instance is shared by
 * every reporting method, and those run on the calling thread, so reports only take effect after
 * that UI-thread work has run. isInitialized is set by the SDK's initialize callback and read back
 * through isGravityInitialized. Godot Dictionaries are turned into JSONObjects key by key before
 * they are passed to track or to the user_* calls.
 */
package com.u3d.pub.godot.gravity;

import android.app.Activity;
import android.util.Log;

import cn.gravity.android.GEConfig;
import cn.gravity.android.GravityEngineSDK;
import cn.gravity.android.InitializeCallback;

import java.util.List;

import org.godotengine.godot.Dictionary;
import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.UsedByGodot;
import org.json.JSONArray;
import org.json.JSONObject;

public class PubGravityPlugin extends GodotPlugin {

    private static final String TAG = "PubGravityPlugin";

    private GEConfig geConfig;
    /**
     * Stays null until a UI-thread runnable from startGravity or initializeGravity has run; every
     * reporting method checks it first and drops the call when it is null.
     */
    private GravityEngineSDK gravityEngineSDKInstance;
    /**
     * Written only by initializeGravity and its callback; calling startGravity alone leaves it
     * false.
     */
    private boolean isInitialized = false;

    /**
     * 构造函数
     *
     * @param godot 主类引用
     */
    public PubGravityPlugin(Godot godot) {
        super(godot);
    }

    @UsedByGodot
    public void helloWorld() {
        Log.i(TAG, "helloWorld 测试 PubGravityPlugin 5");
    }

    @UsedByGodot
    public void startGravity(String accessToken) {
        // With no activity nothing is created, and every later report is dropped until a start
        // succeeds.
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null, cannot start GravityEngineSDK");
            return;
        }

        // 在UI线程中执行
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing checks for an existing instance, so each call rebuilds the config and
                // calls setupAndStart again.
                geConfig = GEConfig.getInstance(activity, accessToken);
                gravityEngineSDKInstance = GravityEngineSDK.setupAndStart(geConfig);
                Log.i(TAG, "GravityEngineSDK started");
            }
        });
    }

    @UsedByGodot
    public void initializeGravity(String accessToken, String userClientId, String userClientName, String channel, boolean enableSyncAttribution) {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "Activity is null, cannot initialize GravityEngineSDK");
            // Cleared here so isGravityInitialized reports false after a call that could not run.
            isInitialized = false;
            return;
        }

        // 在UI线程中执行
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 如果 geConfig 或 gravityEngineSDKInstance 为空，先初始化 GEConfig
                if (gravityEngineSDKInstance == null || geConfig == null) {
                    geConfig = GEConfig.getInstance(activity, accessToken);
                    gravityEngineSDKInstance = GravityEngineSDK.setupAndStart(geConfig);
                }
                // The result arrives later through the callback, so isInitialized is still at its
                // old value when the Godot call returns; it always reflects the most recent
                // outcome.
                gravityEngineSDKInstance.initialize(accessToken, userClientId, userClientName, channel, new InitializeCallback() {
                    @Override
                    public void onFailed(String errorMessage, JSONObject initParams) {
                        Log.d(TAG, "initialize failed " + errorMessage);
                        isInitialized = false;
                    }

                    @Override
                    public void onSuccess(JSONObject distinctParams, JSONObject initParams) {
                        Log.d(TAG, "initialize success");
                        isInitialized = true;
                    }
                }, enableSyncAttribution);
            }
        });
    }

    /**
     * 上报注册事件
     */
    @UsedByGodot
    public void reportRegisterEvent() {
        // Unlike the other report methods, a null instance makes this a silent no-op with no error
        // log.
        if (gravityEngineSDKInstance != null) {
            gravityEngineSDKInstance.trackRegisterEvent();
            Log.i(TAG, "Reported register event");
        }
    }

    /**
     * 上报支付事件
     * @param amount 金额
     * @param payType 类型
     * @param orderId 订单ID
     * @param payReason 原因
     * @param payMethod 方式
     */
    @UsedByGodot
    public void reportPayEvent(int amount, String payType, String orderId, String payReason, String payMethod) {
        if (gravityEngineSDKInstance != null) {
            gravityEngineSDKInstance.trackPayEvent(amount, payType, orderId, payReason, payMethod);
            Log.i(TAG, "Reported pay event: amount=" + amount + ", type=" + payType + 
                    ", orderId=" + orderId + ", reason=" + payReason + ", method=" + payMethod);
        } else {
            Log.e(TAG, "GravityEngineSDK instance is null, cannot report pay event");
        }
    }

    @UsedByGodot
    public void reportAdShowEvent(String adUnionType, String adPlacementId, String adSourceId, String adType, String adnType, double ecpm) {
        if (gravityEngineSDKInstance != null) {
            // Godot passes ecpm as a double and it is narrowed to float for the SDK; for example
            // 12.3456789 becomes about 12.345679.
            gravityEngineSDKInstance.trackAdShowEvent(adUnionType, adPlacementId, adSourceId, adType, adnType, (float) ecpm);
            Log.i(TAG, "上报广告观看事件: adUnionType=" + adUnionType + ", adPlacementId=" + adPlacementId +
                    ", adSourceId=" + adSourceId + ", adType=" + adType +
                    ", adnType=" + adnType + ", ecpm=" + ecpm + "元");
        } else {
            Log.e(TAG, "GravityEngineSDK 实例为 null，无法上报广告观看事件");
        }
    }

    // 上报自定义事件，properties 为可选
    @UsedByGodot
    public void reportCustomEvent(String eventName, Dictionary properties) {
        // The instance is checked before the name, so an uninitialized SDK is logged even when the
        // event name is also empty.
        if (gravityEngineSDKInstance == null) {
            Log.e(TAG, "GravityEngineSDK 未初始化");
            return;
        }

        if (eventName == null || eventName.isEmpty()) {
            Log.e(TAG, "事件名不能为空");
            return;
        }

        try {
            JSONObject jsonProperties = null;
            // A null or empty Dictionary leaves jsonProperties null, which takes the no-properties
            // track call below instead of sending an empty object.
            if (properties != null && !properties.isEmpty()) {
                jsonProperties = new JSONObject();
                // 将 Godot Dictionary 转换为 JSONObject
                for (Object key : properties.keySet()) {
                    Object value = properties.get(key);
                    // 处理数组类型（List），只保留字符串元素
                    if (value instanceof List) {
                        List<?> listValue = (List<?>) value;
                        JSONArray jsonArray = new JSONArray();
                        for (Object item : listValue) {
                            if (item instanceof String) {
                                jsonArray.put(item);
                            }
                        }
                        // Keys are stringified, so two keys with the same text collide and the one
                        // iterated later replaces the earlier one.
                        jsonProperties.put(String.valueOf(key), jsonArray);
                    } else {
                        // 其它类型按原样放入
                        jsonProperties.put(String.valueOf(key), value);
                    }
                }
            }

            // 上报自定义事件
            if (jsonProperties != null) {
                gravityEngineSDKInstance.track(eventName, jsonProperties);
                Log.i(TAG, "已上报自定义事件: " + eventName + "，属性: " + jsonProperties.toString());
            } else {
                gravityEngineSDKInstance.track(eventName);
                Log.i(TAG, "已上报自定义事件: " + eventName);
            }
        } catch (Exception e) {
            Log.e(TAG, "上报自定义事件异常: " + e.getMessage(), e);
        }
    }

    /**
     * 设置或更新用户属性
     * @param userProperties Godot Dictionary 格式的用户属性
     */
    @UsedByGodot
    public void setUserProperty(Dictionary userProperties) {
        // An empty Dictionary is refused here, whereas reportCustomEvent still sends the event
        // without properties.
        if (gravityEngineSDKInstance == null || userProperties == null || userProperties.isEmpty()) {
            Log.e(TAG, "设置用户属性失败：userProperties 为空或 gravityEngineSDKInstance 未初始化");
            return;
        }

        try {
            // 将 Godot Dictionary 转换为 JSONObject
            JSONObject jsonProperties = new JSONObject();
            // A flat copy: unlike reportCustomEvent, List values are not filtered and are put into
            // the JSONObject as they are.
            for (Object key : userProperties.keySet()) {
                Object value = userProperties.get(key);
                jsonProperties.put(String.valueOf(key), value);
            }

            // 调用 SDK 方法设置用户属性
            gravityEngineSDKInstance.user_set(jsonProperties);
            Log.i(TAG, "设置用户属性: " + jsonProperties.toString());
        } catch (Exception e) {
            Log.e(TAG, "设置用户属性异常: " + e.getMessage(), e);
        }
    }

    /**
     * 初始化用户属性（仅首次设置有效）
     * @param userProperties Godot Dictionary 格式的用户属性
     */
    @UsedByGodot
    public void initUserProperty(Dictionary userProperties) {
        if (gravityEngineSDKInstance == null || userProperties == null || userProperties.isEmpty()) {
            Log.e(TAG, "初始化用户属性失败：userProperties 为空或 gravityEngineSDKInstance 未初始化");
            return;
        }

        try {
            // 将 Godot Dictionary 转换为 JSONObject
            JSONObject jsonProperties = new JSONObject();
            // Same flat conversion as setUserProperty; the two methods differ only in which SDK
            // call receives the result.
            for (Object key : userProperties.keySet()) {
                Object value = userProperties.get(key);
                jsonProperties.put(String.valueOf(key), value);
            }

            // 调用 SDK 方法初始化用户属性（仅首次设置）
            gravityEngineSDKInstance.user_setOnce(jsonProperties);
            Log.i(TAG, "初始化用户属性（仅首次设置有效）: " + jsonProperties.toString());
        } catch (Exception e) {
            Log.e(TAG, "初始化用户属性异常: " + e.getMessage(), e);
        }
    }

    /**
     * 累加用户属性
     * @param userProperties Godot Dictionary 格式的用户属性
     */
    @UsedByGodot
    public void addUserProperty(Dictionary userProperties) {
        if (gravityEngineSDKInstance == null || userProperties == null || userProperties.isEmpty()) {
            Log.e(TAG, "累加用户属性失败：userProperties 为空或 gravityEngineSDKInstance 未初始化");
            return;
        }

        try {
            // 将 Godot Dictionary 转换为 JSONObject
            JSONObject jsonProperties = new JSONObject();
            // Values are copied without type checks; whatever the SDK does with non-numeric values
            // for an increment is up to the SDK.
            for (Object key : userProperties.keySet()) {
                Object value = userProperties.get(key);
                jsonProperties.put(String.valueOf(key), value);
            }

            // 调用 SDK 方法累加用户属性
            gravityEngineSDKInstance.user_increment(jsonProperties);
            Log.i(TAG, "累加用户属性: " + jsonProperties.toString());
        } catch (Exception e) {
            Log.e(TAG, "累加用户属性异常: " + e.getMessage(), e);
        }
    }

    @UsedByGodot
    public void flush() {
        if (gravityEngineSDKInstance != null) {
            try {
                // Exceptions from the SDK flush are logged and not passed back to Godot.
                gravityEngineSDKInstance.flush();
                Log.i(TAG, "已调用 flush()，立即上报所有缓存的事件");
            } catch (Exception e) {
                Log.e(TAG, "flush() 上报缓存事件异常: " + e.getMessage(), e);
            }
        } else {
            Log.e(TAG, "flush() 失败：gravityEngineSDKInstance 未初始化");
        }
    }

    @UsedByGodot
    public void testMapFromGodot(Dictionary mapData) {
        if (mapData == null) {
            Log.i(TAG, "Godot 传入的 mapData 为空");
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("Godot 传入的 mapData 内容:\n");
        for (Object key : mapData.keySet()) {
            Object value = mapData.get(key);
            builder.append(String.valueOf(key))
                    .append(": ")
                    .append(String.valueOf(value))
                    .append("\n");
        }
        Log.i(TAG, builder.toString());
    }

    @Override
    public String getPluginName() {
        // Must match the singleton name the Godot scripts use to find this plugin.
        return BuildConfig.GODOT_PLUGIN_NAME;
    }

    @UsedByGodot
    public boolean isGravityInitialized() {
        // False until onSuccess runs, and false again after onFailed or an initializeGravity call
        // with no activity.
        return isInitialized;
    }

}
