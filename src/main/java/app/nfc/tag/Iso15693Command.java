/*
 * Builds ISO 15693 request frames: a flags byte, a command code, the reversed 8-byte uid when the
 * flags mark the request addressed, then parameters. It sends them through the inherited
 * transceive, which rejects replies that carry an error flag. In mode 1 flag 0x08 is expected, and
 * the only other effect of mode is the request name that getSystemInfoFor hands to the reader.
 */
package app.nfc.tag;

import core.CardException;
import core.Log2;
import core.TagConnection;
import nfc.tag.BaseTagConnection;

public class Iso15693Command extends ProtocolCommand {
    public int mode;

    public Iso15693Command(BaseTagConnection reader, byte[] uid, int mode) {
        // mode 1 adds the protocol format extension flag (0x2A), any other mode uses mode 0 (0x22)
        this(reader, uid, mode != 1 ? (byte) 34 : (byte) 42, mode != 1 ? 0 : 1);
    }

    /**
     * A mode 1 object without flag 0x08 is only logged as an error, and construction still
     * completes.
     */
    public Iso15693Command(TagConnection reader, byte[] uid, byte flags, int mode) {
        super(reader, uid, flags);
        this.mode = mode;
        if (mode == 1 && (flags & 0x08) == 0x0) {
            Log2.error("Error! Flag PROTOCOL_FORMAT_EXTENSION is mandatory for this class");
        }
    }

    /**
     * Unaddressed flags give a 3-byte frame of flags, 0x3B and 0x7F; addressed flags give 11
     * bytes, with the uid at positions 3 to 10.
     */
    public final byte[] getExtendedSystemInfo() throws CardException {
        byte[] result = new byte[getFrameLength(flags) + 1];
        result[0] = flags;
        result[1] = 0x3B;
        result[2] = (byte) 0x7F;
        if (isAddressed(flags)) {
            putUid(result, 3, uid);
        }
        return transceive("extendedGetSystemInfo", result);
    }

    public final byte[] getSystemInfo() throws CardException {
        switch (mode) {
            case 0:
                return getSystemInfoFor(flags, uid);
            default:
                return getSystemInfoFor(flags, uid);
        }
    }

    public final byte[] getSystemInfoFor(byte reqFlags, byte[] uid) throws CardException {
        switch (mode) {
            case 0:
                int reqLen = getFrameLength(reqFlags);
                byte[] reqData = new byte[reqLen];
                reqData[0] = reqFlags;
                reqData[1] = 0x2B;
                if (isAddressed(reqFlags)) putUid(reqData, 2, uid);
                return transceive("getSystemInfo", reqData);
            default:
                reqLen = getFrameLength(reqFlags);
                reqData = new byte[reqLen];
                reqData[0] = reqFlags;
                reqData[1] = 0x2B;
                if (isAddressed(reqFlags)) putUid(reqData, 2, uid);
                return transceive("getSystemInfoVicinity", reqData);
        }
    }

    public final byte[] readSingleBlock(byte startAddress, byte reqFlags, byte[] uid) throws CardException {
        // Addressed, the frame is flags, 0x20, the uid in positions 2 to 9 and the block number at
        // 10, 11 bytes in all; unaddressed, it is 3 bytes with the block number at 2.
        int reqLen = getFrameLength(reqFlags) + 1;
        byte[] reqData = new byte[reqLen];
        reqData[0] = reqFlags;
        reqData[1] = 0x20;
        if (isAddressed(reqFlags)) putUid(reqData, 2, uid);
        reqData[reqLen - 1] = startAddress;
        return transceive("readSingleBlock", reqData);
    }

    public final byte[] readSingleBlockVicinity(byte[] startAddress, byte reqFlags, byte[] uid) throws CardException {
        if (startAddress.length != 2) throw new CardException(6);
        int reqLen = getFrameLength(reqFlags) + 2;
        byte[] reqData = new byte[reqLen];
        reqData[0] = reqFlags;
        reqData[1] = 0x20;
        // the two address bytes are sent in reverse order
        reqData[reqLen - 2] = startAddress[1];
        reqData[reqLen - 1] = startAddress[0];
        // The uid fills positions 2 to 9, ahead of the two address bytes at 10 and 11 in a 12-byte
        // frame, so writing it after them overwrites nothing.
        if (isAddressed(reqFlags)) putUid(reqData, 2, uid);
        return transceive("readSingleBlockVicinity", reqData);
    }
}
