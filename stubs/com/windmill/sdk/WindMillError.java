package com.windmill.sdk;

/**
 * Stand-in for the ToBid ad SDK's error: a code and a message.
 */
public class WindMillError {
    public static final int ERROR_NOT_STARTED = 600100;
    public static final int ERROR_PLACEMENT_ID = 600101;
    public static final int ERROR_NOT_READY = 600102;

    private final int errorCode;
    private final String message;

    public WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "WindMillError{code=" + errorCode + ", message=" + message + "}";
    }
}
