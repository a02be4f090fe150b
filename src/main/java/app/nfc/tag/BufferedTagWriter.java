package app.nfc.tag;

import core.CardException;
import nfc.handover.HandoverMessage;
import nfc.tag.BaseTagConnection;

import java.util.Arrays;

/**
 * <p>Writes message data into the tag memory</p>
 */
public class BufferedTagWriter extends BufferedTag {

    public BufferedTagWriter(BaseTagConnection reader, byte[] uid) {
        super(reader, uid);
    }

    /**
     * Without records the bytes are written as they are. Otherwise the first chunk is written with its
     * second byte cleared, then the rest, then the first chunk again with its real second byte.
     */
    public final void writeBuffer(int offset, HandoverMessage message, byte reqFlags, byte[] uid) throws CardException {

        byte[] bytes;
        try {
            bytes = message.toByteArray();
        } catch (Exception e) {
            throw CardException.wrap(e, 4);
        }


        if (message.records.size() == 0)  {
            int startPosition = offset * chunkSize;
            int dataLen = bytes.length;
            if (startPosition < 0) throw new CardException(6);

            int blockSize = memory.chunkSize;
            int startBlock = startPosition / blockSize;
            int startOffset = startPosition % blockSize;

            int endPosition = startPosition + dataLen - 1;
            int endBlock = endPosition / blockSize;
            int endOffset = endPosition % blockSize + 1;

            // whole blocks covering the data, partial first and last blocks are read first
            int bufferSize = (endBlock - startBlock + 1) * blockSize;
            byte[] buffer = new byte[bufferSize];
            Arrays.fill(buffer, (byte) 0xFF);

            if (startOffset != 0)
                System.arraycopy(memory.readBlocks(startBlock, 1, reqFlags, uid).data, 0, buffer, 0, blockSize);

            if (endOffset != blockSize)
                System.arraycopy(memory.readBlocks(endBlock, 1, reqFlags, uid).data, 0, buffer, bufferSize - blockSize, blockSize);

            System.arraycopy(bytes, 0, buffer, startOffset, bytes.length);
            memory.writeBlocks(startBlock, buffer, reqFlags, uid);
            return;
        }

        byte[] header = new byte[chunkSize];

        if (bytes.length < chunkSize) throw new CardException(6);
        System.arraycopy(bytes, 0, header, 0, chunkSize);
        header[1] = 0;
        memory.writeBlocks(offset, header, reqFlags, uid);

        byte[] body = new byte[bytes.length - chunkSize];
        System.arraycopy(bytes, chunkSize, body, 0, bytes.length - chunkSize);
        memory.writeBlocks(offset+1, body, reqFlags, uid);

        header[1] = bytes[1];
        memory.writeBlocks(offset, header, reqFlags, uid);
    }

}
