/*
 * Shared base for the tag command classes, keeping the reader, a copy of the uid, the request
 * flags and a chunkSize fixed at 4. Subclasses size a frame with getFrameLength, test isAddressed
 * and place the uid with putUid. They then call transceive, which sends the frame via reader under
 * the subclass's simple name, passes the reply to checkError and wraps any failure with code 12.
 */
package app.nfc.tag;

import core.ByteUtil;
import core.CardException;
import core.TagConnection;

/**
 * <p>Superclass of the command classes like Iso15693Command</p>
 * <p>Implemented commands are part of the specific protocol.</p>
 */
public abstract class ProtocolCommand {

    public byte flags = 0x22;
    public final TagConnection reader;
    public byte[] uid;
    public final int chunkSize;

    public ProtocolCommand(TagConnection reader, byte[] uid, byte flags) {
        this.reader = reader;
        // A null uid leaves this.uid null, so any later addressed request fails in putUid with
        // code 6.
        if (uid != null)
            this.uid = uid.clone(); // keep a private copy of the uid
        this.flags = flags;
        chunkSize = 4;
    }

    public static void putUid(byte[] array, int index, byte[] uid) throws CardException {
        if ((uid == null) || (uid.length != 8)) throw new CardException(6);
        // The uid goes into the frame in reverse byte order, and any length other than 8 is
        // rejected.
        System.arraycopy(ByteUtil.reverse(uid), 0, array, index, 8);
    }

    public static void copyUid(byte[] array, int index, byte[] uid) throws CardException {
        putUid(array, index, uid);
    }

    /**
     * <p>throws an exception if the response reports an error</p>
     */
    public static void checkError(byte[] result) throws CardException {
        // A null reply or a zero first byte means no error. Otherwise the second byte selects the
        // exception code, and a one-byte reply fails with 12.
        if ((result == null) || (result[0] == 0)) return;

        if (result.length < 2)
            throw new CardException(12, result);

        byte errorCode = result[1];

        if (errorCode == 0x01)
            throw new CardException(20, result);

        if (errorCode == 0x02)
            throw new CardException(21, result);

        if (errorCode == 0x03)
            throw new CardException(22, result);

        switch (errorCode) {

            case 0x0F:
                throw new CardException(12, result);

            case 0x10:
                throw new CardException(24, result);

            case 0x11:
                throw new CardException(25, result);

            case 0x12:
                throw new CardException(26, result);

            case 0x13:
                throw new CardException(27, result);

            case 0x14:
                throw new CardException(28, result);

            case 0x15:
                throw new CardException(29, result);

            default:
                throw new CardException(1, result);
        }
    }

    public static int getFrameLength(byte reqFlags) {
        // Addressed frames have flags, command and 8 uid bytes before any parameters, 10 bytes in
        // all; unaddressed ones have just 2.
        if (isAddressed(reqFlags)) return 10;
        else return 2;
    }

    public static int getBlockNumberOffset(byte reqFlags) {
        return getFrameLength(reqFlags);
    }

    public static boolean isAddressed(byte reqFlags) {
        return (reqFlags & 0x20) == 0x20;
    }

    public final byte[] transceive(String name, byte[] part) throws CardException {
        try {
            byte[] result = reader.transceive(getClass().getSimpleName(), name, part);
            checkError(result);
            return result;

        } catch (Exception e) {
            throw CardException.wrap(e, 12);
        }
    }
}
