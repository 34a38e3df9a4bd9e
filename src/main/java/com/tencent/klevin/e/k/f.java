/*
 * Declares a logger with one method per level, plus an error method that also takes a throwable.
 */
package com.tencent.klevin.e.k;

/**
 * The logger that KlevinLog hands each level to.
 */
public interface f {
    void e(String tag, String message);

    void i(String tag, String message);

    void w(String tag, String message);

    void d(String tag, String message);

    void e(String tag, String message, Throwable throwable);
}
