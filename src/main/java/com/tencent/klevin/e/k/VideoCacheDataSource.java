/*
 * Serves a media player's random-access reads from the cache object passed in at construction,
 * through MediaDataSource's readAt, getSize and close. readAt forwards each read to the cache
 * after first calling notifyOpened, as the note inside it describes. close calls notifyClosed and
 * empties the listener list, so a callback set with setCallback hears an open and close pair for
 * each session. Cache failures surface as IOException from readAt but as a size of 0 from getSize.
 */
package com.tencent.klevin.e.k;

import android.media.MediaDataSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

//视频缓存数据源实现
public class  VideoCacheDataSource extends MediaDataSource {
    private final String url;
    private final e cache;
    /**
     * Thread-safe list handed to s at construction; close() empties it.
     */
    private final List<b> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean sourceReady = false;  // 标志位：是否已通知数据源打开
    private e.a callback;

    public VideoCacheDataSource(String url, c config, e cache) {
        this.url = url;
        this.cache = cache;
        new s(url, listeners);
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // Without a cache no read can happen, so the player gets an IOException instead of a byte
        // count.
        if (cache == null) {
            throw new IOException("read video failed");
        } else {
            try {
                // When cache.b() is false, a() runs before the read and the callback hears the
                // open notice; sourceReady then limits the notice to once until close()
                // resets it.
                if (!cache.b()) {
                    this.cache.a();
                    this.notifyOpened();
                    sourceReady = true;
                } else if (!sourceReady) {
                    notifyOpened();
                    sourceReady = true;
                }
                // Returns whatever count the cache reports for reading size bytes at position into
                // buffer, starting at offset.
                return cache.a(position, buffer, offset, size);
            } catch (m e) {
                e.printStackTrace();
                KlevinLog.logErrorWithCause("KLEVIN_VideoCacheDataSource", "read cache failed: " + e.getMessage(), e);
                // Rethrown as IOException, the only checked type readAt declares, with the
                // original kept as the cause.
                throw new IOException("read video error: " + e.getMessage(), e);
            }
        }
    }

    //获取视频大小
    @Override
    public long getSize() throws IOException {
        if (cache != null) {
            try {
                long size = cache.c();
                KlevinLog.logDebug("KLEVIN_VideoCacheDataSource", "get media data source size: " + size);
                return size;
            } catch (m e) {
                e.printStackTrace();
                KlevinLog.logErrorWithCause("KLEVIN_VideoCacheDataSource", "get size failed: " + e.getMessage(), e);
                // A failed size lookup reports 0 rather than throwing, unlike the missing-cache
                // case below.
                return 0;
            }
        } else {
            throw new IOException("get video length failed");
        }
    }

    @Override
    public void close() {
        KlevinLog.logDebug("KLEVIN_VideoCacheDataSource", "close proxy media data source, url: " + url);
        listeners.clear();
        notifyClosed();
        // Cleared after notifying, so the first readAt after a close sends the open notice again.
        sourceReady = false;
    }

    public void notifyClosed() {
        // Read once into a local so a concurrent setCallback cannot change it between the null
        // check and the call.
        e.a current = this.callback;
        if(current != null) {
            current.b();
        }
    }

    public void notifyOpened() {
        e.a current = this.callback;
        if(current != null) {
            current.a();
        }
    }

    public void setCallback(e.a callback) {
        this.callback = callback;
    }
}
