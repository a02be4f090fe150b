/*
 * A parcelable of two ints, a flag and an optional int array, rebuilt by StateCreator type 2 in
 * the same order.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntArrayState implements Parcelable {
    public static final Parcelable.Creator CREATOR = new StateCreator(2);

    public int a;
    public int b;
    public int[] c;
    public boolean d;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(a);
        parcel.writeInt(b);
        // d is written before c, matching the read order.
        parcel.writeInt(d ? 1 : 0);
        // The count goes first, the array only when there is one.
        int count = c == null ? 0 : c.length;
        parcel.writeInt(count);
        // A null or empty array writes only a count of 0, so it reads back as null.
        if (count > 0) parcel.writeIntArray(c);
    }
}
