/*
 * Iso15693Command with nothing added; the constructor forwards all four arguments unchanged.
 */
package app.nfc.tag;

import core.TagConnection;

public final class Iso15693CommandVariant extends Iso15693Command {

    public Iso15693CommandVariant(TagConnection reader, byte[] uid, byte flags, int mode) {
        super(reader, uid, flags, mode);
    }

}
