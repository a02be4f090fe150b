/*
 * Reads and writes one NDEF record. parse fills the header fields, type, id and payload from a
 * stream. encode builds the record bytes again from the header fields and encodePayload, choosing
 * the short or long length form and the IL bit from the data itself. Subclasses supply
 * encodePayload.
 */
package nfc.handover;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One NDEF record: a header byte (MB, ME, CF, SR, IL and the TNF), the type length, the payload
 * length (one byte with SR, else four), the id length with IL, then type, id and payload.
 */
public abstract class HandoverBase {
    public static final byte[] MEDIATION_TYPE = {'H', 'm'};
    public static final byte[] REQUEST_TYPE = {'H', 'r'};
    public static final byte[] INITIATE_TYPE = {'H', 'i'};

    /** MB, ME and CF as they stand in the header byte. */
    public int flags;
    public int tnf;
    public byte[] type = new byte[0];
    public byte[] id = new byte[0];
    public byte[] payload;

    public HandoverBase(int tnf) {
        this.tnf = tnf;
    }

    public final void parse(ByteArrayInputStream stream) throws IOException {
        int header = read(stream);
        // For example, header 0xD1 gives flags 0xC0 (MB and ME), SR set, no IL, and tnf 1.
        flags = header & 0xE0;
        tnf = header & 0x07;
        int typeLength = read(stream);
        int payloadLength = read(stream);
        // Without SR, the length takes four bytes, high byte first, and the byte just read is the
        // top one.
        if ((header & 0x10) == 0) {
            for (int i = 0; i < 3; i++)
                payloadLength = (payloadLength << 8) | read(stream);
        }
        // When IL is clear there is no id-length byte, and the id is empty.
        int idLength = (header & 0x08) != 0 ? read(stream) : 0;
        type = read(stream, typeLength);
        id = read(stream, idLength);
        // The order is fixed: type, then id, then payload.
        payload = read(stream, payloadLength);
    }

    public final void setType(byte[] type) {
        this.type = type;
    }

    public abstract byte[] encodePayload() throws Exception;

    public final byte[] encode() throws Exception {
        byte[] data = encodePayload();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Payloads of up to 255 bytes use the one-byte length; a 300-byte payload clears SR and
        // writes the length bytes 00 00 01 2C.
        boolean shortRecord = data.length < 256;
        // SR and IL are derived from the data, not taken from flags.
        out.write(flags | (shortRecord ? 0x10 : 0) | (id.length > 0 ? 0x08 : 0) | tnf);
        out.write(type.length);
        if (shortRecord) {
            out.write(data.length);
        } else {
            // out.write keeps only the low 8 bits, so each shift emits one byte.
            out.write(data.length >>> 24);
            out.write(data.length >>> 16);
            out.write(data.length >>> 8);
            out.write(data.length);
        }
        if (id.length > 0) out.write(id.length);
        out.write(type);
        out.write(id);
        out.write(data);
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "- TNF : " + tnf + "\n- Type : " + new String(type, StandardCharsets.US_ASCII)
                + "\n- Payload length : " + (payload == null ? 0 : payload.length) + "\n";
    }

    private static int read(ByteArrayInputStream stream) throws EOFException {
        int value = stream.read();
        // A missing byte ends the parse with an EOFException instead of returning -1 as data.
        if (value < 0) throw new EOFException("Truncated ndef record");
        return value;
    }

    private static byte[] read(ByteArrayInputStream stream, int length) throws EOFException {
        // A negative length, as from a four-byte length with its top bit set, also throws.
        if (length < 0 || stream.available() < length) throw new EOFException("Truncated ndef record");
        byte[] bytes = new byte[length];
        stream.read(bytes, 0, length);
        return bytes;
    }
}
