package org.godotengine.godot;

import android.app.Activity;

/**
 * Stand-in for the Godot engine (org.godotengine.godot.Godot), whose native engine cannot run on
 * the JVM: it is made on the game's Activity and hands the plugins' signals to the host.
 */
public class Godot {
    private final Activity activity;

    public Godot(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Where the engine delivers a plugin's signal to the game. No game runs in this stand-in, so
     * a host that wants the signals overrides this.
     */
    public void onPluginSignal(String pluginName, String signalName, Object[] args) {
    }
}
