package f0;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

/**
 * Saved state holding one int after the super state.
 */
public final class k_2 extends AbsSavedState {
    public static final Parcelable.Creator CREATOR = new j_2(0);

    public int a;

    public k_2(Parcel parcel) {
        super(parcel);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(a);
    }
}
