/*
 * Fetches the plain system-information reply only while pending and keeps it without its first
 * byte. A null reply or a nonzero first byte throws code 12. extra is a four-byte field that
 * ExtendedResponse fills.
 */
package card;

import core.CardException;

import app.nfc.tag.Iso15693Command;
import app.nfc.tag.Iso15693CommandVariant;

import java.util.Arrays;

public class SimpleResponse
extends CardResponse {
    public final Iso15693Command reader;
    public byte[] extra;

    public SimpleResponse(Iso15693CommandVariant reader) {
        this.extra = new byte[4];
        this.reader = reader;
    }

    @Override
    public byte[] fetchResponse() throws CardException {
        if (this.pending) {
            byte[] systemInfo = this.reader.getSystemInfo();
            if (systemInfo == null || systemInfo[0] != 0) {
                throw new CardException(12);
            }
            this.response = Arrays.copyOfRange(systemInfo, 1, systemInfo.length);
        }
        return this.response;
    }
}
