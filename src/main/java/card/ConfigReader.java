/*
 * Reads a configuration value of one to four bytes from the tag with a single custom request. The
 * request carries the flags, a command byte, a second fixed byte, the UID when addressed, then one
 * address byte or an address and extension pair. The data bytes after the reply's first byte are
 * assembled low byte first into value, and stale is cleared.
 */
package card;

import core.CardException;
import core.LockBlockView;

import app.nfc.tag.Iso15693CommandVariant;
import app.nfc.tag.ProtocolCommand;

import enums.EnumOrdinals;

public abstract class ConfigReader
extends LockBlockView {
    public final Iso15693CommandVariant transport;

    public ConfigReader(Iso15693CommandVariant transport, int address, int valueWidth) {
        super(address, valueWidth);
        this.transport = transport;
    }

    public ConfigReader(int address, int addressExtension, int valueWidth, Iso15693CommandVariant transport) {
        super(address, addressExtension, valueWidth);
        this.transport = transport;
    }

    @Override
    public int readConfig() throws CardException {
        int valueWidth = this.valueWidth;
        ProtocolCommand protocolCommand = this.transport;
        // Connects before the request is built or sent.
        protocolCommand.reader.connect();
        // Addressed requests carry the UID at offset 3, which moves the parameters to offset 11
        int paramOffset = 11;
        byte[] response;
        if (this.extendedAddress) {
            byte address = (byte)this.address;
            byte addressExtension = (byte)this.addressExtension;
            byte flags = protocolCommand.flags;
            byte[] uid = protocolCommand.uid;
            if (!ProtocolCommand.isAddressed(flags)) {
                paramOffset = 3;
            }
            // Addressed flags give a 13-byte request, with the UID at 3 to 10, the address at 11
            // and the extension at 12. Non-addressed flags give 5 bytes, with the address at 3 and
            // the extension at 4.
            byte[] request = new byte[paramOffset + 2];
            request[0] = flags;
            request[1] = -96;
            request[2] = 2;
            request[paramOffset] = address;
            request[paramOffset + 1] = addressExtension;
            if (ProtocolCommand.isAddressed(flags)) {
                ProtocolCommand.putUid(request, 3, uid);
            }
            try {
                response = protocolCommand.transceive("readConfig", request);
            }
            catch (CardException cardException) {
                // Error code 29 from the extended request is reported as code 9; other errors pass
                // through unchanged.
                if (cardException.code == 29) {
                    throw new CardException(9);
                }
                throw cardException;
            }
        } else {
            byte address = (byte)this.address;
            byte flags = protocolCommand.flags;
            byte[] uid = protocolCommand.uid;
            if (!ProtocolCommand.isAddressed(flags)) {
                paramOffset = 3;
            }
            byte[] request = new byte[paramOffset + 1];
            request[0] = flags;
            request[1] = -96;
            request[2] = 2;
            request[paramOffset] = address;
            if (ProtocolCommand.isAddressed(flags)) {
                ProtocolCommand.putUid(request, 3, uid);
            }
            response = protocolCommand.transceive("readConfig", request);
        }
        // Each width ordinal expects exactly ordinal + 2 reply bytes, and any other length throws
        // code 12 with the reply. An ordinal outside 0 to 3 leaves value unchanged but still
        // clears stale.
        int widthOrdinal = EnumOrdinals.ordinal(valueWidth);
        if (widthOrdinal == 0) {
            if (response.length != 2) {
                throw new CardException(12, response);
            }
            this.value = response[1] & 0xFF;
        } else if (widthOrdinal == 1) {
            if (response.length != 3) {
                throw new CardException(12, response);
            }
            // For example, reply bytes 0, 52, 18 give 18 * 256 + 52 = 4660.
            this.value = ((response[2] & 0xFF) << 8) + (response[1] & 0xFF);
        } else if (widthOrdinal == 2) {
            if (response.length != 4) {
                throw new CardException(12, response);
            }
            this.value = ((response[3] & 0xFF) << 16) + ((response[2] & 0xFF) << 8) + (response[1] & 0xFF);
        } else if (widthOrdinal == 3) {
            if (response.length != 5) {
                throw new CardException(12, response);
            }
            this.value = ((response[4] & 0xFF) << 24) + ((response[3] & 0xFF) << 16) + ((response[2] & 0xFF) << 8) + (response[1] & 0xFF);
        }
        this.stale = false;
        return this.value;
    }
}
