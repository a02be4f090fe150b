/*
 * Iso15693Command plus a public VicinityBlockAccess payload field, which the constructor leaves
 * null.
 */
package app.nfc.tag;

import core.TagConnection;

public final class Iso15693CommandWithData extends Iso15693Command {

    public VicinityBlockAccess payload;

    public Iso15693CommandWithData(TagConnection reader, byte[] uid, byte flags, int mode) {
        super(reader, uid, flags, mode);
    }
}
