/*
 * Returns a device identifier to Godot by trying the telephony device ID first and falling back to
 * the secure-settings Android ID. The telephony path is used only when READ_PHONE_STATE has
 * already been granted, and the Android ID path skips one filtered value. Both private helpers
 * catch their own exceptions and return null, so getDeviceUserId only checks each result for null
 * or empty. Every failure path, including a missing activity, gives Godot an empty string rather
 * than null.
 */
package com.u3d.pub.godot.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.UsedByGodot;

public class PubCommonPlugin extends GodotPlugin {

    private static final String TAG = "PubCommonPlugin";
    
    // Android 设备上常见的默认 Android ID（用于过滤）
    private static final String DEFAULT_ANDROID_ID = "9774d56d682e549c";

    /**
     * 构造函数
     *
     * @param godot 主类引用
     */
    public PubCommonPlugin(Godot godot) {
        super(godot);
    }

    /**
     * 获取设备唯一标识
     * 优先获取 DeviceId/Imei，如果无法获取或获取不到则获取 Android ID
     * 
     * @return 设备唯一标识，如果获取失败则返回空字符串
     */
    @UsedByGodot
    public String getDeviceUserId() {
        try {
            // The plugin can exist without an attached activity; in that case no system service is
            // queried and Godot gets "".
            Activity activity = getActivity();
            if (activity == null) {
                Log.e(TAG, "Context is null, cannot get device user ID");
                return "";
            }
            
            // 优先尝试获取 DeviceId/Imei
            String deviceId = getDeviceId(activity);
            // An empty ID is treated like null, so a blank device ID falls through to the Android
            // ID instead of being returned.
            if (deviceId != null && !deviceId.isEmpty()) {
                Log.d(TAG, "Got DeviceId/Imei: " + deviceId);
                return deviceId;
            }
            
            // 如果无法获取或获取不到，则获取 Android ID
            String androidId = getAndroidId(activity);
            if (androidId != null && !androidId.isEmpty()) {
                Log.d(TAG, "Got Android ID: " + androidId);
                return androidId;
            }
            
            Log.w(TAG, "Failed to get any device ID");
            return "";
        } catch (Exception e) {
            Log.e(TAG, "Error getting device user ID", e);
            return "";
        }
    }

    /**
     * 获取 DeviceId/Imei
     * 需要已获取过权限，如果没获取过，调用getDeviceUserId会返回Android ID
     * 
     * @param context Context
     * @return DeviceId/Imei，如果获取失败则返回 null
     */
    private String getDeviceId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // 检查 READ_PHONE_STATE 权限
            if (telephonyManager != null && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                String deviceId = telephonyManager.getDeviceId();
                if (deviceId != null && !deviceId.isEmpty()) {
                    return deviceId;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting DeviceId/Imei", e);
        }
        return null;
    }

    /**
     * 获取 Android ID
     * 
     * @param context Context
     * @return Android ID，如果获取失败则返回 null
     */
    private String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            
            // 过滤掉已知的默认值
            if (androidId != null && !androidId.isEmpty() 
                    && !DEFAULT_ANDROID_ID.equals(androidId)) {
                return androidId;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting Android ID", e);
        }
        return null;
    }

    @Override
    public String getPluginName() {
        // This name is the one Godot uses to look up the plugin singleton, so it must match the
        // name the scripts ask for.
        return BuildConfig.GODOT_PLUGIN_NAME;
    }

}
