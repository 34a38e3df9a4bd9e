package com.u3d.pub.godot.tobid;

public final class R {
    private R() {
        // This class is not publicly instantiable.
    }
}
