package org.godotengine.godot.plugin;

/**
 * Stand-in for Godot's SignalInfo: a plugin signal's name and parameter types; equal by name.
 */
public final class SignalInfo {
    private final String name;
    private final Class<?>[] paramTypes;

    public SignalInfo(String name, Class<?>... paramTypes) {
        // Godot's SignalInfo throws on an empty name; this stub accepts any name.
        this.name = name;
        this.paramTypes = paramTypes;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SignalInfo && name.equals(((SignalInfo) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
