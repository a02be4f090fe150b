package nfc.handover;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A record read from a stream, written back with its payload as it is.
 */
public class NdefRecord extends HandoverBase {

    public NdefRecord(ByteArrayInputStream stream) throws IOException {
        super(0);
        parse(stream);
    }

    @Override
    public byte[] encodePayload() {
        return payload;
    }
}
