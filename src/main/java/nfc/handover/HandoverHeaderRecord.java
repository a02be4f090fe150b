package nfc.handover;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * The first record of a handover request.
 */
public final class HandoverHeaderRecord extends NdefRecord {

    public HandoverHeaderRecord(ByteArrayInputStream stream) throws IOException {
        super(stream);
    }
}
