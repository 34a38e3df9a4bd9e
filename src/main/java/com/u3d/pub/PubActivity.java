/*
 * Entry screen that gates the app on a stored privacy-consent flag. onCreate reads is_plugin_mode
 * from the launching intent, then checks the agreePrivacyPolicy boolean in the u3dPub preferences.
 * Without consent it shows PubPrivacyFragment. With consent, plugin mode returns RESULT_OK to the
 * caller at once, while standalone mode shows PubSplashFragment or, when the manifest turns the
 * splash off, hands over to the Godot game activity. The static isPrivacyPolicyAccepted lets
 * PubPrivacyPlugin read the same flag without an instance of this activity.
 */
package com.u3d.pub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.u3d.pub.ui.PubPrivacyFragment;
import com.u3d.pub.ui.PubSplashFragment;

public class PubActivity extends AppCompatActivity
{
    /**
     * Set in onCreate; true when PubPrivacyPlugin starts this activity, which then expects a
     * result back instead of a game launch.
     */
    private boolean isPluginMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub);
        Intent intent = getIntent();
        if (intent != null)
        {
            // A missing extra leaves standalone mode (false).
            isPluginMode = intent.getBooleanExtra("is_plugin_mode", false);
        }
        if (isPrivacyPolicyAccepted())
        {
            if (isPluginMode)
            {
                setResult(RESULT_OK);
                finish();
            }
            else
            {
                boolean splash;
                try {
                    // Reads splash_flag_key from the manifest meta-data and defaults to true when
                    // the key or the meta-data is absent. The app's own package is expected to
                    // resolve, so a lookup failure is rethrown.
                    Bundle metaData = getApplicationContext().getPackageManager().getApplicationInfo(
                            getPackageName(), PackageManager.GET_META_DATA).metaData;
                    splash = metaData == null || metaData.getBoolean("splash_flag_key", true);
                }catch (PackageManager.NameNotFoundException e) {
                    throw new RuntimeException(e);
                }
                if (splash) {
                    // Only on first creation: after a configuration change the fragment manager
                    // restores the fragment already added, so adding it again would stack a
                    // duplicate.
                    if (savedInstanceState == null)
                    {
                        PubSplashFragment splashFragment = new PubSplashFragment();
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.fragment_container, splashFragment, "PubSplashFragment")
                                .commit();
                    }
                } else {
                    launchGodotActivity();
                }
            }
        }
        else
        {
            if (savedInstanceState == null)
            {
                PubPrivacyFragment privacyFragment = new PubPrivacyFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, privacyFragment, "PubPrivacyFragment")
                        .commit();
            }
        }
    }
    /**
     * Both overloads read the same preference file and key, defaulting to false so a fresh install
     * starts unaccepted.
     */
    private boolean isPrivacyPolicyAccepted()
    {
        SharedPreferences prefs = getSharedPreferences("u3dPub", MODE_PRIVATE);
        return prefs.getBoolean("agreePrivacyPolicy", false);
    }
    public static boolean isPrivacyPolicyAccepted(Context ctx)
    {
        SharedPreferences prefs = ctx.getSharedPreferences("u3dPub", MODE_PRIVATE);
        return prefs.getBoolean("agreePrivacyPolicy", false);
    }
    private void launchGodotActivity()
    {
        try
        {
            Intent godotIntent = new Intent();
            godotIntent.setClassName(getPackageName(), "com.godot.game.GodotApp");
            // NEW_TASK with CLEAR_TASK starts the game in a fresh task and removes this activity's
            // task, so Back does not return here.
            godotIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(godotIntent);
            finish();
        }
        catch (Exception e)
        {
            // On failure the error is only logged and this activity stays open.
            Log.e("U3D_PUB", "Failed to launch Godot activity", e);
        }
    }
    public boolean isPluginMode()
    {
        return isPluginMode;
    }
}
