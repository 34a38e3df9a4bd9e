/*
 * Declares the cache contract a data source reads through: open it with a(), check b(), get the
 * size from c(), then read bytes by position until -1, with failures thrown as m.
 */
package com.tencent.klevin.e.k;

/**
 * The video cache that VideoCacheDataSource reads from; its caller hands it in.
 */
public interface e {
    /** Opens the cache. */
    void a() throws m;

    /** Whether the cache is open. */
    boolean b();

    /** The size of the cached media. */
    long c() throws m;

    /** Reads up to size bytes at position into buffer from offset; returns the count read, or -1 at the end. */
    int a(long position, byte[] buffer, int offset, int size) throws m;

    /** Told when the data source opens and closes. */
    interface a {
        void a();

        void b();
    }
}
