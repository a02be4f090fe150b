package util.collect;

import java.util.Iterator;

/**
 * Walks the source of a DelegatingIterable, passing each item through its transform as it is
 * taken.
 */
public final class TransformingIterator implements Iterator {
    public final Iterator iterator;
    public final DelegatingIterable sequence;

    public TransformingIterator(DelegatingIterable iterable) {
        this.sequence = iterable;
        this.iterator = iterable.source.iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        return this.sequence.transform.apply(this.iterator.next());
    }
}
