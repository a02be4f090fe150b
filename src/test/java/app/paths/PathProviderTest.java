/*
 * Drives the path provider through its message channels under Robolectric, gathering each reply in
 * r. One test sends on all seven channels of PathProvider.CHANNELS and compares the replies with
 * the app's own directories. Another wraps the application context so the directory getters throw,
 * return null or return arrays holding null, and checks the fallback paths and the error reply.
 * The last test checks how StorageMessageCodec writes and reads back a DirectoryType.
 */
package app.paths;

import static org.junit.Assert.*;

import android.content.ContextWrapper;
import example.AppStart;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PathProviderTest {
    List<Object> r = new ArrayList<>();

    static List<Object> l(Object... o) {
        return Arrays.asList(o);
    }

    /**
     * Runs the handler for channel kind on msg and returns the first reply; if the handler sent
     * none, get(0) throws.
     */
    Object handle(PathProvider p, int kind, Object msg) {
        r.clear();
        new PathProviderHandler(p, kind).onMessage(msg, r::add);
        return r.get(0);
    }

    @Test
    public void channelsReplyTheirDirectory() {
        var a = AppStart.start().get();
        // Expected replies by channel index: 0 and 3 both give the cache directory, 5 and 6 answer
        // lists, and only channel 6 is sent an argument, a list holding MUSIC.
        Object[] want = {a.getCacheDir().getPath(), a.getFilesDir().getPath(), a.getDir("flutter", 0).getPath(),
                a.getCacheDir().getPath(), a.getExternalFilesDir(null).getAbsolutePath(),
                l(a.getExternalCacheDirs()[0].getAbsolutePath()), l(a.getExternalFilesDirs("Music")[0].getAbsolutePath())};
        for (int k = 0; k < 7; k++) {
            r.clear();
            a.send(PathProvider.CHANNELS[k], k < 6 ? null : l(DirectoryType.MUSIC), r::add);
            // Every reply comes wrapped in a one-element list.
            assertEquals(l(want[k]), r.get(0));
        }
    }

    @Test
    public void fallbacksAndErrors() {
        // Each getter misbehaves in its own way, throwing, returning null or returning arrays with
        // null entries, so each fallback path is reached.
        var c = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            public File getCacheDir() { throw new IllegalStateException("no cache"); }
            public File getFilesDir() { return null; }
            public File getDir(String n, int m) { return null; }
            public File getExternalFilesDir(String t) { return null; }
            public File[] getExternalCacheDirs() { return new File[]{null}; }
            public File[] getExternalFilesDirs(String t) { return new File[]{null, new File("/s", "" + t)}; }
        };
        var p = new PathProvider(c);
        List<?> e = (List<?>) handle(p, 0, null);
        // The thrown exception is replied as a list of class simple name, message and a string
        // mentioning getCacheDir, instead of escaping.
        assertEquals(l("IllegalStateException", "no cache"), e.subList(0, 2));
        assertTrue(((String) e.get(2)).contains("getCacheDir"));
        String data = c.getDataDir().getPath();
        // Null files and app directories fall back to paths under getDataDir: files and
        // app_flutter.
        assertEquals(l(data + "/files"), handle(p, 1, null));
        assertEquals(l(data + "/app_flutter"), handle(p, 2, null));
        assertEquals(l((Object) null), handle(p, 4, null));
        // Null entries are dropped: the cache list comes back empty, and the files list keeps only
        // /s/null, since ROOT passes a null type to getExternalFilesDirs.
        assertEquals(l(l()), handle(p, 5, null));
        assertEquals(l(l("/s/null")), handle(p, 6, new ArrayList<>(l(DirectoryType.ROOT))));
        // Called directly, getStoragePaths passes the type name Documents for DOCUMENTS.
        assertEquals(l("/s/Documents"), p.getStoragePaths(DirectoryType.DOCUMENTS));
        // the message cast runs outside the try: it throws rather than replying
        assertThrows(ClassCastException.class, () -> handle(p, 6, "x"));
    }

    @Test
    public void codecWritesDirectoryTypeAs129AndIndex() {
        var s = new ByteArrayOutputStream();
        StorageMessageCodec.INSTANCE.writeValue(s, DirectoryType.DCIM);
        byte[] b = s.toByteArray();
        // DCIM goes out as the tag byte 129, signed -127, followed by the encoded index, and reads
        // back as DCIM.
        assertArrayEquals(new byte[]{-127, 4, 0, 0, 0, 0, 0, 0, 0, 9}, b);
        assertEquals(DirectoryType.DCIM, StorageMessageCodec.INSTANCE.readValue(ByteBuffer.wrap(b)));
        // A 129 tag followed by a zero byte decodes to null.
        assertNull(StorageMessageCodec.INSTANCE.readValue(ByteBuffer.wrap(new byte[]{-127, 0})));
    }
}
