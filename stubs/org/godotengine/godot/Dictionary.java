package org.godotengine.godot;

import java.util.HashMap;

/**
 * Stand-in for Godot's Dictionary as the engine hands it to Android plugins.
 */
public class Dictionary extends HashMap<String, Object> {
}
