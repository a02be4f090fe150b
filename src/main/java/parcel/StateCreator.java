/*
 * Rebuilds saved-state objects from a Parcel, with the constructor's integer choosing the type.
 * Each case reads values in a fixed order, which must match the order the writer used. Booleans
 * travel as ints, and arrays are preceded by their length. newArray follows the same mapping, and
 * any type outside 0 to 3 falls back to ParcelImpl.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

public final class StateCreator implements Parcelable.Creator {
    // Selects which parcelable type this creator builds
    public final int type;

    public StateCreator(int type) {
        this.type = type;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.type) {
            case 0:
                // The parcel goes to the constructor first, and a is read from it afterwards.
                IntSavedState intHolder = new IntSavedState(parcel);
                intHolder.a = parcel.readInt();
                return intHolder;
            case 1:
                FlagState flagState = new FlagState();
                flagState.a = parcel.readInt();
                flagState.b = parcel.readInt();
                // Only the int 1 becomes true; 0 or 2 both read as false.
                flagState.c = parcel.readInt() == 1;
                return flagState;
            case 2:
                IntArrayState intArrayState = new IntArrayState();
                intArrayState.a = parcel.readInt();
                intArrayState.b = parcel.readInt();
                intArrayState.d = parcel.readInt() == 1;
                // For example, a length of 3 allocates three ints and fills them, while zero or a
                // negative length leaves c unallocated.
                int length = parcel.readInt();
                if (length > 0) {
                    intArrayState.c = new int[length];
                    parcel.readIntArray(intArrayState.c);
                }
                return intArrayState;
            case 3:
                ListState listState = new ListState();
                listState.a = parcel.readInt();
                listState.b = parcel.readInt();
                int firstLength = parcel.readInt();
                // The length is kept in c even when it is zero or negative and d stays
                // unallocated; e works the same way for f.
                listState.c = firstLength;
                if (firstLength > 0) {
                    listState.d = new int[firstLength];
                    parcel.readIntArray(listState.d);
                }
                int secondLength = parcel.readInt();
                listState.e = secondLength;
                if (secondLength > 0) {
                    listState.f = new int[secondLength];
                    parcel.readIntArray(listState.f);
                }
                listState.h = parcel.readInt() == 1;
                listState.i = parcel.readInt() == 1;
                listState.j = parcel.readInt() == 1;
                // The list comes last and is read with IntArrayState's class loader so its elements can be
                // rebuilt.
                listState.g = parcel.readArrayList(IntArrayState.class.getClassLoader());
                return listState;
            default:
                return new ParcelImpl(parcel);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        // The same type numbers as createFromParcel, so the array element type matches the objects
        // that case builds.
        switch (this.type) {
            case 0:
                return new IntSavedState[size];
            case 1:
                return new FlagState[size];
            case 2:
                return new IntArrayState[size];
            case 3:
                return new ListState[size];
            default:
                return new ParcelImpl[size];
        }
    }
}
