/*
 * Type2Tag that also implements tag.NfcTag and adds no members.
 */
package app.nfc.tag;

import nfc.tag.BaseTagConnection;

/**
 * Generic Type2Tag device
 */
public final class Type2TagDevice extends Type2Tag implements tag.NfcTag {

    public Type2TagDevice(BaseTagConnection reader) {
        super(reader);
    }

}
