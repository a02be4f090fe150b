package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ListState implements Parcelable {
    public static final Parcelable.Creator CREATOR = new StateCreator(3);

    public int a;
    public int b;
    public int c;
    public int[] d;
    public int e;
    public int[] f;
    public ArrayList g;
    public boolean h;
    public boolean i;
    public boolean j;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(a);
        parcel.writeInt(b);
        // c and e are the counts of d and f; each array follows its count only when the count is above 0.
        parcel.writeInt(c);
        if (c > 0) parcel.writeIntArray(d);
        parcel.writeInt(e);
        if (e > 0) parcel.writeIntArray(f);
        parcel.writeInt(h ? 1 : 0);
        parcel.writeInt(i ? 1 : 0);
        parcel.writeInt(j ? 1 : 0);
        parcel.writeList(g);
    }
}
