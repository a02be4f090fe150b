/*
 * Checks a mix of helpers: a lazily mapping iterable and its list conversion, parcel creators and
 * saved-state round trips, and ParcelWriter headers and field lookup. It also covers per-thread
 * random sources, drawable loading and DartEntrypoint equality. roundTrip writes a Parcelable to a
 * parcel and reads it back, so each state test compares fields set before with fields read after.
 */
package util;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;
import androidx.versionedparcelable.ParcelImpl;
import app.dart.DartEntrypoint;
import collection.CacheMap;
import java.util.*;
import java.util.concurrent.ThreadLocalRandom;
import kotlin.collections.EmptyList;
import kotlin.random.jdk8.PlatformThreadLocalRandom;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import parcel.*;
import random.FallbackThreadLocalRandom;
import random.Randoms;
import util.collect.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    static List<Object> l(Object... v) {
        return Arrays.asList(v);
    }

    /**
     * A null becomes a null parcelable, and every other value must be an Integer. The position is
     * reset to 0 so the parcel is read from the start.
     */
    static Parcel p(Object... v) {
        Parcel p = Parcel.obtain();
        for (Object o : v) {
            if (o == null) p.writeParcelable(null, 0);
            else p.writeInt((Integer) o);
        }
        p.setDataPosition(0);
        return p;
    }

    /**
     * writeParcelable records the value's class name, and the value's own class loader resolves
     * it, so a new object of the same type comes back.
     */
    static <T extends Parcelable> T roundTrip(T value) {
        Parcel p = Parcel.obtain();
        p.writeParcelable(value, 0);
        p.setDataPosition(0);
        return p.readParcelable(value.getClass().getClassLoader());
    }

    @Test
    public void toListMapsLazily() {
        int[] calls = {0};
        DelegatingIterable d = new DelegatingIterable(() -> l(1, 2, 3).iterator(), x -> { calls[0]++; return (int) x * 10; });
        Iterator it = d.iterator();
        // Creating the iterator maps nothing; each next call applies the function once.
        assertEquals(0, calls[0]);
        assertEquals(10, it.next());
        assertEquals(1, calls[0]);
        List all = IterableConverter.toList(d);
        assertEquals(l(10, 20, 30), all);
        assertTrue(all instanceof ArrayList);
        // An empty source gives Kotlin's EmptyList singleton, and one element gives a list that is
        // not an ArrayList, while the three-element source above comes back as an ArrayList.
        assertSame(EmptyList.INSTANCE, IterableConverter.toList(() -> l().iterator()));
        List one = IterableConverter.toList(() -> l("a").iterator());
        assertEquals(l("a"), one);
        assertFalse(one instanceof ArrayList);
    }

    @Test
    public void creatorRoundTripsEachType() {
        // The parcel holds one null parcelable, which is read as the super state. After the round
        // trip, the super state is AbsSavedState.EMPTY_STATE.
        IntSavedState k = new IntSavedState(p((Object) null));
        k.a = 77;
        IntSavedState k2 = roundTrip(k);
        assertEquals(77, k2.a);
        assertSame(AbsSavedState.EMPTY_STATE, k2.getSuperState());
        FlagState s = new FlagState();
        s.a = 3;
        s.b = 4;
        s.c = true;
        FlagState s2 = roundTrip(s);
        assertEquals(3, s2.a);
        assertEquals(4, s2.b);
        assertTrue(s2.c);
        IntArrayState v = new IntArrayState();
        v.a = 5;
        v.b = 6;
        v.c = new int[]{8, 9};
        v.d = true;
        ListState w = new ListState();
        w.a = 1;
        w.b = 2;
        w.e = 1;
        w.f = new int[]{3};
        w.h = true;
        w.j = true;
        w.g = new ArrayList(l(v));
        ListState w2 = roundTrip(w);
        assertEquals(1, w2.a);
        assertEquals(2, w2.b);
        // c, d and i were never set, so they come back as 0, null and false.
        assertEquals(0, w2.c);
        assertNull(w2.d);
        assertEquals(1, w2.e);
        assertArrayEquals(new int[]{3}, w2.f);
        assertTrue(w2.h && !w2.i && w2.j);
        IntArrayState v2 = (IntArrayState) w2.g.get(0);
        assertEquals(1, w2.g.size());
        assertEquals(5, v2.a);
        assertEquals(6, v2.b);
        assertArrayEquals(new int[]{8, 9}, v2.c);
        assertTrue(v2.d);
        // a count of 0 or less leaves the array null
        v.c = new int[0];
        assertNull(roundTrip(v).c);
        // Creator 4 makes a ParcelImpl. newArray on creators 0 to 4 gives arrays of the five
        // types, in the order listed in types.
        assertTrue(new StateCreator(4).createFromParcel(p()) instanceof ParcelImpl);
        Class[] types = {IntSavedState.class, FlagState.class, IntArrayState.class, ListState.class, ParcelImpl.class};
        for (int t = 0; t < 5; t++) {
            assertSame(types[t], new StateCreator(t).newArray(2).getClass().getComponentType());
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
        // Each header is a length followed by the field id. A length is filled in when the next
        // header is written: 12 covers the two header ints plus the one-int payload. The last
        // header, with nothing after it, keeps 0.
        assertArrayEquals(new int[]{12, 1, 7, 12, 2, 8, 0, 9}, got);
        CacheMap c = new CacheMap();
        // Reading covers bytes 0 to 24, the first two fields. hasField(2) leaves the position at
        // field 2's payload, so the next int read is 8.
        ParcelWriter r = new ParcelWriter(p, 0, 24, "", c, c, c);
        assertTrue(r.hasField(2));
        assertEquals(8, p.readInt());
        // Field 1 is reported absent once the position has moved past it, and field 5 was never
        // written.
        assertFalse(r.hasField(1));
        assertFalse(r.hasField(5));
    }

    @Test
    public void platformPieces() throws Exception {
        assertTrue(Randoms.IMPLEMENTATION instanceof PlatformThreadLocalRandom);
        assertSame(ThreadLocalRandom.current(), Randoms.DEFAULT.getImpl());
        FallbackThreadLocalRandom c = new FallbackThreadLocalRandom();
        Random mine = c.getImpl();
        // FallbackThreadLocalRandom keeps one Random per thread: the same object on repeated calls
        // here, and a different one on a new thread.
        assertSame(mine, c.getImpl());
        Random[] other = new Random[1];
        Thread t = new Thread(() -> other[0] = c.getImpl());
        t.start();
        t.join();
        assertNotNull(other[0]);
        assertNotSame(mine, other[0]);
        assertNotNull(app.support.DrawableCompat.getDrawable(RuntimeEnvironment.getApplication(), android.R.drawable.ic_delete));
    }

    @Test
    public void entrypointIgnoresLibraryPath() {
        // The middle argument is left out of equality, the hash code and toString; only the bundle
        // path and the function name count.
        DartEntrypoint e = new DartEntrypoint("b", "lib", "f");
        assertEquals(e, new DartEntrypoint("b", "f"));
        assertEquals(e.hashCode(), new DartEntrypoint("b", "f").hashCode());
        assertNotEquals(e, new DartEntrypoint("b", "g"));
        assertNotEquals(e, new DartEntrypoint("c", "f"));
        assertEquals("DartEntrypoint( bundle path: b, function: f )", e.toString());
    }
}
