package androidx.datastore.preferences.protobuf;

import java.util.Iterator;

import util.collect.DelegatingIterable;

/**
 * Walks the source of a DelegatingIterable, passing each item through its transform as it is
 * taken.
 */
public final class p1_2 implements Iterator {
    public final Iterator a;
    public final DelegatingIterable b;

    public p1_2(DelegatingIterable iterable) {
        this.b = iterable;
        this.a = iterable.source.iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.a.hasNext();
    }

    @Override
    public final Object next() {
        return this.b.transform.apply(this.a.next());
    }
}
