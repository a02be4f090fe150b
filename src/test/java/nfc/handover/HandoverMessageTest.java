/*
 * Checks how HandoverMessage parses, encodes and prints hex dumps. msg parses with a given kind
 * and asserts that encode returns the input bytes, so each parse is also a round-trip check. rec
 * builds the toString text expected for one record, and head builds it for the header record.
 * Kinds 0, 1 and 2 print as Initiate, Mediation and Request. toByteArray wraps the encoded message
 * with a leading 03, a length and a closing FE.
 */
package nfc.handover;

import core.CardException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HandoverMessageTest {
    static final String REQ = "D1020F 4872 21 91020263 72ABCD 5A010101 74307A";

    /**
     * Spaces are dropped first. An odd digit count loses its last digit, since the length is
     * halved with rounding down.
     */
    static byte[] h(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static HandoverMessage msg(String hex, int kind) throws Exception {
        HandoverMessage m = new HandoverMessage(new ByteArrayInputStream(h(hex)), kind);
        assertArrayEquals(h(hex), m.encode());
        return m;
    }

    static String rec(int tnf, String type, int len) {
        return "- TNF : " + tnf + "\n- Type : " + type + "\n- Payload length : " + len + "\n";
    }

    static String head(String kind, String type, int len, String v) {
        return "Handover " + kind + " Record:\n" + rec(1, type, len) + "- Version : " + v + "\n";
    }

    /**
     * Appends n zero bytes after the given records, so the lengths written in the hex must already
     * count those zeros for the message to parse.
     */
    static byte[] big(String outer, String inner, int n) {
        byte[] b = h(outer + "486912" + inner + "74");
        return Arrays.copyOf(b, b.length + n);
    }

    @Test
    public void parsesEncodesAndPrintsThreeKinds() throws Exception {
        HandoverMessage m = msg("D10208 486D 13 D9010101 556978", 1);
        assertEquals(1, m.versionMajor);
        assertEquals(3, m.versionMinor);
        assertEquals(head("Mediation", "Hm", 8, "1.3") + rec(1, "U", 1), m.toString());
        m = msg(REQ, 2);
        assertTrue(m.records.get(0) instanceof HandoverHeaderRecord);
        assertEquals(head("Request", "Hr", 15, "2.1") + rec(1, "cr", 2) + rec(2, "t", 1), m.toString());
        m = new HandoverMessage(h("D10206 486912 D20101747A"));
        assertEquals(0, m.kind);
        assertArrayEquals(h("030B D10206486912D20101747A FE"), m.toByteArray());
        assertEquals(head("Initiate", "Hi", 6, "1.2") + rec(2, "t", 1), m.toString());
    }

    @Test
    public void longRecordsAndThreeByteLength() throws Exception {
        // 254 message bytes, plus the 03 byte, a one-byte length of 0xFE and the closing 0xFE,
        // give 257.
        byte[] a = new HandoverMessage(big("D102F9", "D201F4", 244)).toByteArray();
        assertEquals(257, a.length);
        assertEquals((byte) 0xFE, a[1]);
        assertEquals((byte) 0xFE, a[256]);
        // At 255 bytes the length no longer fits in one byte: 0xFF is followed by two bytes, 00
        // FF, so the total is 255 + 5 = 260.
        a = new HandoverMessage(big("D102FA", "D201F5", 245)).toByteArray();
        assertArrayEquals(h("03FF00FF"), Arrays.copyOf(a, 4));
        assertEquals(260, a.length);
        byte[] b = big("C10200000134", "C2010000012C", 300);
        HandoverMessage m = new HandoverMessage(b);
        assertArrayEquals(b, m.encode());
        // 16 record bytes plus 300 zero bytes give 316, which toByteArray writes as FF 01 3C after
        // the 03.
        assertEquals(316, m.getByteLength());
        assertArrayEquals(h("03FF013C"), Arrays.copyOf(m.toByteArray(), 4));
    }

    @Test
    public void copyAndTruncatedRecords() throws Exception {
        HandoverMessage m = msg(REQ, 2);
        HandoverMessage c = m.copy();
        assertNotSame(m, c);
        assertEquals(2, c.kind);
        assertArrayEquals(m.encode(), c.encode());
        // a request without its header record no longer parses
        m.records.clear();
        assertEquals(4, assertThrows(CardException.class, m::copy).code);
        // Truncated input fails with EOFException, not CardException.
        assertThrows(EOFException.class, () -> new HandoverMessage(h("D10208486D13")));
        assertThrows(EOFException.class, () -> new HandoverMessage(h("D10205486912D2010174")));
    }
}
