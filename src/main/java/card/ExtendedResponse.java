package card;

import core.ByteUtil;
import core.CardException;

import app.nfc.tag.Iso15693Command;
import app.nfc.tag.Iso15693CommandVariant;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Prefers extended system info and falls back to the plain request.
 */
public final class ExtendedResponse
extends SimpleResponse {
    public ExtendedResponse(Iso15693CommandVariant iso15693CommandVariant) {
        super(iso15693CommandVariant);
    }

    @Override
    public final void parseResponse(byte[] byArray) throws CardException {
        if (byArray == null || byArray.length < 9) {
            throw new CardException(2);
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(byArray);
        byte by = byteBuffer.get();
        byteBuffer.get(this.serial, 0, 8);
        this.serial = ByteUtil.reverse(this.serial);
        if ((by & 1) == 1) {
            byteBuffer.get();
        }
        if ((by & 2) == 2) {
            byteBuffer.get();
        }
        int n = by & 4;
        // Flag values above 15 mark the extended layout with a two-byte count and a four-byte extra field
        if (by > 15) {
            if (n == 4) {
                // The count is read low byte first, so FF 07 gives 2047.
                this.status = byteBuffer.get() & 0xFF;
                this.status += (byteBuffer.get() & 0xFF) << 8;
                byteBuffer.get();
            }
        } else if (n == 4) {
            this.status = byteBuffer.get() & 0xFF;
            byteBuffer.get();
        }
        if ((by & 8) == 8) {
            byteBuffer.get();
        }
        // The 4 extra bytes exist only in the extended layout with bit 0x20 set, and are stored
        // reversed.
        if (by > 15 && (by & 0x20) == 32) {
            byteBuffer.get(this.extra, 0, 4);
            this.extra = ByteUtil.reverse(this.extra);
        }
        this.response = byteBuffer.array();
    }

    @Override
    public final byte[] fetchResponse() throws CardException {
        if (!this.pending) return this.response;
        Iso15693Command iso15693Command = this.reader;
        byte[] byArray;
        try {
            byArray = iso15693Command.getExtendedSystemInfo();
        } catch (CardException e) {
            // A tag without the extended request answers an error: the plain request follows, and its error is thrown.
            byArray = iso15693Command.getSystemInfo();
        }
        this.response = Arrays.copyOfRange(byArray, 1, byArray.length);
        return this.response;
    }
}
