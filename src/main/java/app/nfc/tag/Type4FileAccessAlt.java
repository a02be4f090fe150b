/*
 * Type4FileAccess with nothing added; the constructor forwards the reader and both length limits.
 */
package app.nfc.tag;

import core.TagConnection;

public final class Type4FileAccessAlt extends Type4FileAccess {

    public Type4FileAccessAlt(TagConnection reader, int maxReadLength, int maxWriteLength) {
        super(reader, maxReadLength, maxWriteLength);
    }

}
