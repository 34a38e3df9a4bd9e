/*
 * Tests the ToBid ad plugin, whose results reach the game as signals whose first argument is a map
 * with an event entry. started() initializes and then clears the signals, so events() lists, in
 * order, only what the test itself caused. Readiness is checked through the isRewardedAdReady and
 * isInterstitialAdReady calls, and banners are found among the activity's content views.
 */
package com.u3d.pub.godot.tobid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.u3d.pub.example.GodotHost;
import com.windmill.sdk.banner.WMBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PubToBidPluginTest {
    private static final String PLUGIN = "PubToBidPlugin";

    private static GodotHost started() throws Exception {
        GodotHost host = new GodotHost();
        host.call(PLUGIN, "tobidInit", "app-1");
        host.signals.clear();
        return host;
    }

    private static List<String> events(GodotHost host) {
        List<String> events = new ArrayList<>();
        for (GodotHost.Signal signal : host.signals) {
            events.add((String) ((Map<?, ?>) signal.args[0]).get("event"));
        }
        return events;
    }

    /**
     * Looks only at direct children of the content view; null means no banner is attached.
     */
    private static WMBannerView banner(GodotHost host) {
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WMBannerView) {
                return (WMBannerView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void initReportsSuccessOrFailure() throws Exception {
        GodotHost host = new GodotHost();
        // An empty app id fails: the signal's event is init_failed with an Integer code, and the
        // plugin stays uninitialized.
        host.call(PLUGIN, "tobidInit", "");
        Map<?, ?> failed = (Map<?, ?>) host.lastSignal().args[0];
        assertEquals("init_failed", failed.get("event"));
        assertTrue(failed.get("code") instanceof Integer);
        assertEquals(false, host.call(PLUGIN, "isToBidInitialized"));

        // Initializing again with an app id succeeds on the same host after a failure.
        host.call(PLUGIN, "tobidInit", "app-1");
        assertEquals("init_callback", host.lastSignal().name);
        assertEquals("init_success", ((Map<?, ?>) host.lastSignal().args[0]).get("event"));
        assertEquals(true, host.call(PLUGIN, "isToBidInitialized"));
        assertEquals("iam from java, hello world", host.call(PLUGIN, "helloWorld"));
    }

    @Test
    public void rewardedAdLoadsPlaysAndRewards() throws Exception {
        GodotHost host = started();
        host.call(PLUGIN, "loadRewardedAd", "reward-1", "user-1");
        assertEquals(true, host.call(PLUGIN, "isRewardedAdReady"));
        host.call(PLUGIN, "showRewardedAd");
        // One show yields the whole sequence. The play_start map at index 1 carries the placement
        // and user given to the load.
        assertEquals(List.of("load_success", "play_start", "rewarded", "play_end", "closed"), events(host));
        Map<?, ?> playStart = (Map<?, ?>) host.signals.get(1).args[0];
        assertEquals("reward-1", playStart.get("placement_id"));
        assertEquals("user-1", playStart.get("user_id"));
        assertEquals(true, ((Map<?, ?>) host.signals.get(2).args[0]).get("is_reward"));
        // A shown ad is used up, so a new load is needed before the next show.
        assertEquals(false, host.call(PLUGIN, "isRewardedAdReady"));
    }

    @Test
    public void failedRewardedLoadIsNotShown() throws Exception {
        GodotHost host = started();
        // Showing before any load sends no signal, as the final event list, holding only
        // load_failed, shows.
        host.call(PLUGIN, "showRewardedAd");
        // An empty placement id fails the load with an Integer error_code.
        host.call(PLUGIN, "loadRewardedAd", "", "user-1");
        Map<?, ?> failed = (Map<?, ?>) host.lastSignal().args[0];
        assertEquals("load_failed", failed.get("event"));
        assertTrue(failed.get("error_code") instanceof Integer);
        assertEquals(false, host.call(PLUGIN, "isRewardedAdReady"));
        host.call(PLUGIN, "showRewardedAd");
        assertEquals(List.of("load_failed"), events(host));
    }

    @Test
    public void interstitialAdShowsThenLoadsAnew() throws Exception {
        GodotHost host = started();
        assertEquals(false, host.call(PLUGIN, "isInterstitialAdReady"));
        host.call(PLUGIN, "loadInterstitialAd", "inter-1", "user-1");
        assertEquals(true, host.call(PLUGIN, "isInterstitialAdReady"));
        host.call(PLUGIN, "showInterstitialAd");
        assertEquals(false, host.call(PLUGIN, "isInterstitialAdReady"));
        // A new placement id loads again after the show used up the first ad.
        host.call(PLUGIN, "loadInterstitialAd", "inter-2", "user-1");
        assertEquals(true, host.call(PLUGIN, "isInterstitialAdReady"));
    }

    @Test
    public void bannerShowsAtItsSizeUntilHiddenOrClosed() throws Exception {
        GodotHost host = started();
        host.call(PLUGIN, "showBannerAd", "banner-1", "user-1", 640, 100);
        WMBannerView banner = banner(host);
        // The layout params take the width and height given to showBannerAd unchanged.
        assertEquals(640, banner.getLayoutParams().width);
        assertEquals(100, banner.getLayoutParams().height);
        // The banner holds at least one child; its last child is the close control clicked below.
        assertTrue(banner.getChildCount() > 0);
        host.call(PLUGIN, "hideBannerAd");
        assertNull(banner(host));

        host.call(PLUGIN, "showBannerAd", "banner-1", "user-1", 640, 100);
        banner = banner(host);
        // Clicking the last child closes the banner: the banner leaves the content view and is
        // detached from the window.
        banner.getChildAt(banner.getChildCount() - 1).performClick();
        assertNull(banner(host));
        assertFalse(banner.isAttachedToWindow());
    }

    @Test
    public void bannerCallsFromTheScriptThreadRunOnTheUiThread() throws Exception {
        GodotHost host = started();
        host.call(PLUGIN, "showBannerAd", "banner-1", "user-1", 640, 100);
        PubToBidPlugin plugin = (PubToBidPlugin) host.plugins.get(PLUGIN);
        // Calls the plugin directly from a second thread, which stands for the script thread,
        // instead of through the host.
        FutureTask<Void> script = new FutureTask<>(() -> {
            plugin.showBannerAd("banner-2", "user-1", 320, 50);
            plugin.hideBannerAd();
            return null;
        });
        new Thread(script).start();
        // get() waits for the thread to finish. Idling the main looper then runs the posted UI
        // work, showing banner-2 before hiding it, which leaves no banner.
        script.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(banner(host));
    }
}
