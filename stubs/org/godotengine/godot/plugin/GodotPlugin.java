package org.godotengine.godot.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Collections;
import java.util.Set;

import org.godotengine.godot.Godot;

/**
 * Stand-in for Godot's GodotPlugin: the engine constructs each plugin with its Godot, hands it
 * the activity results, and delivers the signals that it registered to the game.
 */
public abstract class GodotPlugin {
    private final Godot godot;

    public GodotPlugin(Godot godot) {
        this.godot = godot;
    }

    protected Godot getGodot() {
        return godot;
    }

    protected Activity getActivity() {
        return godot.getActivity();
    }

    public abstract String getPluginName();

    public Set<SignalInfo> getPluginSignals() {
        return Collections.emptySet();
    }

    public void onMainActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * As the engine does, a signal that getPluginSignals() does not register is refused.
     */
    protected void emitSignal(String signalName, Object... signalArgs) {
        // Godot also checks the argument count and types against the registered SignalInfo, and
        // throws in debug builds; this stub checks only the name.
        if (!getPluginSignals().contains(new SignalInfo(signalName))) {
            Log.e("GodotPlugin", "Signal " + signalName + " is not registered for " + getPluginName());
            return;
        }
        godot.onPluginSignal(getPluginName(), signalName, signalArgs);
    }
}
