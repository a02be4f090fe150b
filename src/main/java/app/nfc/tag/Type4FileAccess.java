package app.nfc.tag;

import core.CardException;
import core.TagConnection;

import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>Binary read and update access to a file of the tag</p>
 */
public class Type4FileAccess {

    public static final ReentrantLock lock = new ReentrantLock();
    public final TagConnection connection;

    public int maxReadLength;
    public int maxWriteLength;

    public Type4FileAccess(TagConnection reader, int maxReadLength, int maxWriteLength) {
        connection = reader;
        this.maxReadLength = maxReadLength;
        this.maxWriteLength = maxWriteLength;
    }

    public final byte[] readBinaryChunk(byte offsetMsb, byte offsetLsb, byte length) throws CardException {
        if ((length /*to unsigned byte*/ & 0xFF) > maxReadLength)
            throw new CardException(6);

        byte[] readBinary = new byte[]{0, (byte) 0xB0, offsetMsb, offsetLsb, length};

        try {
            return transceive("readBinary", readBinary);
        } catch (Exception e) {
            throw CardException.wrap(e, 12);
        }
    }

    // consecutive file
    public final byte[] readBinary(int offset, int length) throws CardException {

        byte[] returnValue = null;
        int newOffset = offset;

        int toRead = length;
        while (toRead > 0) {
            int chunk = Math.min(toRead, maxReadLength);
            byte[] frag = readBinaryChunk((byte) ((newOffset & 0xFF00) >> 8), (byte) (newOffset & 0xFF), (byte) (chunk & 0xFF));
            if (returnValue == null)
                returnValue = new byte[length];
            int targetOffset = newOffset - offset;
            if (frag.length - 2 + targetOffset > length) // only the data without 2 status bytes
                throw new CardException(2);
            System.arraycopy(frag, 0, returnValue, targetOffset, frag.length - 2); // only data without 2 status bytes
            newOffset += chunk;
            toRead -= chunk;
        }

        return returnValue;
    }

    /**
     * Activate application - fallback available between two different mapping versions 1 and 2
     */
    public final void activateApplication() throws CardException {
        // SELECT by name of the NDEF Tag Application: AID D2760000850101 (mapping version 2, Le 00), D2760000850100 (version 1)
        final byte[] activateApplication = new byte[]{0, (byte) 0xA4, 4, 0, 7, (byte) 0xD2, 0x76, 0, 0, (byte) 0x85, 1, 1, 0};
        try { // we do not return any results
            transceive("Activate application MappingVersion2", activateApplication);//MappingVersion2
        } catch (Exception e) {  // try other mapping
            e.printStackTrace();
            try {
                transceive("Activate application MappingVersion1", new byte[]{0, (byte) 0xA4, 4, 0, 7, (byte) 0xD2, 0x76, 0, 0, (byte) 0x85, 1, 0});//MappingVersion1 - fallback
            } catch (Exception e1) {
                throw CardException.wrap(e1, 12);
            }
        }
    }


    public final byte[] transceive(String name, byte[] part) throws CardException {
        byte[] result = connection.transceive(this.getClass().getSimpleName(), name, part);
        StatusWord.checkStatus(result);
        return result;
    }

    public final void writeBinary(byte offsetMsb, byte offsetLsb, byte[] data) throws CardException {
        if (data.length > maxWriteLength)
            throw new CardException(6);

        // CLA INS P1 P2 Lc data
        final byte[] bytes = new byte[5 + data.length];
        bytes[0] = 0x00;//CLA
        bytes[1] = (byte) 0xD6;//INS
        bytes[2] = offsetMsb;//P1
        bytes[3] = offsetLsb;//P2
        bytes[4] = (byte) data.length;
        System.arraycopy(data, 0, bytes, 5, data.length);

        try {
            transceive("updateBinary", bytes);
        } catch (Exception e) {
            throw CardException.wrap(e, 12);
        }
    }

}
