/*
 * Parses the extended system-information reply and falls back to the plain request when the
 * extended one fails. It reads a two-byte status and a four-byte extra field when the flag byte
 * marks the extended layout.
 */
package card;

import core.ByteUtil;
import core.CardException;

import app.nfc.tag.Iso15693Command;
import app.nfc.tag.Iso15693CommandVariant;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class ExtendedResponse
extends SimpleResponse {
    public ExtendedResponse(Iso15693CommandVariant reader) {
        super(reader);
    }

    @Override
    public final void parseResponse(byte[] data) throws CardException {
        if (data == null || data.length < 9) {
            throw new CardException(2);
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byte flags = byteBuffer.get();
        byteBuffer.get(this.serial, 0, 8);
        this.serial = ByteUtil.reverse(this.serial);
        if ((flags & 1) == 1) {
            byteBuffer.get();
        }
        if ((flags & 2) == 2) {
            byteBuffer.get();
        }
        int statusBit = flags & 4;
        // Flag values above 15 mark the extended layout with a two-byte count and a four-byte extra field
        if (flags > 15) {
            if (statusBit == 4) {
                this.status = byteBuffer.get() & 0xFF;
                // The status is two bytes, low byte first: bytes 255 and 1 give 511, so blockCount
                // reports 512.
                this.status += (byteBuffer.get() & 0xFF) << 8;
                byteBuffer.get();
            }
        } else if (statusBit == 4) {
            this.status = byteBuffer.get() & 0xFF;
            byteBuffer.get();
        }
        if ((flags & 8) == 8) {
            byteBuffer.get();
        }
        if (flags > 15 && (flags & 0x20) == 32) {
            // extra is stored reversed, like the serial.
            byteBuffer.get(this.extra, 0, 4);
            this.extra = ByteUtil.reverse(this.extra);
        }
        this.response = byteBuffer.array();
    }

    @Override
    public final byte[] fetchResponse() throws CardException {
        // While not pending, the cached reply is returned without tag access.
        if (!this.pending) return this.response;
        Iso15693Command iso15693Command = this.reader;
        byte[] systemInfo;
        try {
            systemInfo = iso15693Command.getExtendedSystemInfo();
        } catch (CardException e) {
            // A tag without the extended request answers an error: the plain request follows, and its error is thrown.
            systemInfo = iso15693Command.getSystemInfo();
        }
        // The reply's first byte is dropped, and the rest is what parseResponse reads.
        this.response = Arrays.copyOfRange(systemInfo, 1, systemInfo.length);
        return this.response;
    }
}
