package stream;

import util.collect.ItemSequence;

/**
 * A source of items; adds nothing to ItemSequence.
 */
public interface Source extends ItemSequence {
}
