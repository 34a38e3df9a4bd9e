package com.u3d.pub.godot.gravity;

public final class R {
   private R() {
   }
}
