/*
 * Reads an arbitrary byte range from tag memory by widening it to whole blocks, reading those
 * through the ExtendedBlockAccess kept in memory, and cutting the requested slice out of the
 * reply. The constructor fixes the request flags at 0x22 and builds memory from the same reader
 * and uid.
 */
package app.nfc.tag;

import core.CardException;
import nfc.tag.BaseTagConnection;
import model.BlockReadResult;

import java.util.Arrays;

/**
 * <p>Byte level reads over the block memory of the tag</p>
 */
public class BufferedTag extends ProtocolCommand {

    public final ExtendedBlockAccess memory;

    public BufferedTag(BaseTagConnection reader, byte[] uid) {
        super(reader, uid, (byte) 34);
        memory = new ExtendedBlockAccess(reader, uid);
    }

    public final void setAccessMode(boolean enabled) {
        memory.writeMultipleState = enabled ? 2 : 3;
    }

    public final byte[] readBuffer(int startPosition, int readBytes, byte reqFlags, byte[] uid) throws CardException {
        if (startPosition < 0 || readBytes <= 0)
            throw new CardException(6);

        // determine how many blocks need to be read (from where to where)
        int blockSize = memory.chunkSize;
        // With a block size of 4, startPosition 5 and readBytes 6 give startBlock 1, startOffset
        // 1, endBlock 2 and blocks 2, so 8 bytes are read and bytes 1 to 6 of them are returned.
        int startBlock = startPosition / blockSize;
        int startOffset = startPosition % blockSize;

        int endBlock = (startPosition + readBytes - 1) / blockSize;
        int blocks = endBlock - startBlock + 1;

        byte[] buffer = new byte[blocks * blockSize];
        Arrays.fill(buffer, (byte) 0xFF);

        BlockReadResult read = memory.readBlocks(startBlock, blocks, reqFlags, uid);
        buffer = read.data;

        if (buffer == null)
            throw new CardException(12);

        if (buffer.length != blocks * blockSize)
            throw new CardException(12, read.data);

        byte[] result = new byte[readBytes];
        System.arraycopy(buffer, startOffset, result, 0, readBytes);
        return result;
    }

}
