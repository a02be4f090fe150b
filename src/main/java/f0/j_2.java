package f0;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

import p0.s_2;
import p0.v0_2;
import p0.w0_2;

/**
 * One creator serves several parcelable types. The type picks both the object built and the array
 * type, so both switches must stay in step.
 */
public final class j_2 implements Parcelable.Creator {
    // Selects which parcelable type this creator builds
    public final int type;

    public j_2(int i) {
        this.type = i;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Each case reads fields in the exact order they were written. Moving any read shifts
        // every later value.
        switch (this.type) {
            case 0:
                k_2 intHolder = new k_2(parcel);
                intHolder.a = parcel.readInt();
                return intHolder;
            case 1:
                s_2 flagState = new s_2();
                flagState.a = parcel.readInt();
                flagState.b = parcel.readInt();
                // Booleans travel as ints, and only 1 counts as true.
                flagState.c = parcel.readInt() == 1;
                return flagState;
            case 2:
                v0_2 intArrayState = new v0_2();
                intArrayState.a = parcel.readInt();
                intArrayState.b = parcel.readInt();
                intArrayState.d = parcel.readInt() == 1;
                // The array length is written before the array. A length of zero or less leaves
                // the array null. readIntArray needs an array of exactly that length.
                int i = parcel.readInt();
                if (i > 0) {
                    intArrayState.c = new int[i];
                    parcel.readIntArray(intArrayState.c);
                }
                return intArrayState;
            case 3:
                w0_2 listState = new w0_2();
                listState.a = parcel.readInt();
                listState.b = parcel.readInt();
                int i2 = parcel.readInt();
                listState.c = i2;
                if (i2 > 0) {
                    listState.d = new int[i2];
                    parcel.readIntArray(listState.d);
                }
                int i3 = parcel.readInt();
                listState.e = i3;
                if (i3 > 0) {
                    listState.f = new int[i3];
                    parcel.readIntArray(listState.f);
                }
                listState.h = parcel.readInt() == 1;
                listState.i = parcel.readInt() == 1;
                listState.j = parcel.readInt() == 1;
                // The list comes last and is read with v0_2's class loader so its elements can be
                // rebuilt.
                listState.g = parcel.readArrayList(v0_2.class.getClassLoader());
                return listState;
            default:
                return new ParcelImpl(parcel);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        switch (this.type) {
            case 0:
                return new k_2[i];
            case 1:
                return new s_2[i];
            case 2:
                return new v0_2[i];
            case 3:
                return new w0_2[i];
            default:
                return new ParcelImpl[i];
        }
    }
}
