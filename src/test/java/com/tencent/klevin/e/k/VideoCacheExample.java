/*
 * Shows the read loop a media player would run against VideoCacheDataSource. An in-memory cache
 * backs the source, and a callback prints when the source opens and closes. The loop reads 8-byte
 * chunks at growing positions until a read returns a negative count, then closes the source.
 */
package com.tencent.klevin.e.k;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Library example: a video cache over a few bytes, read through VideoCacheDataSource with a
 * callback set, as a media player would. Run with: mvn -B test -Dtest=VideoCacheExample
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheExample {

    /** A cache over bytes held in memory; it must be opened before it is read. */
    static class ByteArrayCache implements e {
        private final byte[] data;
        private boolean open;

        ByteArrayCache(byte[] data) {
            this.data = data;
        }

        @Override
        public void a() {
            open = true;
        }

        @Override
        public boolean b() {
            return open;
        }

        @Override
        public long c() throws m {
            return data.length;
        }

        @Override
        public int a(long position, byte[] buffer, int offset, int size) throws m {
            // Reading before a() throws, which lets tests tell whether the data source opened the
            // cache itself.
            if (!open) {
                throw new m("cache is not open");
            }
            // Any position at or past the end gives -1, the end marker the loop in playFromCache
            // stops on.
            if (position >= data.length) {
                return -1;
            }
            // The count is capped by what remains: with 6 bytes, position 5 and size 4, it is 1.
            // The int casts hold because position is below data.length here.
            int count = (int) Math.min(size, data.length - position);
            System.arraycopy(data, (int) position, buffer, offset, count);
            return count;
        }
    }

    @Test
    public void playFromCache() throws IOException {
        VideoCacheDataSource source = new VideoCacheDataSource("https://cdn.example/intro.mp4", new c(),
                new ByteArrayCache("....ftypmp42 intro video".getBytes(UTF_8)));
        source.setCallback(new e.a() {
            @Override
            public void a() {
                System.out.println("callback: source opened");
            }

            @Override
            public void b() {
                System.out.println("callback: source closed");
            }
        });
        System.out.println("size: " + source.getSize());
        byte[] buffer = new byte[8];
        // The text is 24 bytes, so the cache gives 8 bytes at 0, 8 and 16, then -1 at 24, which
        // ends the loop.
        for (long position = 0; ; position += buffer.length) {
            int read = source.readAt(position, buffer, 0, buffer.length);
            if (read < 0) {
                break;
            }
            // Only the bytes just read are decoded, because a short last chunk would leave older
            // bytes in the rest of the buffer.
            System.out.println("read at " + position + ": " + new String(buffer, 0, read, UTF_8));
        }
        source.close();
    }
}
