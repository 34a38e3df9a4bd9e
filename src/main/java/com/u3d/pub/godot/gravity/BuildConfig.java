package com.u3d.pub.godot.gravity;

public final class BuildConfig {

	public static final boolean DEBUG = false;

	public static final String LIBRARY_PACKAGE_NAME = "com.u3d.pub.godot.gravity";

	public static final String BUILD_TYPE = "release";

	/**
	 * Godot 插件名称
	 */
	public static final String GODOT_PLUGIN_NAME = "PubGravityPlugin";
}
