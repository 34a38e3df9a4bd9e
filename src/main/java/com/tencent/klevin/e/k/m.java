/*
 * A checked exception that carries only a message, raised by cache calls.
 */
package com.tencent.klevin.e.k;

/**
 * A failure of the video cache.
 */
public class m extends Exception {
    public m(String message) {
        super(message);
    }
}
