/*
 * Plays one game session through a GodotHost, calling each plugin by name in the order a game
 * would and printing what comes back. Privacy consent comes first: the agree button on the started
 * PubActivity is clicked before the device id is read. The ad, TapTap and Gravity plugins are then
 * each set up before they are used. The signals gathered over the whole session are printed at the
 * end.
 */
package com.u3d.pub.example;

import com.u3d.pub.PubActivity;
import com.u3d.pub.R;

import org.godotengine.godot.Dictionary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the host example as a game would use the plugins, printing what the game receives.
 * Run with: mvn -B test -Dtest=GodotHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class GodotHostExample {

    @Test
    public void gameSession() throws Exception {
        GodotHost host = new GodotHost();
        System.out.println("plugins: " + host.plugins.keySet());

        host.call("PubPrivacyPlugin", "showPrivacyPolicy");
        host.runStartedActivity(PubActivity.class, screen -> screen.findViewById(R.id.agree_bt).performClick());
        System.out.println("device user id: " + host.call("PubCommonPlugin", "getDeviceUserId"));

        host.call("PubToBidPlugin", "tobidInit", "demo-app");
        host.call("PubToBidPlugin", "loadRewardedAd", "demo-reward", "player-1");
        host.call("PubToBidPlugin", "showRewardedAd");

        host.call("PubTaptapPlugin", "initializeTapTap", "demo-client", "demo-token");
        host.call("PubTaptapPlugin", "login");
        System.out.println("TapTap user: " + host.call("PubTaptapPlugin", "getCurrentUser"));

        // The arguments are access token, client id, client name, channel and the sync-attribution
        // flag, in the order Gravity's initialize takes them.
        host.call("PubGravityPlugin", "initializeGravity", "demo-token", "player-1", "Player", "demo", false);
        Dictionary properties = new Dictionary();
        properties.put("level", 2);
        host.call("PubGravityPlugin", "reportCustomEvent", "level_up", properties);
        host.call("PubGravityPlugin", "flush");
        System.out.println("Gravity initialized: " + host.call("PubGravityPlugin", "isGravityInitialized"));

        for (GodotHost.Signal signal : host.signals) {
            System.out.println("signal: " + signal);
        }
    }
}
