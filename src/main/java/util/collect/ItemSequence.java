package util.collect;

import java.util.Iterator;

/**
 * A sequence of items that can be walked again with a fresh iterator.
 */
public interface ItemSequence {
    Iterator iterator();
}
