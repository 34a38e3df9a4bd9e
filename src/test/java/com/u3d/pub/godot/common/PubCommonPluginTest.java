/*
 * Checks which id getDeviceUserId returns: the telephony device id once READ_PHONE_STATE is
 * granted, otherwise ANDROID_ID, and an empty string when ANDROID_ID holds the value the test
 * calls a known default.
 */
package com.u3d.pub.godot.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.u3d.pub.example.GodotHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PubCommonPluginTest {

    /**
     * Writes ANDROID_ID into Robolectric's secure settings, where the plugin reads it.
     */
    private static void setAndroidId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void deviceIdWhenPhoneStateIsGranted() throws Exception {
        GodotHost host = new GodotHost();
        // The permission is granted before the call; without it the device id is ignored, as the
        // next test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        setAndroidId("a1b2c3d4e5f60718");
        assertEquals("860000000000001", host.call("PubCommonPlugin", "getDeviceUserId"));
    }

    @Test
    public void androidIdWithoutPhoneStateUnlessKnownDefault() throws Exception {
        GodotHost host = new GodotHost();
        // A device id is set but the permission is not granted, so it must be passed over in
        // favour of ANDROID_ID.
        shadowOf((TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        setAndroidId("a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", host.call("PubCommonPlugin", "getDeviceUserId"));

        setAndroidId("9774d56d682e549c");
        assertEquals("", host.call("PubCommonPlugin", "getDeviceUserId"));
    }
}
