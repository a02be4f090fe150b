/*
 * Capability header of a BlockCard, read through VicinityBlockAccess from block 0, plus block 1
 * when the header is longer than one block. setDefaults supplies the header that is written to
 * unformatted tags.
 */
package card;

import app.nfc.tag.VicinityBlockAccess;
import core.CardException;
import core.Log2;

import java.nio.ByteBuffer;

public final class TrailerSector
extends SectorBase {
    public final VicinityBlockAccess sectorReader;

    public TrailerSector(VicinityBlockAccess sectorReader) {
        this.sectorReader = sectorReader;
    }

    @Override
    public final byte[] readBytes() throws CardException {
        if (this.pending) {
            VicinityBlockAccess vicinityBlockAccess = this.sectorReader;
            byte[] block = vicinityBlockAccess.readBlocks(0, 1, vicinityBlockAccess.flags, vicinityBlockAccess.uid).data;
            if (block.length < 4) {
                throw new CardException(2);
            }
            if (this.blockSize == 0) {
                this.blockSize = block.length;
                Log2.debug("mBlockSize = " + this.blockSize);
            }
            if (block[0] != -31 && block[0] != -30) {
                throw new CardException(3, block);
            }
            // The 4-byte form fits in one 4-byte block, while the 8-byte form needs a second block
            // read when blocks are 4 bytes.
            this.length = block[2] == 0 ? 8 : 4;
            ByteBuffer byteBuffer = ByteBuffer.allocate(this.length);
            byteBuffer.put(block, 0, Math.min(this.blockSize, this.length));
            if (this.blockSize < this.length) {
                byteBuffer.put(vicinityBlockAccess.readBlocks(1, 1, vicinityBlockAccess.flags, vicinityBlockAccess.uid).data, 0, this.blockSize);
            }
            this.parseAccess(byteBuffer.array());
            return byteBuffer.array();
        }
        return this.toBytes();
    }

    /**
     * The default header uses the 4-byte form, the first accepted first-byte value, access byte
     * 64, 255 bytes or 2040 bits of size, and flag byte 1 | 4 = 5. Only the in-memory fields
     * change; pending keeps its value.
     */
    public final void setDefaults() {
        this.length = 4;
        this.manufacturer = -31;
        this.accessHigh = 64;
        this.accessMid = 0;
        this.accessLow = 0;
        this.bitSize = 2040;
        this.readable = true;
        this.writable = false;
        this.transferable = false;
        this.keyBRead = true;
    }
}
