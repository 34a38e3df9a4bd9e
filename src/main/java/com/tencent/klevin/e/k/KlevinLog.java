/*
 * Static logging front that forwards tagged error, info, warning and debug messages to a swappable
 * sink held in one static field. Each method copies the field into a local before the null check,
 * so a concurrent setLogger call cannot turn it null between the check and the call. Until
 * setLogger is called, the sink built in the static initializer writes straight to
 * android.util.Log at the matching level.
 */
package com.tencent.klevin.e.k;

import android.util.Log;

public class KlevinLog {
    private static f logger;

    public static void logError(String tag, String message) {
        f current = logger;
        if(current != null) current.e(tag, message);
    }

    public static void logInfo(String tag, String message) {
        f current = logger;
        if(current != null) current.i(tag, message);
    }

    public static void logWarn(String tag, String message) {
        f current = logger;
        if(current != null) current.w(tag, message);
    }

    public static void logDebug(String tag, String message) {
        f current = logger;
        if(current != null) current.d(tag, message);
    }

    public static void logErrorWithCause(String tag, String message, Throwable throwable) {
        f current = logger;
        if(current != null) current.e(tag, message, throwable);
    }

    /**
     * Replaces the sink for every later call; passing null turns every log method into a no-op.
     */
    public static void setLogger(f ilogger) {
        logger = ilogger;
    }

    static {
        logger = new f() {
            @Override
            public void e(String tag, String message) {
                Log.e(tag, message);
            }

            @Override
            public void i(String tag, String message) {
                Log.i(tag, message);
            }

            @Override
            public void w(String tag, String message) {
                Log.w(tag, message);
            }

            @Override
            public void d(String tag, String message) {
                Log.d(tag, message);
            }

            @Override
            public void e(String tag, String message, Throwable throwable) {
                Log.e(tag, message, throwable);
            }
        };
    }
}
