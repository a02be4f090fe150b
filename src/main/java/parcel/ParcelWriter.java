package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import collection.CacheMap;

/**
 * Writes tagged sections into a Parcel. Each section begins with an int length placeholder and the
 * tag, and the length is filled in when the next header is written.
 */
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
        // A sub-writer starts at the current parcel position. Its end is the outer end while the
        // outer writer has not advanced, and the outer position otherwise.
        return new ParcelWriter(this.parcel, this.parcel.dataPosition(), this.dataPos == this.dataStart ? this.dataEnd : this.dataPos, this.prefix + "  ", this.readCache, this.writeCache, this.typeCache);
    }

    @Override
    public boolean hasField(int n) {
        // Skips whole sections by reading each header's length and field id until the wanted id is
        // found, passed, or the end is reached.
        while (true) {
            if (this.dataPos >= this.dataEnd) {
                return this.currentField == n;
            }
            int n2 = this.currentField;
            if (n2 == n) {
                return true;
            }
            // Field ids are compared by their string form; stop once the current one sorts after the wanted one
            if (String.valueOf(n2).compareTo(String.valueOf(n)) > 0) {
                return false;
            }
            Parcel parcel = this.parcel;
            parcel.setDataPosition(this.dataPos);
            int n3 = parcel.readInt();
            this.currentField = parcel.readInt();
            // The stored length counts from the header's own start, so adding it lands on the next
            // header.
            this.dataPos += n3;
        }
    }

    @Override
    public void writeHeader(int n) {
        int n2 = this.currentTag;
        SparseIntArray sparseIntArray = this.positions;
        Parcel parcel = this.parcel;
        if (n2 >= 0) {
            int n3 = sparseIntArray.get(n2);
            // Back-patches the previous section's length, measured from its header start, so the 8
            // header bytes are included. For example, a header at 100 and a new header at 140 give
            // 40.
            int n4 = parcel.dataPosition();
            parcel.setDataPosition(n3);
            parcel.writeInt(n4 - n3);
            parcel.setDataPosition(n4);
        }
        this.currentTag = n;
        // The position is recorded before the placeholder, so the later patch overwrites the
        // placeholder itself.
        sparseIntArray.put(n, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(n);
    }
}
