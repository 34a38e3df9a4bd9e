/*
 * Exercises PubPrivacyPlugin through GodotHost the way a game script would. The test calls
 * showPrivacyPolicy, acts on the PubActivity that was started, and reads the signal the plugin
 * emits. Agreeing yields privacy_accepted with no splash, and disagreeing yields privacy_rejected.
 * An earlier consent makes the screen finish at once with privacy_accepted. Unrelated request
 * codes and a Godot with no activity leave everything untouched.
 */
package com.u3d.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.u3d.pub.example.GodotHost;

import org.godotengine.godot.Godot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PubPrivacyPluginTest {
    private static final String PLUGIN = "PubPrivacyPlugin";

    @Test
    public void agreeOnTheScreenEmitsPrivacyAccepted() throws Exception {
        GodotHost host = new GodotHost();
        // Before any consent the query returns false, and showPrivacyPolicy returns true when it
        // starts the screen.
        assertEquals(false, host.call(PLUGIN, "isPrivacyPolicyAccepted"));
        assertEquals(true, host.call(PLUGIN, "showPrivacyPolicy"));
        PubActivity screen = host.runStartedActivity(PubActivity.class,
                activity -> activity.findViewById(R.id.agree_bt).performClick());
        assertTrue(screen.isFinishing());
        // When the plugin launches the screen, agreeing finishes it with no splash, unlike a
        // direct launch.
        assertNull(screen.findViewById(R.id.ic_splash_age));
        // The signal text is the plugin name, the signal name and an empty argument list.
        assertEquals("PubPrivacyPlugin.privacy_accepted[]", host.lastSignal().toString());
        assertEquals(true, host.call(PLUGIN, "isPrivacyPolicyAccepted"));
    }

    @Test
    public void disagreeEmitsPrivacyRejected() throws Exception {
        GodotHost host = new GodotHost();
        host.call(PLUGIN, "showPrivacyPolicy");
        host.runStartedActivity(PubActivity.class, activity -> activity.findViewById(R.id.disagree_bt).performClick());
        assertEquals("privacy_rejected", host.lastSignal().name);
        assertEquals(false, host.call(PLUGIN, "isPrivacyPolicyAccepted"));
    }

    @Test
    public void earlierConsentReturnsAcceptedAtOnce() throws Exception {
        GodotHost host = new GodotHost();
        host.call(PLUGIN, "showPrivacyPolicy");
        host.runStartedActivity(PubActivity.class, activity -> activity.findViewById(R.id.agree_bt).performClick());
        // Clearing the signals lets the next check see only what the second call produced.
        host.signals.clear();

        host.call(PLUGIN, "showPrivacyPolicy");
        PubActivity screen = host.runStartedActivity(PubActivity.class, activity -> { });
        assertTrue(screen.isFinishing());
        assertNull(screen.findViewById(R.id.agree_bt));
        assertEquals("privacy_accepted", host.lastSignal().name);
    }

    @Test
    public void otherRequestCodesAndMissingActivityDoNothing() throws Exception {
        GodotHost host = new GodotHost();
        // A result with request code 7 reaches the plugin but produces no signal.
        host.plugins.get(PLUGIN).onMainActivityResult(7, Activity.RESULT_OK, null);
        assertTrue(host.signals.isEmpty());

        // A Godot built with a null activity makes both methods return false.
        PubPrivacyPlugin detached = new PubPrivacyPlugin(new Godot(null));
        assertFalse(detached.showPrivacyPolicy());
        assertFalse(detached.isPrivacyPolicyAccepted());
    }
}
