package com.taptap.sdk.kit.internal.exception;

/**
 * Stand-in for the TapTap SDK's exception: it carries its message.
 */
public class TapTapException extends Exception {
    public TapTapException(String message) {
        super(message);
    }
}
