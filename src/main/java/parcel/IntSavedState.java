/*
 * View saved state that carries one int after its superclass's state; StateCreator type 0 reads it
 * back.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

/**
 * Saved state holding one int after the super state.
 */
public final class IntSavedState extends AbsSavedState {
    public static final Parcelable.Creator CREATOR = new StateCreator(0);

    public int a;

    public IntSavedState(Parcel parcel) {
        super(parcel);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The super state must come first, because the Parcel constructor reads it before a.
        super.writeToParcel(parcel, flags);
        parcel.writeInt(a);
    }
}
