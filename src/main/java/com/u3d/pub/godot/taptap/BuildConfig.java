package com.u3d.pub.godot.taptap;

/**
 * BuildConfig 配置
 */
public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.u3d.pub.godot.taptap";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String GODOT_PLUGIN_NAME = "PubTaptapPlugin";
}
