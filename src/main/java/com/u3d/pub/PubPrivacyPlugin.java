/*
 * Godot plugin that lets game scripts open the privacy screen and read the consent flag.
 * showPrivacyPolicy starts PubActivity in plugin mode for a result with request code 1001. When
 * that result comes back through onMainActivityResult, RESULT_OK emits privacy_accepted and any
 * other code emits privacy_rejected. isPrivacyPolicyAccepted reads the stored flag through
 * PubActivity's static helper. Both script-facing methods return false rather than throw when no
 * activity is available or an exception occurs.
 */
package com.u3d.pub;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;

/**
 * PubPrivacyPlugin
 * 隐私政策与用户协议插件
 */
public class PubPrivacyPlugin extends GodotPlugin
{
    private static final String TAG = BuildConfig.GODOT_PLUGIN_NAME;
    /**
     * Tells this plugin's result apart from other activity results routed to onMainActivityResult.
     */
    private static final int PRIVACY_REQUEST_CODE = 1001;

    public PubPrivacyPlugin(Godot godot)
    {
        super(godot);
    }

    @Override
    public Set<SignalInfo> getPluginSignals()
    {
        // Copies the base set and adds the two signals this plugin emits; the names must match
        // those passed to emitSignal.
        Set<SignalInfo> signals = new HashSet<>(super.getPluginSignals());
        signals.add(new SignalInfo("privacy_accepted")); // 是否同意隐私政策
        signals.add(new SignalInfo("privacy_rejected")); // 是否拒绝隐私政策
        return signals;
    }

    /**
     * 打开隐私协议界面
     * @return 是否成功打开
     */
    @UsedByGodot
    public boolean showPrivacyPolicy()
    {
        try
        {
            Activity activity = getActivity();
            if (activity == null)
            {
                Log.e(TAG, "Activity is null, cannot show privacy policy");
                return false;
            }

            Intent intent = new Intent(activity, PubActivity.class);
            intent.putExtra("is_plugin_mode", true); // 标记为插件模式
            // Started for a result so the outcome returns through onMainActivityResult; true below
            // means only that the launch succeeded, not that consent was given.
            activity.startActivityForResult(intent, PRIVACY_REQUEST_CODE);

            Log.d(TAG, "Privacy policy activity started");
            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to show privacy policy", e);
            return false;
        }
    }

    /**
     * 检查是否已同意隐私政策
     */
    @UsedByGodot
    public boolean isPrivacyPolicyAccepted()
    {
        try
        {
            Activity activity = getActivity();
            if (activity == null)
            {
                return false;
            }
            return PubActivity.isPrivacyPolicyAccepted(activity);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to check privacy policy status", e);
            return false;
        }
    }

    @Override
    public void onMainActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onMainActivityResult(requestCode, resultCode, data);

        if (requestCode == PRIVACY_REQUEST_CODE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // 用户同意隐私政策
                Log.d(TAG, "Privacy policy accepted");
                emitSignal("privacy_accepted");
            }
            else
            {
                // 用户拒绝隐私政策
                Log.d(TAG, "Privacy policy rejected");
                // Any result other than RESULT_OK counts as a rejection, including the default
                // RESULT_CANCELED when PubActivity finishes without setting a result.
                emitSignal("privacy_rejected");
            }
        }
    }

    @Override
    public String getPluginName()
    {
        // The plugin name Godot sees, taken from BuildConfig.
        return TAG;
    }
}
