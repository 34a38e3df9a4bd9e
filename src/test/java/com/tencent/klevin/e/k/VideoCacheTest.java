/*
 * Checks VideoCacheDataSource against the in-memory cache from VideoCacheExample, and checks the
 * KlevinLog facade. A shared helper builds each source with a callback that records opened and
 * closed into a list, so tests can assert the order of notifications. The cases cover reading
 * through a cache that is not yet open, one open notice per open period, cache failures turning
 * into IOException or a size of zero, a null cache, and KlevinLog sending lines to Android's log,
 * to a logger that was set, or nowhere.
 */
package com.tencent.klevin.e.k;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {
    /**
     * Filled by every source built through source(); JUnit makes a fresh instance for each test,
     * so it starts empty every time.
     */
    private final List<String> told = new ArrayList<>();

    private VideoCacheDataSource source(e cache) {
        VideoCacheDataSource source = new VideoCacheDataSource("https://cdn.example/v.mp4", new c(), cache);
        source.setCallback(new e.a() {
            @Override
            public void a() {
                told.add("opened");
            }

            @Override
            public void b() {
                told.add("closed");
            }
        });
        return source;
    }

    @Test
    public void readOpensTheCacheFirstAndGivesItsBytes() throws Exception {
        VideoCacheExample.ByteArrayCache cache = new VideoCacheExample.ByteArrayCache("abcdef".getBytes(UTF_8));
        VideoCacheDataSource source = source(cache);
        // getSize passes the cache length through, which is 6 for these six bytes.
        assertEquals(6, source.getSize());
        byte[] buffer = new byte[4];
        // Three bytes at position 2 land in buffer[1..3] as c, d and e. The cache throws on reads
        // before it is opened, so this success shows the source opened it.
        assertEquals(3, source.readAt(2, buffer, 1, 3));
        assertEquals("cde", new String(buffer, 1, 3, UTF_8));
        assertTrue(cache.b());
        // At position 5 only one byte remains, so the count is 1 although 4 were asked for.
        assertEquals(1, source.readAt(5, buffer, 0, 4));
        // The size call and both reads together yield a single opened notice.
        assertEquals(List.of("opened"), told);
    }

    @Test
    public void openCacheTellsCallbackOnceUntilClose() throws Exception {
        VideoCacheExample.ByteArrayCache cache = new VideoCacheExample.ByteArrayCache("abcdef".getBytes(UTF_8));
        // The cache is already open here, yet the first read still reports opened, so the notice
        // follows the source's own state rather than the cache's.
        cache.a();
        VideoCacheDataSource source = source(cache);
        byte[] buffer = new byte[2];
        source.readAt(0, buffer, 0, 2);
        source.readAt(2, buffer, 0, 2);
        source.close();
        // A read after close reports opened again, giving opened, closed, opened.
        source.readAt(4, buffer, 0, 2);
        assertEquals(List.of("opened", "closed", "opened"), told);
    }

    @Test
    public void cacheFailuresAndMissingCache() throws Exception {
        // A cache whose size call and reads both throw m.
        VideoCacheDataSource failing = source(new VideoCacheExample.ByteArrayCache(new byte[4]) {
            @Override
            public long c() throws m {
                throw new m("index lost");
            }

            @Override
            public int a(long position, byte[] buffer, int offset, int size) throws m {
                throw new m("disk full");
            }
        });
        // A failing size call yields 0 instead of an exception.
        assertEquals(0, failing.getSize());
        // A failing read surfaces as an IOException whose message contains the cache's message.
        assertTrue(assertThrows(java.io.IOException.class, () -> failing.readAt(0, new byte[1], 0, 1))
                .getMessage().contains("disk full"));

        // With no cache, both read and size throw IOException; size behaves differently here than
        // with a failing cache.
        VideoCacheDataSource missing = source(null);
        assertThrows(java.io.IOException.class, () -> missing.readAt(0, new byte[1], 0, 1));
        assertThrows(java.io.IOException.class, missing::getSize);
    }

    @Test
    public void klevinLogGoesToAndroidLogOrTheLoggerSet() {
        // Clearing first makes the index checks below see only this test's entries.
        ShadowLog.clear();
        KlevinLog.logError("K", "e1");
        KlevinLog.logInfo("K", "i1");
        KlevinLog.logWarn("K", "w1");
        KlevinLog.logDebug("K", "d1");
        KlevinLog.logErrorWithCause("K", "e2", new IllegalStateException());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("K");
        // Expected Android levels in call order; the fifth entry must also carry its throwable.
        int[] levels = {Log.ERROR, Log.INFO, Log.WARN, Log.DEBUG, Log.ERROR};
        for (int i = 0; i < levels.length; i++) {
            assertEquals(levels[i], logs.get(i).type);
        }
        assertTrue(logs.get(4).throwable instanceof IllegalStateException);

        List<String> lines = new ArrayList<>();
        // After setLogger, calls reach this logger, which records the level letter and message
        // plus the cause's message.
        KlevinLog.setLogger(new f() {
            public void e(String tag, String message) { lines.add("E " + message); }
            public void i(String tag, String message) { lines.add("I " + message); }
            public void w(String tag, String message) { lines.add("W " + message); }
            public void d(String tag, String message) { lines.add("D " + message); }
            public void e(String tag, String message, Throwable t) { lines.add("E " + message + " " + t.getMessage()); }
        });
        KlevinLog.logInfo("K", "i2");
        KlevinLog.logErrorWithCause("K", "e3", new IllegalStateException("cause"));
        assertEquals(List.of("I i2", "E e3 cause"), lines);

        // Setting a null logger drops output completely: the earlier logger gets nothing more and
        // Android's log stays empty.
        ShadowLog.clear();
        KlevinLog.setLogger(null);
        KlevinLog.logWarn("K", "w2");
        assertEquals(2, lines.size());
        assertTrue(ShadowLog.getLogsForTag("K").isEmpty());
    }
}
