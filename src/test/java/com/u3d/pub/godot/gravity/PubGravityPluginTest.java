/*
 * Tests the Gravity plugin against the SDK stub, which queues one JSON record per report and
 * writes each to the GravityEngine log tag on flush. flushed() reads those log lines back as JSON,
 * so a test sees exactly what flush handed on, and started() gives a host whose queue is already
 * empty. Each test uses its own access token because the stub keeps one SDK instance per token in
 * a static map, with that instance's queue and client id.
 */
package com.u3d.pub.godot.gravity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.u3d.pub.example.GodotHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.godotengine.godot.Dictionary;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PubGravityPluginTest {
    private static final String PLUGIN = "PubGravityPlugin";

    /** Flushes, then gives the records that the SDK handed on. */
    private static List<JSONObject> flushed(GodotHost host) throws Exception {
        // ShadowLog keeps earlier lines, so it is cleared first; otherwise records from an older
        // flush would be counted again.
        ShadowLog.clear();
        host.call(PLUGIN, "flush");
        List<JSONObject> records = new ArrayList<>();
        // Only the SDK's tag is read, so the plugin's own log lines under PubGravityPlugin are
        // left out.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GravityEngine")) {
            records.add(new JSONObject(item.msg));
        }
        return records;
    }

    private static GodotHost started(String token) throws Exception {
        GodotHost host = new GodotHost();
        host.call(PLUGIN, "startGravity", token);
        // Anything queued while starting is flushed away, so later assertions count only the
        // test's own records.
        flushed(host);
        return host;
    }

    /**
     * Takes alternating keys and values. Keys must be Strings and the count even, or a cast or
     * index exception is thrown.
     */
    private static Dictionary dictionary(Object... keysAndValues) {
        Dictionary dictionary = new Dictionary();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            dictionary.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return dictionary;
    }

    @Test
    public void initializedOnlyAfterSuccessfulInitialize() throws Exception {
        GodotHost host = new GodotHost();
        host.call(PLUGIN, "startGravity", "token-a");
        assertEquals(false, host.call(PLUGIN, "isGravityInitialized"));
        host.call(PLUGIN, "initializeGravity", "token-a", "client-1", "player", "taptap", true);
        assertEquals(true, host.call(PLUGIN, "isGravityInitialized"));
        // An empty client id makes initialize fail and the flag falls back to false, so the flag
        // follows the latest initialize rather than staying set.
        host.call(PLUGIN, "initializeGravity", "token-a", "", "player", "taptap", false);
        assertEquals(false, host.call(PLUGIN, "isGravityInitialized"));
    }

    @Test
    public void reportsSendTheirEventsOnlyOnceSetUp() throws Exception {
        GodotHost host = new GodotHost();
        // A report made before any setup is dropped, not held: the flush after initialize below
        // finds nothing, and initialize itself queues no record.
        host.call(PLUGIN, "reportRegisterEvent");
        host.call(PLUGIN, "initializeGravity", "token-b", "client-2", "player", "taptap", false);
        assertTrue(flushed(host).isEmpty());

        host.call(PLUGIN, "reportRegisterEvent");
        host.call(PLUGIN, "reportPayEvent", 600, "CNY", "order-1", "gems", "wechat");
        host.call(PLUGIN, "reportAdShowEvent", "tobid", "reward-1", "source-1", "reward", "csj", 1.5);
        List<JSONObject> records = flushed(host);
        assertEquals(3, records.size());
        // client_id comes from the successful initialize above.
        assertEquals("client-2", records.get(0).getString("client_id"));
        JSONObject pay = records.get(1).getJSONObject("properties");
        assertEquals(600, pay.getInt("$pay_amount"));
        assertEquals("order-1", pay.getString("$order_id"));
        assertEquals("wechat", pay.getString("$pay_method"));
        // 1.5 passes through the SDK's float ecpm and is exact as a float, so a delta of 0 holds.
        assertEquals(1.5, records.get(2).getJSONObject("properties").getDouble("$ecpm"), 0);
        assertTrue(flushed(host).isEmpty());
    }

    @Test
    public void customEventTurnsDictionaryIntoProperties() throws Exception {
        GodotHost host = started("token-c");
        // Non-string list items are dropped: the list a, 1, b comes out as ["a","b"], as asserted
        // below.
        host.call(PLUGIN, "reportCustomEvent", "level_up", dictionary("level", 3, "tags", Arrays.asList("a", 1, "b")));
        host.call(PLUGIN, "reportCustomEvent", "open_shop", new Dictionary());
        // An empty event name sends nothing, which is why only two records follow.
        host.call(PLUGIN, "reportCustomEvent", "", dictionary("level", 3));
        List<JSONObject> records = flushed(host);
        assertEquals(2, records.size());
        assertEquals("level_up", records.get(0).getString("event"));
        assertEquals("{\"level\":3,\"tags\":[\"a\",\"b\"]}", records.get(0).getJSONObject("properties").toString());
        assertEquals("open_shop", records.get(1).getString("event"));
        // An empty dictionary gives a record without properties.
        assertTrue(records.get(1).isNull("properties"));
    }

    @Test
    public void userPropertiesSetSetOnceAndIncrement() throws Exception {
        GodotHost host = started("token-d");
        host.call(PLUGIN, "setUserProperty", dictionary("vip", 2));
        host.call(PLUGIN, "initUserProperty", dictionary("first_day", "2026-12-16"));
        host.call(PLUGIN, "addUserProperty", dictionary("coins", 50));
        // An empty dictionary sends no user record, so three records remain.
        host.call(PLUGIN, "setUserProperty", new Dictionary());
        List<JSONObject> records = flushed(host);
        assertEquals(3, records.size());
        assertEquals("user_set", records.get(0).getString("type"));
        assertEquals(2, records.get(0).getJSONObject("properties").getInt("vip"));
        assertEquals("user_setOnce", records.get(1).getString("type"));
        assertEquals("user_increment", records.get(2).getString("type"));
        assertEquals(50, records.get(2).getJSONObject("properties").getInt("coins"));
    }

    @Test
    public void testMapAndHelloWorldLog() throws Exception {
        // No start is needed; these calls only log under the plugin's own tag, one line each, in
        // call order.
        GodotHost host = new GodotHost();
        ShadowLog.clear();
        host.call(PLUGIN, "testMapFromGodot", dictionary("gold", 10));
        host.call(PLUGIN, "helloWorld");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(PLUGIN);
        assertTrue(logs.get(0).msg.contains("gold: 10"));
        assertTrue(logs.get(1).msg.startsWith("helloWorld"));
    }
}
