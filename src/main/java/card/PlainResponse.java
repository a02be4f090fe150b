/*
 * Fetches the plain system-information reply from its own command reader and parses it with a
 * two-byte status, which BlockCard uses for its block count.
 */
package card;

import core.ByteUtil;
import core.CardException;

import app.nfc.tag.Iso15693Command;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class PlainResponse
extends CardResponse {
    public Iso15693Command reader;

    @Override
    public final void parseResponse(byte[] data) {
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
        // Bit 4 takes two status bytes, low byte first, then skips one, so bytes 63 and 0 give a
        // status of 63.
        if ((flags & 4) == 4) {
            this.status = byteBuffer.get() & 0xFF;
            this.status += (byteBuffer.get() & 0xFF) << 8;
            byteBuffer.get();
        }
        if ((flags & 8) == 8) {
            byteBuffer.get();
        }
        this.response = byteBuffer.array();
    }

    @Override
    public final byte[] fetchResponse() throws CardException {
        if (!this.pending) return this.response;
        byte[] systemInfo = this.reader.getSystemInfo();
        // A nonzero first byte throws code 12; otherwise that byte is dropped before parsing.
        if (systemInfo[0] != 0) {
            throw new CardException(12);
        }
        this.response = Arrays.copyOfRange(systemInfo, 1, systemInfo.length);
        return this.response;
    }
}
