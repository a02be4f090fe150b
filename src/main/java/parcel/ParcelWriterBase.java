package parcel;

import collection.CacheMap;

/**
 * Base of the parcel writers. The three caches are shared with every sub-writer.
 */
public abstract class ParcelWriterBase {
    public final CacheMap readCache;
    public final CacheMap writeCache;
    public final CacheMap typeCache;

    public ParcelWriterBase(CacheMap readCache, CacheMap writeCache, CacheMap typeCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.typeCache = typeCache;
    }

    /** Returns a writer that starts at the current position and shares the caches. */
    public abstract ParcelWriterBase createSubParcel();

    /** Moves to the section with field id n; true if it is there. */
    public abstract boolean hasField(int n);

    /** Starts a new section tagged n. */
    public abstract void writeHeader(int n);
}
