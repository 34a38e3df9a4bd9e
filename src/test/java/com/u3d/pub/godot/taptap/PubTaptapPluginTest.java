/*
 * Tests the TapTap plugin's sign-in against the login and compliance stubs, reading state through
 * isLoggedIn, getOpenId and the status entry of getCurrentUser. In the CN region a successful
 * sign-in is followed by a compliance check, and the user counts as logged in only if that check
 * passes. The global region, in either letter case, skips the check. Outcomes are set up before a
 * login through the stubs' static cancelNextLogin, failNextLogin and setNextStartupCode.
 */
package com.u3d.pub.godot.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.login.TapTapLogin;
import com.u3d.pub.example.GodotHost;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PubTaptapPluginTest {
    private static final String PLUGIN = "PubTaptapPlugin";

    /** A host whose plugin is initialized for the region, with no one signed in. */
    private static GodotHost initialized(String region) throws Exception {
        GodotHost host = new GodotHost();
        host.call(PLUGIN, "setRegion", region);
        assertEquals(true, host.call(PLUGIN, "initializeTapTap", "client-1", "token-1"));
        host.call(PLUGIN, "logout");
        return host;
    }

    private static Object status(GodotHost host) throws Exception {
        return ((Map<?, ?>) host.call(PLUGIN, "getCurrentUser")).get("status");
    }

    @Test
    public void loginBeforeInitializeIsRefused() throws Exception {
        GodotHost host = new GodotHost();
        assertEquals(false, host.call(PLUGIN, "isInitialized"));
        // Before initialization, login returns false at once and shows a toast asking for
        // initialization first.
        assertEquals(false, host.call(PLUGIN, "login"));
        assertEquals("请先初始化TapTap SDK", ShadowToast.getTextOfLatestToast());
        assertEquals("not_initialized", status(host));
        // getOpenId gives an empty string, not null, when no one is signed in.
        assertEquals("", host.call(PLUGIN, "getOpenId"));
    }

    @Test
    public void cnLoginRunsComplianceCheckUntilLogout() throws Exception {
        GodotHost host = initialized("CN");
        assertEquals(true, host.call(PLUGIN, "isInitialized"));
        assertEquals(true, host.call(PLUGIN, "login"));
        assertEquals(true, host.call(PLUGIN, "isLoggedIn"));
        Map<?, ?> user = (Map<?, ?>) host.call(PLUGIN, "getCurrentUser");
        assertEquals("logged_in", user.get("status"));
        // The login stub builds ids from the client id given to initializeTapTap: client-1 gives
        // open-client-1 and union-client-1.
        assertEquals("open-client-1", user.get("openId"));
        assertEquals("union-client-1", user.get("unionId"));
        assertEquals("TapTap Player", user.get("name"));
        assertEquals("", user.get("avatar"));
        assertEquals("open-client-1", host.call(PLUGIN, "getOpenId"));

        assertEquals(true, host.call(PLUGIN, "logout"));
        assertEquals(false, host.call(PLUGIN, "isLoggedIn"));
        // After logout in CN the status is not_compliant, while global gives not_logged_in.
        assertEquals("not_compliant", status(host));
    }

    @Test
    public void cnComplianceRestrictionHidesTheUser() throws Exception {
        GodotHost host = initialized("CN");
        // A startup code other than the stub's 500 leaves the TapTap sign-in in place, but the
        // plugin reports no user.
        TapTapCompliance.setNextStartupCode(1030);
        host.call(PLUGIN, "login");
        assertEquals(false, host.call(PLUGIN, "isLoggedIn"));
        assertEquals("not_compliant", status(host));
        assertEquals("", host.call(PLUGIN, "getOpenId"));
    }

    @Test
    public void globalLoginSkipsCompliance() throws Exception {
        GodotHost host = initialized("global");
        host.call(PLUGIN, "login");
        assertEquals(true, host.call(PLUGIN, "isLoggedIn"));
        assertEquals("logged_in", status(host));
        host.call(PLUGIN, "logout");
        assertEquals("not_logged_in", status(host));
    }

    @Test
    public void cancelRetriesAfterThreeSecondsUntilLogout() throws Exception {
        GodotHost host = initialized("GLOBAL");
        // The cancel shows a toast and schedules a retry three seconds later on the main looper.
        // The retry signs in because the stub's cancel applies only once.
        TapTapLogin.cancelNextLogin();
        host.call(PLUGIN, "login");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("已取消"));
        assertEquals(false, host.call(PLUGIN, "isLoggedIn"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(true, host.call(PLUGIN, "isLoggedIn"));

        host.call(PLUGIN, "logout");
        TapTapLogin.cancelNextLogin();
        host.call(PLUGIN, "login");
        // Logging out within the three seconds drops the pending retry, so no sign-in follows.
        host.call(PLUGIN, "logout");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(false, host.call(PLUGIN, "isLoggedIn"));
    }

    @Test
    public void failedLoginShowsToast() throws Exception {
        GodotHost host = initialized("GLOBAL");
        TapTapLogin.failNextLogin("network unreachable");
        // login returns true once the request is started, even though it then fails; compare the
        // false returned before initialization.
        assertEquals(true, host.call(PLUGIN, "login"));
        assertEquals("TapTap登录失败: network unreachable", ShadowToast.getTextOfLatestToast());
        assertEquals(false, host.call(PLUGIN, "isLoggedIn"));
    }
}
