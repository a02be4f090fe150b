package p0;

import android.os.Parcel;
import android.os.Parcelable;

import f0.j_2;

public final class s_2 implements Parcelable {
    public static final Parcelable.Creator CREATOR = new j_2(1);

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
        parcel.writeInt(c ? 1 : 0);
    }
}
