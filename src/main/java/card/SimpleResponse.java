package card;

import core.CardException;

import app.nfc.tag.Iso15693Command;
import app.nfc.tag.Iso15693CommandVariant;

import java.util.Arrays;

public class SimpleResponse
extends CardResponse {
    public final Iso15693Command reader;
    public byte[] extra;

    public SimpleResponse(Iso15693CommandVariant iso15693CommandVariant) {
        this.extra = new byte[4];
        this.reader = iso15693CommandVariant;
    }

    /**
     * While pending, every call sends a new request, since only the caller clears pending. The
     * leading status byte must be 0 and is dropped.
     */
    @Override
    public byte[] fetchResponse() throws CardException {
        if (this.pending) {
            byte[] byArray = this.reader.getSystemInfo();
            if (byArray == null || byArray[0] != 0) {
                throw new CardException(12);
            }
            this.response = Arrays.copyOfRange(byArray, 1, byArray.length);
        }
        return this.response;
    }
}
