package f0;

import android.os.Parcel;
import android.view.AbsSavedState;

/**
 * Saved state holding one int after the super state.
 */
public final class k_2 extends AbsSavedState {
    public int a;

    public k_2(Parcel parcel) {
        super(parcel);
    }
}
