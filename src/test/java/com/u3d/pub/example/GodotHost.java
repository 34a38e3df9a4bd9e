/*
 * Stands in for the Godot engine under Robolectric so plugin tests can run without it. The
 * constructor builds a GameActivity and wraps it in a Godot whose signal hook appends to signals.
 * It then constructs every plugin class named by a meta-data key with the v2 prefix. call finds a
 * @UsedByGodot method by name and argument count and invokes it. runStartedActivity plays out the
 * activity a plugin started for a result and delivers the result back, where GameActivity forwards
 * it to every plugin.
 */
package com.u3d.pub.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.UsedByGodot;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host example: does the Godot engine's part for this project's plugins, under Robolectric. On an
 * activity that stands for the game's, it makes the Godot, constructs each plugin that the
 * manifest registers, calls their methods by name as a game script does, forwards the activity's
 * results to every plugin and collects the signals that reach the game.
 */
public class GodotHost {
    /**
     * Meta-data keys under this prefix name plugin classes, and the rest of each key must equal
     * the plugin's name.
     */
    private static final String PLUGIN_PREFIX = "org.godotengine.plugin.v2.";

    /** Stands for the game's activity: Godot hands its activity results to every plugin. */
    public static class GameActivity extends Activity {
        /**
         * Assigned in the GodotHost constructor before any plugin exists.
         */
        private GodotHost host;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Every plugin receives every result, so each must ignore request codes it did not
            // issue.
            for (GodotPlugin plugin : host.plugins.values()) {
                plugin.onMainActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /** A signal as it reaches the game. */
    public static final class Signal {
        public final String plugin;
        public final String name;
        public final Object[] args;

        Signal(String plugin, String name, Object[] args) {
            this.plugin = plugin;
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            // Gives, for example, PubPrivacyPlugin.privacy_accepted[] for a signal with no
            // arguments.
            return plugin + "." + name + Arrays.toString(args);
        }
    }

    public final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    /**
     * LinkedHashMap keeps the order in which plugins were constructed, which is also the order in
     * which results are forwarded.
     */
    public final Map<String, GodotPlugin> plugins = new LinkedHashMap<>();
    public final List<Signal> signals = new ArrayList<>();

    public GodotHost() throws Exception {
        activity.host = this;
        // Overriding onPluginSignal records each emitted signal into signals.
        Godot godot = new Godot(activity) {
            @Override
            public void onPluginSignal(String pluginName, String signalName, Object[] args) {
                signals.add(new Signal(pluginName, signalName, args));
            }
        };
        // GET_META_DATA is needed for the bundle to be filled.
        Bundle metaData = activity.getPackageManager()
                .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        for (String key : metaData.keySet()) {
            if (key.startsWith(PLUGIN_PREFIX)) {
                // Each plugin class needs a public constructor that takes a Godot, otherwise
                // getConstructor throws.
                GodotPlugin plugin = (GodotPlugin) Class.forName(metaData.getString(key))
                        .getConstructor(Godot.class).newInstance(godot);
                // A key whose suffix differs from getPluginName stops construction, for example a
                // key ending in Foo for a plugin named Bar.
                if (!key.equals(PLUGIN_PREFIX + plugin.getPluginName())) {
                    throw new IllegalStateException(key + " does not match " + plugin.getPluginName());
                }
                plugins.put(plugin.getPluginName(), plugin);
            }
        }
    }

    /**
     * Calls a plugin's method by name as a game script does, then lets the main thread run what
     * is due, as the engine's frames go on.
     */
    public Object call(String plugin, String method, Object... args) throws Exception {
        // Matching uses only the name, the UsedByGodot annotation and the argument count, so among
        // overloads with the same arity, the first one getMethods returns wins.
        for (Method candidate : plugins.get(plugin).getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(UsedByGodot.class)
                    && candidate.getParameterCount() == args.length) {
                // Arguments are passed as given, so their runtime types must fit the parameters.
                Object result = candidate.invoke(plugins.get(plugin), args);
                // Idling runs work the plugin posted to the main thread before the result is
                // returned.
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        // When nothing matches, including a method without UsedByGodot, a NoSuchMethodException is
        // thrown.
        throw new NoSuchMethodException(plugin + "." + method);
    }

    /**
     * Plays Android's part for the activity that a plugin started for a result: starts it, lets
     * the player act on it, and hands its result back to the game's activity.
     */
    public <A extends Activity> A runStartedActivity(Class<A> type, Consumer<A> player) {
        // Takes the next intent the game activity started for a result, so a plugin must have
        // started one first.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        A started = Robolectric.buildActivity(type, intent).setup().get();
        player.accept(started);
        // Idling first ensures that results set by posted work are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity result = shadowOf(started);
        // receiveResult delivers the code and intent to GameActivity.onActivityResult, which hands
        // them to the plugins.
        shadowOf(activity).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        return started;
    }

    /** The last signal that reached the game, or null. */
    public Signal lastSignal() {
        // Null when no signal has arrived, for example right after signals.clear().
        return signals.isEmpty() ? null : signals.get(signals.size() - 1);
    }
}
