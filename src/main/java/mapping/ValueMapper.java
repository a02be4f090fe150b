package mapping;

import app.bridge.ValueSupplier;

/**
 * A ValueSupplier used as the transform of a mapped sequence.
 */
public interface ValueMapper extends ValueSupplier {
}
