package app.result;

/**
 * Marker for types that supply a result.
 */
public interface ResultSource {
}
