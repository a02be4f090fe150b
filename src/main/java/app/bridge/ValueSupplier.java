package app.bridge;

/**
 * Maps one item to its value.
 */
public interface ValueSupplier {
    Object apply(Object item);
}
