/*
 * Parsed capability header shared by the sector readers. readBytes fetches the raw bytes,
 * parseAccess splits them into size and access fields, and toBytes encodes the fields back into
 * the 4- or 8-byte form. load reads only while pending and clears pending after a successful
 * parse. Later calls then reuse the fields until markReady sets pending again.
 */
package card;

import core.CardException;
import core.Flagged;

public abstract class SectorBase
implements Flagged {
    public int length;
    public byte manufacturer;
    public byte accessHigh;
    public byte accessMid;
    public byte accessLow;
    public int bitSize;
    public int blockSize;
    public boolean readable;
    public boolean writable;
    public boolean transferable;
    public boolean keyBRead;
    public boolean pending = true;

    @Override
    public final boolean isPending() {
        return this.pending;
    }

    @Override
    public final void markReady() {
        this.pending = true;
    }

    /**
     * If readBytes or parseAccess throws, pending stays true and the next load tries again.
     */
    public final void load() throws CardException {
        if (!this.pending) return;
        this.pending = true;
        byte[] data = this.readBytes();
        this.parseAccess(data);
        this.pending = false;
    }

    public final void parseAccess(byte[] data) throws CardException {
        if (data.length < 3) {
            throw new CardException(3);
        }
        // In the 8-byte form byte 2 is zero and the size in bytes is big-endian in bytes 6 and 7,
        // so bytes 2 and 0 give 512 bytes and a bitSize of 4096.
        if (data[2] == 0) {
            int byteSize;
            if (data.length != 8) {
                throw new CardException(3);
            }
            this.length = data.length;
            byteSize = ((data[6] & 0xFF) << 8) + (data[7] & 0xFF);
            this.bitSize = byteSize * 8;
        } else {
            int byteSize;
            if (data.length != 4) {
                throw new CardException(3);
            }
            this.length = data.length;
            // In the 4-byte form byte 2 is the size in bytes, so 255 gives a bitSize of 2040.
            byteSize = data[2] & 0xFF;
            this.bitSize = byteSize * 8;
        }
        this.manufacturer = data[0];
        byte by = data[1];
        // Byte 1 is split into three masks, the top four bits, bits 2 to 3 and bits 0 to 1, which
        // toBytes ORs back together.
        this.accessHigh = (byte)(by & 240);
        this.accessMid = (byte)(by & 12);
        this.accessLow = (byte)(by & 3);
        by = data[3];
        this.readable = (by & 1) == 1;
        this.writable = (by & 8) == 8;
        this.transferable = (by & 16) == 16;
        this.keyBRead = (by & 4) == 4;
    }

    /**
     * A length other than 4 or 8 throws code 3. In the 4-byte form bitSize / 8 is stored in one
     * byte, so 2040 gives 255. In the 8-byte form bytes 2, 4 and 5 are zeroed and the size is
     * split big-endian.
     */
    public final byte[] toBytes() throws CardException {
        int length = this.length;
        if (length != 4 && length != 8) {
            throw new CardException(3);
        }
        byte[] data = new byte[length];
        data[0] = this.manufacturer;
        data[1] = (byte)(this.accessHigh | this.accessMid | this.accessLow);
        data[3] = 0;
        if (this.readable) {
            data[3] = (byte)1;
        }
        if (this.writable) {
            data[3] |= 8;
        }
        if (this.transferable) {
            data[3] |= 0x10;
        }
        if (this.keyBRead) {
            data[3] |= 4;
        }
        if (length == 4) {
            data[2] = (byte)(this.bitSize / 8);
            return data;
        }
        data[2] = (byte)0;
        data[4] = (byte)0;
        data[5] = (byte)0;
        int byteSize = this.bitSize / 8;
        data[6] = (byte)((byteSize & 0xFF00) >> 8);
        data[7] = (byte)(byteSize & 0xFF);
        return data;
    }

    public abstract byte[] readBytes() throws CardException;
}
