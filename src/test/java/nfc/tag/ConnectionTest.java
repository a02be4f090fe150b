/*
 * Tests connections over Tags whose service is an NfcVTagStandIn. transceive works off the main
 * thread and fails with code 7 on it. A tag that has left the field gives code 12 or 8, depending
 * on the connection. getTagType is checked against several technology lists.
 */
package nfc.tag;

import static org.junit.Assert.*;

import android.nfc.Tag;
import android.os.Bundle;
import core.CardException;
import core.TagConnection;
import core.TagType;
import example.NfcVTagStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    final NfcVTagStandIn s = new NfcVTagStandIn(new byte[8], new byte[16]);

    // tech 1 = NfcA, 5 = NfcV, answered by the stand-in
    Tag tag(int tech) {
        Tag t = new Tag(s.id, new int[]{tech}, new Bundle[]{new Bundle()}, 1, 1L, s);
        t.setConnectedTechnology(tech);
        return t;
    }

    /**
     * Runs transceive on a new thread and returns the CardException code, or -1 if none is thrown.
     * The command {2, 0x20, 1} reads single block 1, and its first five reply bytes are copied
     * into r.
     */
    static int code(TagConnection c, byte[] r) throws Exception {
        int[] k = {-1};
        Thread t = new Thread(() -> {
            try {
                System.arraycopy(c.transceive("T", "x", new byte[]{2, 0x20, 1}), 0, r, 0, 5);
            } catch (CardException e) {
                k[0] = e.code;
            }
        });
        t.start();
        t.join();
        return k[0];
    }

    /**
     * Every technology gets a bundle carrying the same ndeftype value.
     */
    static TagType type(int ndef, int... tech) {
        Bundle[] x = new Bundle[tech.length];
        for (int i = 0; i < x.length; i++) {
            x[i] = new Bundle();
            x[i].putInt("ndeftype", ndef);
        }
        return BaseTagConnection.getTagType(Tag.createMockTag(new byte[4], tech, x, 0));
    }

    @Test
    public void transceivesOffTheMainThread() throws Exception {
        s.memory[4] = 9;
        byte[] r = new byte[5];
        // Memory byte 4, set to 9 above, is the first byte of block 1, so the reply is a 0 status
        // byte followed by 9, 0, 0, 0.
        assertEquals(-1, code(new NfcTagConnection(tag(5), 2), r));
        assertArrayEquals(new byte[]{0, 9, 0, 0, 0}, r);
    }

    @Test
    public void refusesMainThreadAndReportsLostTag() throws Exception {
        TagConnection[] all = {new NfcAConnection(tag(1), 0), new NfcAConnection(tag(1), 1),
                new NfcTagConnection(tag(5), 0), new NfcTagConnection(tag(5), 1), new NfcTagConnection(tag(5), 2)};
        for (TagConnection c : all) {
            try {
                c.transceive("T", "x", new byte[1]);
                fail();
            } catch (CardException e) {
                assertEquals(7, e.code);
            }
        }
        // The same connections, now used off the main thread after the tag has gone, give 12 for
        // NfcAConnection with 0 and 8 for the other two tested.
        s.present = false;
        assertEquals(12, code(all[0], null));
        assertEquals(8, code(all[1], null));
        assertEquals(8, code(all[4], null));
    }

    @Test
    public void tagTypeOrder() {
        // With NDEF (6) listed, an ndeftype of 2 gives type 2 even though NFC_V (5) is present.
        // Without NDEF, NFC_B with ISO_DEP (2, 3) gives 4B, NFC_B with NFC_A gives type 2, and
        // NFC_V alone gives V.
        assertEquals(TagType.NFC_TAG_TYPE_2, type(2, 5, 6));
        assertEquals(TagType.NFC_TAG_TYPE_4A, type(4, 2, 1, 6));
        assertEquals(TagType.NFC_TAG_TYPE_4B, type(0, 2, 3));
        assertEquals(TagType.NFC_TAG_TYPE_2, type(0, 2, 1));
        assertEquals(TagType.NFC_TAG_TYPE_V, type(0, 5));
    }
}
