package card;

import core.CardException;
import core.Flagged;

/**
 * Holds a 4- or 8-byte capability block. parseAccess and toBytes convert between those bytes and
 * the fields.
 */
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
     * Reads and parses only while pending. pending is cleared only after a successful parse, so an
     * exception leaves it set and the next call reads again.
     */
    public final void load() throws CardException {
        if (!this.pending) return;
        this.pending = true;
        byte[] byArray = this.readBytes();
        this.parseAccess(byArray);
        this.pending = false;
    }

    /**
     * Byte 2 selects the form. Zero means 8 bytes, with the size big-endian in bytes 6-7.
     * Otherwise it is 4 bytes, with the size in byte 2. bitSize is the size times 8: 0x3F gives
     * 504, and 0x01 0x00 gives 2048.
     */
    public final void parseAccess(byte[] byArray) throws CardException {
        if (byArray.length < 3) {
            int n = 3;
            throw new CardException(n);
        }
        if (byArray[2] == 0) {
            int n;
            if (byArray.length != 8) {
                n = 3;
                throw new CardException(n);
            }
            this.length = byArray.length;
            n = ((byArray[6] & 0xFF) << 8) + (byArray[7] & 0xFF);
            this.bitSize = n * 8;
        } else {
            int n;
            if (byArray.length != 4) {
                n = 3;
                throw new CardException(n);
            }
            this.length = byArray.length;
            n = byArray[2] & 0xFF;
            this.bitSize = n * 8;
        }
        this.manufacturer = byArray[0];
        byte by = byArray[1];
        // The masks keep the bits in place, unshifted, so toBytes can OR them straight back.
        this.accessHigh = (byte)(by & 240);
        this.accessMid = (byte)(by & 12);
        this.accessLow = (byte)(by & 3);
        by = byArray[3];
        // Byte 3 flags: 0x01 readable, 0x04 keyBRead, 0x08 writable, 0x10 transferable.
        boolean bl = (by & 1) == 1;
        this.readable = bl;
        bl = (by & 8) == 8;
        this.writable = bl;
        bl = (by & 16) == 16;
        this.transferable = bl;
        bl = (by & 4) == 4;
        this.keyBRead = bl;
    }

    /**
     * In the 8-byte form, bytes 4 and 5 are always written as zero. bitSize / 8 truncates, so 2040
     * becomes 255 in a 4-byte block.
     */
    public final byte[] toBytes() throws CardException {
        int n = this.length;
        if (n != 4 && n != 8) {
            int n2 = 3;
            throw new CardException(n2);
        }
        byte[] byArray = new byte[n];
        byArray[0] = this.manufacturer;
        byArray[1] = (byte)(this.accessHigh | this.accessMid | this.accessLow);
        byArray[3] = 0;
        if (this.readable) {
            byArray[3] = (byte)1;
        }
        if (this.writable) {
            byArray[3] |= 8;
        }
        if (this.transferable) {
            byArray[3] |= 0x10;
        }
        if (this.keyBRead) {
            byArray[3] |= 4;
        }
        if (n == 4) {
            byArray[2] = (byte)(this.bitSize / 8);
            return byArray;
        }
        byArray[2] = (byte)0;
        byArray[4] = (byte)0;
        byArray[5] = (byte)0;
        int n2 = this.bitSize / 8;
        // Only the low 16 bits of the byte size are kept.
        byArray[6] = (byte)((n2 & 0xFF00) >> 8);
        byArray[7] = (byte)(n2 & 0xFF);
        return byArray;
    }

    public abstract byte[] readBytes() throws CardException;
}
