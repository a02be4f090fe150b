/*
 * Walks and writes length-prefixed sections in an Android Parcel, each made of a length int and a
 * tag int followed by its body. writeHeader reserves a zero length for a new section and, when the
 * next section starts, goes back to patch the previous section's length. hasField skips forward
 * section by section from dataPos. createSubParcel shares the three caches and opens a nested
 * instance over a region starting at the parcel's current position, with a longer prefix.
 */
package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import collection.CacheMap;

public final class ParcelWriter
extends ParcelWriterBase {
    public final Parcel parcel;
    public final int dataStart;
    public final int dataEnd;
    public final String prefix;
    public final SparseIntArray positions;
    public int currentTag;
    public int currentField;
    public int dataPos;

    public ParcelWriter(Parcel parcel, int dataStart, int dataEnd, String prefix, CacheMap readCache, CacheMap writeCache, CacheMap typeCache) {
        super(readCache, writeCache, typeCache);
        this.positions = new SparseIntArray();
        this.currentTag = -1;
        this.currentField = -1;
        this.parcel = parcel;
        this.dataPos = this.dataStart = dataStart;
        this.dataEnd = dataEnd;
        this.prefix = prefix;
    }

    public ParcelWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new CacheMap(), new CacheMap(), new CacheMap());
    }

    @Override
    public ParcelWriter createSubParcel() {
        // The nested region ends at dataEnd while nothing has been skipped yet, and at the current
        // dataPos otherwise.
        return new ParcelWriter(this.parcel, this.parcel.dataPosition(), this.dataPos == this.dataStart ? this.dataEnd : this.dataPos, this.prefix + "  ", this.readCache, this.writeCache, this.typeCache);
    }

    @Override
    public boolean hasField(int fieldId) {
        // Each pass reads the length and field id at dataPos, then moves dataPos past that
        // section. It stops at dataEnd, or once the current id sorts after fieldId as a string;
        // for example, 12 sorts after 100.
        while (true) {
            if (this.dataPos >= this.dataEnd) {
                return this.currentField == fieldId;
            }
            int current = this.currentField;
            if (current == fieldId) {
                return true;
            }
            // Field ids are compared by their string form; stop once the current one sorts after the wanted one
            if (String.valueOf(current).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            parcel.setDataPosition(this.dataPos);
            int sectionLength = parcel.readInt();
            this.currentField = parcel.readInt();
            this.dataPos += sectionLength;
        }
    }

    @Override
    public void writeHeader(int tag) {
        int previousTag = this.currentTag;
        if (previousTag >= 0) {
            // Patches the previous header with the distance from its start to the current
            // position. A header at 100 with the position now at 140 gets 40, which includes the
            // header's own 8 bytes.
            int headerStart = positions.get(previousTag);
            int position = parcel.dataPosition();
            parcel.setDataPosition(headerStart);
            parcel.writeInt(position - headerStart);
            parcel.setDataPosition(position);
        }
        this.currentTag = tag;
        // Records where this header starts so the next writeHeader can patch its placeholder
        // length of 0.
        positions.put(tag, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(tag);
    }
}
