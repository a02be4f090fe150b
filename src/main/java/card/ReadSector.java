/*
 * Reads the capability header for a BufferedTag from block 0, plus block 1 when the header is
 * longer than one block. It then parses the header into the shared SectorBase fields.
 */
package card;

import app.nfc.tag.BufferedTag;
import core.CardException;
import core.Log2;

import java.nio.ByteBuffer;

public final class ReadSector
extends SectorBase {
    public final BufferedTag reader;

    public ReadSector(BufferedTag reader) {
        this.reader = reader;
    }

    @Override
    public final byte[] readBytes() throws CardException {
        if (this.pending) {
            BufferedTag bufferedTag = this.reader;
            byte flags = bufferedTag.flags;
            byte[] uid = bufferedTag.uid;
            byte[] block = bufferedTag.memory.readBlocks(0, 1, flags, uid).data;
            if (block.length < 4) {
                throw new CardException(2);
            }
            // The first block read fixes blockSize for all later calls.
            if (this.blockSize == 0) {
                this.blockSize = block.length;
                Log2.debug("mBlockSize = " + this.blockSize);
            }
            // Only the two accepted first-byte values pass; anything else throws code 3 with the
            // block.
            if (block[0] != -31 && block[0] != -30) {
                throw new CardException(3, block);
            }
            // A zero third byte selects the 8-byte form, which keeps the size in bytes 6 and 7;
            // any other value selects the 4-byte form with a one-byte size.
            this.length = block[2] == 0 ? 8 : 4;
            ByteBuffer byteBuffer = ByteBuffer.allocate(this.length);
            // At most length bytes are taken, so an 8-byte block can hold the 4-byte form. A second
            // block is read when one is too short, such as blockSize 4 with length 8.
            byteBuffer.put(block, 0, Math.min(this.blockSize, this.length));
            if (this.blockSize < this.length) {
                byte flags2 = bufferedTag.flags;
                byte[] uid2 = bufferedTag.uid;
                byteBuffer.put(bufferedTag.memory.readBlocks(1, 1, flags2, uid2).data, 0, this.blockSize);
            }
            this.parseAccess(byteBuffer.array());
            return byteBuffer.array();
        }
        // When not pending, the header is rebuilt from the parsed fields rather than read again.
        return this.toBytes();
    }
}
