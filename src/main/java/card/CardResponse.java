/*
 * Holds the parsed system-information reply shared by the response parsers. fetchResponse supplies
 * the raw bytes, parseResponse decodes the serial and the status, and the pending flag decides
 * whether cached values are reused.
 */
package card;

import core.ByteUtil;
import core.CardException;
import core.Flagged;

import java.nio.ByteBuffer;

public abstract class CardResponse
implements Flagged {
    public byte[] serial;
    public int status;
    public byte[] response;
    public boolean pending;

    public CardResponse() {
        this.pending = true;
        this.serial = new byte[8];
    }

    @Override
    public final boolean isPending() {
        return this.pending;
    }

    /**
     * Sets pending, so the next blockCount fetches and parses again.
     */
    @Override
    public final void markReady() {
        this.pending = true;
    }

    public abstract byte[] fetchResponse() throws CardException;

    /**
     * The layout is a flag byte and an 8-byte serial stored reversed. Then come optional one-byte
     * fields for flag bits 1, 2 and 8, and for bit 4 a status byte plus one skipped byte. Fewer
     * than 9 bytes throws code 2.
     */
    public void parseResponse(byte[] data) throws CardException {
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
        if ((flags & 4) == 4) {
            this.status = byteBuffer.get() & 0xFF;
            byteBuffer.get();
        }
        if ((flags & 8) == 8) {
            byteBuffer.get();
        }
        // The response keeps the whole backing array, not just the bytes after the parsed fields.
        this.response = byteBuffer.array();
    }
}
