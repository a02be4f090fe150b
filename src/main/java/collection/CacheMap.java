package collection;

import java.util.HashMap;

/**
 * Map type of the caches shared between a ParcelWriter and its sub-writers.
 */
public final class CacheMap extends HashMap {
}
