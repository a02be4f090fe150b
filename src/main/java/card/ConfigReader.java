package card;

import core.CardException;
import core.LockBlockView;

import app.nfc.tag.Iso15693CommandVariant;
import app.nfc.tag.ProtocolCommand;

import enums.EnumOrdinals;

/**
 * Reads a 1- to 4-byte configuration value at address, with an optional extension byte, from the
 * tag.
 */
public abstract class ConfigReader
extends LockBlockView {
    public final Iso15693CommandVariant transport;

    public ConfigReader(Iso15693CommandVariant iso15693CommandVariant, int n, int n2) {
        super(n, n2);
        this.transport = iso15693CommandVariant;
    }

    public ConfigReader(int n, int n2, int n3, Iso15693CommandVariant iso15693CommandVariant) {
        super(n, n2, n3);
        this.transport = iso15693CommandVariant;
    }

    @Override
    public int readConfig() throws CardException {
        int n = this.valueWidth;
        EnumOrdinals.ordinal(n);
        ProtocolCommand protocolCommand = this.transport;
        // The reader is connected before any transceive.
        protocolCommand.reader.connect();
        // Addressed requests carry the UID at offset 3, which moves the parameters to offset 11
        int n2 = 11;
        byte[] byArray;
        if (this.extendedAddress) {
            byte by = (byte)this.address;
            byte by2 = (byte)this.addressExtension;
            byte by3 = protocolCommand.flags;
            byte[] uid = protocolCommand.uid;
            if (!ProtocolCommand.isAddressed(by3)) {
                // Unaddressed requests put the parameters right after the 3-byte header. The
                // request is then 4 or 5 bytes, instead of 12 or 13 with a UID.
                n2 = 3;
            }
            byte[] byArray2 = new byte[n2 + 2];
            byArray2[0] = by3;
            byArray2[1] = -96;
            byArray2[2] = 2;
            byArray2[n2] = by;
            byArray2[n2 + 1] = by2;
            if (ProtocolCommand.isAddressed(by3)) {
                ProtocolCommand.putUid(byArray2, 3, uid);
            }
            try {
                byArray = protocolCommand.transceive("readConfig", byArray2);
            }
            catch (CardException cardException) {
                // Only the extended form maps error 29 to 9. Other errors pass through unchanged.
                if (cardException.code == 29) {
                    throw new CardException(9);
                }
                throw cardException;
            }
        } else {
            byte by = (byte)this.address;
            byte by3 = protocolCommand.flags;
            byte[] uid = protocolCommand.uid;
            if (!ProtocolCommand.isAddressed(by3)) {
                n2 = 3;
            }
            byte[] byArray2 = new byte[n2 + 1];
            byArray2[0] = by3;
            byArray2[1] = -96;
            byArray2[2] = 2;
            byArray2[n2] = by;
            if (ProtocolCommand.isAddressed(by3)) {
                ProtocolCommand.putUid(byArray2, 3, uid);
            }
            byArray = protocolCommand.transceive("readConfig", byArray2);
        }
        // Ordinals 0-3 select 1-4 value bytes after one leading byte, and the response length must
        // match exactly. Bytes are little-endian, so 00 34 12 gives 4660. A higher ordinal leaves
        // value unchanged but still clears stale.
        int n3 = EnumOrdinals.ordinal(n);
        if (n3 == 0) {
            if (byArray.length != 2) {
                throw new CardException(12, byArray);
            }
            this.value = byArray[1] & 0xFF;
        } else if (n3 == 1) {
            if (byArray.length != 3) {
                throw new CardException(12, byArray);
            }
            this.value = ((byArray[2] & 0xFF) << 8) + (byArray[1] & 0xFF);
        } else if (n3 == 2) {
            if (byArray.length != 4) {
                throw new CardException(12, byArray);
            }
            this.value = ((byArray[3] & 0xFF) << 16) + ((byArray[2] & 0xFF) << 8) + (byArray[1] & 0xFF);
        } else if (n3 == 3) {
            if (byArray.length != 5) {
                throw new CardException(12, byArray);
            }
            // With a top byte of 0x80 or above, the 4-byte result is negative as an int.
            this.value = ((byArray[4] & 0xFF) << 24) + ((byArray[3] & 0xFF) << 16) + ((byArray[2] & 0xFF) << 8) + (byArray[1] & 0xFF);
        }
        this.stale = false;
        return this.value;
    }
}
