package com.u3d.pub.godot.taptap;

/**
 * R类
 */
public final class R {
    private R() {
        // 防止实例化
    }
}
