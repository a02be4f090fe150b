package util.collect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

public abstract class IterableConverter extends AbstractSequence {
    /**
     * Empty input gives the shared EmptyList, one item a CollectionsKt.listOf list, and more items a
     * new ArrayList. Only the last case is an ArrayList.
     */
    public static List toList(ItemSequence sequence) {
        Iterator iterator = sequence.iterator();
        if (!iterator.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object next = iterator.next();
        if (!iterator.hasNext()) {
            return CollectionsKt.listOf(next);
        }
        ArrayList destination = new ArrayList();
        // Each pass stores the pending item before advancing, so three items give a list of size
        // 3.
        while (true) {
            destination.add(next);
            if (!iterator.hasNext()) {
                return destination;
            }
            next = iterator.next();
        }
    }
}
