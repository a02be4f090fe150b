package androidx.versionedparcelable;

import android.os.Parcel;

/**
 * Stand-in for androidx's ParcelImpl, which is not served here: it only takes the parcel.
 */
public class ParcelImpl {
    public ParcelImpl(Parcel parcel) {
    }
}
