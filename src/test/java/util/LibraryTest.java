package util;

import android.os.Parcel;
import android.view.AbsSavedState;
import androidx.versionedparcelable.ParcelImpl;
import app.dart.DartEntrypoint;
import collection.CacheMap;
import f0.j_2;
import f0.k_2;
import java.util.*;
import java.util.concurrent.ThreadLocalRandom;
import lists.EmptyList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import p0.*;
import parcel.ParcelWriter;
import util.collect.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    static List<Object> l(Object... v) {
        return Arrays.asList(v);
    }

    static Parcel p(Object... v) {
        Parcel p = Parcel.obtain();
        for (Object o : v) {
            if (o == null) p.writeParcelable(null, 0);
            else if (o instanceof int[]) p.writeIntArray((int[]) o);
            else if (o instanceof List) p.writeList((List) o);
            else p.writeInt((Integer) o);
        }
        p.setDataPosition(0);
        return p;
    }

    @Test
    public void toListMapsLazily() {
        int[] calls = {0};
        DelegatingIterable d = new DelegatingIterable(() -> l(1, 2, 3).iterator(), x -> { calls[0]++; return (int) x * 10; });
        Iterator it = d.iterator();
        assertEquals(0, calls[0]);
        assertEquals(10, it.next());
        assertEquals(1, calls[0]);
        List all = IterableConverter.toList(d);
        assertEquals(l(10, 20, 30), all);
        assertTrue(all instanceof ArrayList);
        assertSame(EmptyList.INSTANCE, IterableConverter.toList(() -> l().iterator()));
        List one = IterableConverter.toList(() -> l("a").iterator());
        assertEquals(l("a"), one);
        assertFalse(one instanceof ArrayList);
    }

    @Test
    public void creatorBuildsEachType() {
        k_2 k = (k_2) new j_2(0).createFromParcel(p(null, 7));
        assertEquals(7, k.a);
        assertSame(AbsSavedState.EMPTY_STATE, k.getSuperState());
        s_2 s = (s_2) new j_2(1).createFromParcel(p(3, 4, 2));
        assertEquals(3, s.a);
        assertEquals(4, s.b);
        assertFalse(s.c);
        v0_2 v = (v0_2) new j_2(2).createFromParcel(p(5, 6, 1, 2, new int[]{8, 9}));
        assertEquals(5, v.a);
        assertEquals(6, v.b);
        assertTrue(v.d);
        assertArrayEquals(new int[]{8, 9}, v.c);
        assertNull(((v0_2) new j_2(2).createFromParcel(p(5, 6, 1, 0))).c);
        w0_2 w = (w0_2) new j_2(3).createFromParcel(p(1, 2, 0, 1, new int[]{3}, 1, 0, 1, l("x")));
        assertEquals(1, w.a);
        assertEquals(2, w.b);
        assertEquals(0, w.c);
        assertNull(w.d);
        assertEquals(1, w.e);
        assertArrayEquals(new int[]{3}, w.f);
        assertTrue(w.h && !w.i && w.j);
        assertEquals(l("x"), w.g);
        assertTrue(new j_2(4).createFromParcel(p()) instanceof ParcelImpl);
        Class[] types = {k_2.class, s_2.class, v0_2.class, w0_2.class, ParcelImpl.class};
        for (int t = 0; t < 5; t++) {
            assertSame(types[t], new j_2(t).newArray(2).getClass().getComponentType());
        }
    }

    @Test
    public void writerPatchesLengthsAndFindsFields() {
        Parcel p = Parcel.obtain();
        ParcelWriter w = new ParcelWriter(p);
        w.writeHeader(1);
        p.writeInt(7);
        w.writeHeader(2);
        p.writeInt(8);
        w.writeHeader(9);
        p.setDataPosition(0);
        int[] got = new int[8];
        for (int i = 0; i < 8; i++) got[i] = p.readInt();
        assertArrayEquals(new int[]{12, 1, 7, 12, 2, 8, 0, 9}, got);
        CacheMap c = new CacheMap();
        ParcelWriter r = new ParcelWriter(p, 0, 24, "", c, c, c);
        assertTrue(r.hasField(2));
        assertEquals(8, p.readInt());
        assertFalse(r.hasField(1));
        assertFalse(r.hasField(5));
    }

    @Test
    public void platformPieces() throws Exception {
        assertTrue(e3.e_2.d instanceof f3.a_2);
        assertSame(ThreadLocalRandom.current(), e3.e_2.c.a());
        e3.c_2 c = new e3.c_2();
        Random mine = c.a();
        assertSame(mine, c.a());
        Random[] other = new Random[1];
        Thread t = new Thread(() -> other[0] = c.a());
        t.start();
        t.join();
        assertNotNull(other[0]);
        assertNotSame(mine, other[0]);
        assertNotNull(app.support.DrawableCompat.getDrawable(RuntimeEnvironment.getApplication(), android.R.drawable.ic_delete));
    }

    @Test
    public void entrypointIgnoresLibraryPath() {
        DartEntrypoint e = new DartEntrypoint("b", "lib", "f");
        assertEquals(e, new DartEntrypoint("b", "f"));
        assertEquals(e.hashCode(), new DartEntrypoint("b", "f").hashCode());
        assertNotEquals(e, new DartEntrypoint("b", "g"));
        assertNotEquals(e, new DartEntrypoint("c", "f"));
        assertEquals("DartEntrypoint( bundle path: b, function: f )", e.toString());
    }
}
