/*
 * A parcelable of two ints and a flag, rebuilt by StateCreator type 1, which must read them in
 * this write order.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class FlagState implements Parcelable {
    public static final Parcelable.Creator CREATOR = new StateCreator(1);

    public int a;
    public int b;
    public boolean c;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(a);
        parcel.writeInt(b);
        // The flag travels as an int, 1 for true.
        parcel.writeInt(c ? 1 : 0);
    }
}
