/*
 * Abstract BaseCollection subtype that adds no members of its own.
 */
package util.collect;

import lists.BaseCollection;

public abstract class AbstractSequence extends BaseCollection {
}
