/*
 * Tests the card layer on top of the tag access classes: capability block parsing in
 * TrailerSector, loading and caching in both SectorBase kinds, system-info responses, block
 * counts, config reads, and the area card that writes a HandoverMessage. Tag memory is either an
 * NfcVTagStandIn whose head comes from a hex string and whose rest is zero, or a FakeConnection
 * lambda returning fixed frames. Areas supplies AreaCard's area and trailer hooks with fixed
 * lengths and a ReadSector over tagReader, so writeBlockAt and initAreas run end to end.
 */
package card;

import app.nfc.tag.BufferedTag;
import app.nfc.tag.Iso15693Command;
import app.nfc.tag.Iso15693CommandVariant;
import app.nfc.tag.VicinityBlockAccess;

import core.CardException;

import example.NfcVTagStandIn;

import nfc.handover.HandoverMessage;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.FakeConnection;

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CardTest {
    static final byte[] ID = {1, 2, 3, 4, 5, 6, 7, 8}, UID = {8, 7, 6, 5, 4, 3, 2, 1};

    /**
     * Parses a hex string with optional spaces; each two digits make one byte.
     */
    static byte[] h(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /**
     * Copies the parsed head into the start of a zeroed memory of blocks × 4 bytes.
     */
    static NfcVTagStandIn tag(int blocks, String head) {
        byte[] m = new byte[blocks * 4];
        System.arraycopy(h(head), 0, m, 0, head.replace(" ", "").length() / 2);
        return new NfcVTagStandIn(ID, m);
    }

    /**
     * Asserts that r throws a CardException carrying code c.
     */
    static void code(int c, ThrowingRunnable r) {
        assertEquals(c, assertThrows(CardException.class, r).code);
    }

    /** The caller's part: areas of the given lengths (negative fails), capability block read through tagReader. */
    static class Areas extends AreaCard {
        /**
         * Lengths of areas 1..n, indexed a - 1; a negative length makes areaLength throw code 7.
         */
        final int[] len;
        final ReadSector cc = new ReadSector(tagReader);

        Areas(FakeConnection c, int... len) {
            super(c, UID);
            this.len = len;
        }

        /**
         * Area a starts at block a, so area 1 starts at byte 4, right after the capability block.
         */
        public int areaStart(int a) {
            return a;
        }

        public int areaLength(int a) throws CardException {
            if (len[a - 1] < 0) throw new CardException(7);
            return len[a - 1];
        }

        public int areaCount() {
            return len.length;
        }

        /**
         * Loads the capability block on demand and returns its length field, 4 or 8 for the two
         * forms.
         */
        @Override
        public int getLength() throws CardException {
            cc.load();
            return cc.length;
        }

        @Override
        public void prepareTrailer() {
        }

        @Override
        public void writeTrailer() throws CardException {
            // Writes the 4-byte capability form to block 0 and marks cc ready, so the next
            // getLength reads it back from the tag.
            tagWriter.memory.writeBlocks(0, h("E1404001"), (byte) 0x22, uid);
            cc.markReady();
        }
    }

    @Test
    public void capabilityBlockForms() throws Exception {
        TrailerSector s = new TrailerSector(null);
        // 0x3F × 8 gives 504 bits, and the byte 0x4F splits into 0x40, 0x0C and 3.
        s.parseAccess(h("E14F3F0D"));
        assertEquals(4, s.length);
        assertEquals(504, s.bitSize);
        assertEquals(0x40, s.accessHigh);
        assertEquals(0x0C, s.accessMid);
        assertEquals(3, s.accessLow);
        assertTrue(s.readable && s.keyBRead && s.writable && !s.transferable);
        assertArrayEquals(h("E14F3F0D"), s.toBytes());
        // The 8-byte form takes its size from 01 00, 0x100 × 8 = 2048, and toBytes writes the 77
        // 77 bytes back as zero.
        s.parseAccess(h("E2400010 7777 0100"));
        assertEquals(8, s.length);
        assertEquals(2048, s.bitSize);
        assertTrue(s.transferable && !s.readable && !s.writable && !s.keyBRead);
        assertArrayEquals(h("E2400010 0000 0100"), s.toBytes());
        // Two bytes, five bytes and an E2 block of only four bytes are each rejected with 3, as is
        // toBytes with length 5.
        code(3, () -> s.parseAccess(h("E140")));
        code(3, () -> s.parseAccess(h("E1403F0D00")));
        code(3, () -> s.parseAccess(h("E2400001")));
        s.length = 5;
        code(3, s::toBytes);
        // setDefaults replaces the length 5 set above, so toBytes works again.
        s.setDefaults();
        assertArrayEquals(h("E140FF05"), s.toBytes());
    }

    @Test
    public void sectorsReadCapabilityFromTag() throws Exception {
        // k = 0 is a TrailerSector over VicinityBlockAccess and k = 1 a ReadSector over
        // BufferedTag; both must behave alike.
        for (int k = 0; k < 2; k++) {
            NfcVTagStandIn t = tag(64, "E2400001 00000100");
            FakeConnection c = FakeConnection.of(t);
            SectorBase s = sector(k, c);
            assertTrue(s.isPending());
            s.load();
            assertFalse(s.isPending());
            assertEquals(2048, s.bitSize);
            // The 8-byte form costs two frames; the second load sends nothing, as the parsed block
            // is cached until markReady.
            assertEquals(2, c.sent.size());
            assertArrayEquals(h("E2400001 00000100"), s.readBytes());
            s.load();
            assertEquals(2, c.sent.size());
            t.memory[0] = (byte) 0xE1;
            t.memory[2] = 0x20;
            s.markReady();
            s.load();
            assertEquals(4, s.length);
            // E1 with size byte 0x20 gives 32 × 8 = 256 bits and costs one frame.
            assertEquals(256, s.bitSize);
            assertEquals(3, c.sent.size());
            t.memory[0] = 0x03;
            s.markReady();
            // A first byte of 0x03 fails with 3.
            code(3, s::load);
            // an 8-byte block holding the 4-byte form
            SectorBase e = sector(k, new FakeConnection(x -> h("00 E1403F0D 00000000")));
            e.load();
            assertEquals(504, e.bitSize);
        }
    }

    static SectorBase sector(int k, FakeConnection c) {
        return k == 0 ? new TrailerSector(new VicinityBlockAccess(c, UID)) : new ReadSector(new BufferedTag(c, UID));
    }

    @Test
    public void systemInfoResponses() throws Exception {
        FakeConnection c = FakeConnection.of(tag(2048, ""));
        PlainResponse p = new PlainResponse();
        p.reader = new Iso15693Command(c, UID, 0);
        p.parseResponse(p.fetchResponse());
        // A 2048-block tag reports 2047 as status, and the serial comes back as UID though the tag
        // was built with ID, its reverse.
        assertEquals(2047, p.status);
        assertArrayEquals(UID, p.serial);
        SimpleResponse s = new SimpleResponse(new Iso15693CommandVariant(c, UID, (byte) 0x22, 0));
        s.parseResponse(s.fetchResponse());
        assertEquals(255, s.status);
        assertArrayEquals(UID, s.serial);
        // Eight zero bytes fail with 2.
        code(2, () -> s.parseResponse(new byte[8]));
        c = new FakeConnection(x -> h("00 3C 0102030405060708 FF07 03 00 E1E2E3E4"));
        ExtendedResponse e = new ExtendedResponse(new Iso15693CommandVariant(c, UID, (byte) 0x22, 0));
        e.parseResponse(e.fetchResponse());
        // The extended request goes as 0x3B; FF 07 reads little-endian as 2047, and the trailing
        // E1..E4 are stored reversed in extra.
        assertEquals(0x3B, c.sent.get(0)[1]);
        assertEquals(2047, e.status);
        assertArrayEquals(UID, e.serial);
        assertArrayEquals(h("E4E3E2E1"), e.extra);
        e.parseResponse(h("0F 0102030405060708 0000 3F03 00"));
        // The response with first byte 0x0F gives status 63.
        assertEquals(63, e.status);
        code(2, () -> e.parseResponse(new byte[8]));
        // without the extended request the plain one answers
        c = new FakeConnection(x -> x[1] == 0x3B ? h("01 01") : h("00 0F 0102030405060708 00 00 3F 03 00"));
        // The 0x3B request gets the error answer 01 01, so the 0x2B request is sent next and its
        // response gives 63.
        ExtendedResponse f = new ExtendedResponse(new Iso15693CommandVariant(c, UID, (byte) 0x22, 0));
        f.parseResponse(f.fetchResponse());
        assertEquals(0x2B, c.sent.get(1)[1]);
        assertEquals(63, f.status);
    }

    @Test
    public void blockCountCachedUntilPending() throws Exception {
        NfcVTagStandIn t = tag(64, "");
        FakeConnection c = FakeConnection.of(t);
        BaseCard b = new BaseCard(c, UID);
        assertTrue(b.responseParser.isPending());
        t.present = false;
        // With the tag absent the fetch fails with 12; the failed and the successful fetch
        // together send two frames.
        code(12, b::blockCount);
        t.present = true;
        assertEquals(64, b.blockCount());
        // totalSize is 64 blocks × 4 bytes = 256.
        assertEquals(256, b.totalSize());
        assertFalse(b.responseParser.isPending());
        assertEquals(2, c.sent.size());
        b.responseParser.markReady();
        // markReady drops the cached info, so the next blockCount sends one more frame.
        assertEquals(64, b.blockCount());
        assertEquals(3, c.sent.size());
    }

    @Test
    public void configReaderWidthsAndErrors() throws Exception {
        byte[][] r = {null};
        FakeConnection c = new FakeConnection(x -> r[0]);
        Iso15693CommandVariant v = new Iso15693CommandVariant(c, UID, (byte) 0x22, 0);
        // Responses are a zero status byte and w little-endian bytes; a[w % 4] is a response of
        // another width and fails with 12, for w = 4 the 2-byte one.
        String[] a = {"0012", "003412", "00563412", "0078563412"};
        int[] e = {0x12, 0x1234, 0x123456, 0x12345678};
        for (int w = 1; w <= 4; w++) {
            ConfigReader cr = new ConfigReader(v, 5, w) {};
            r[0] = h(a[w - 1]);
            assertEquals(e[w - 1], cr.readConfig());
            assertFalse(cr.stale);
            r[0] = h(a[w % 4]);
            code(12, cr::readConfig);
        }
        // The addressed read sends 22 A0 02, the UID reversed, then 5, the reader's first int
        // argument.
        assertArrayEquals(h("22A002 0102030405060708 05"), c.sent.get(0));
        r[0] = h("0115");
        // Error byte 0x15 gives 29 for this reader.
        code(29, new ConfigReader(v, 5, 1) {}::readConfig);
        // With flags 02 the frame carries no address bytes and ends 05 09; this reader gives 9 for
        // error byte 0x15 and 26 for 0x12.
        ConfigReader x = new ConfigReader(5, 9, 1, new Iso15693CommandVariant(c, UID, (byte) 0x02, 0)) {};
        code(9, x::readConfig);
        assertArrayEquals(h("02A002 05 09"), c.sent.get(c.sent.size() - 1));
        r[0] = h("0112");
        code(26, x::readConfig);
    }

    @Test
    public void areaCardWritesMessageIntoArea1() throws Exception {
        NfcVTagStandIn t = tag(64, "");
        // Areas 1 and 2 are 18 and 20 long.
        Areas a = new Areas(FakeConnection.of(t), 18, 20);
        HandoverMessage m = new HandoverMessage(h("D10206 486912 D20101747A"));
        a.writeBlockAt(m, (byte) 0x22);
        // The blank tag gets the capability bytes E1 40 40 01, and the message is written from
        // byte 4 as TLV 03, 0B, the 11 bytes and FE.
        assertArrayEquals(h("E1404001 030B D10206486912D20101747A FE"), Arrays.copyOf(t.memory, 18));
        HandoverMessage c = a.currentMessage;
        // The card keeps its own copy, registered with the session, whose encoding equals the
        // input.
        assertNotSame(m, c);
        assertTrue(a.session.isValid(c));
        assertArrayEquals(m.encode(), c.encode());
        // already formatted: the capability block is read, not rewritten
        t.memory[2] = 0x30;
        a.cc.markReady();
        a.writeBlockAt(m, (byte) 0x22);
        // Byte 2 keeps 0x30, so a formatted tag is not reformatted; the previous message is no
        // longer valid in the session and the new one is.
        assertEquals(0x30, t.memory[2]);
        assertFalse(a.session.isValid(c));
        assertTrue(a.session.isValid(a.currentMessage));
        a.len[0] = 17;
        // With area 1 shrunk to 17, the same write fails with 5.
        code(5, () -> a.writeBlockAt(m, (byte) 0x22));
        t.present = false;
        a.cc.markReady();
        // With the tag absent and the cached block dropped, isFormatted fails with 12.
        code(12, a::isFormatted);
    }

    @Test
    public void areasSkipFailuresAndBounds() throws Exception {
        // Every frame gets null, and area 2 has a negative length, so it fails.
        Areas a = new Areas(new FakeConnection(x -> null), 18, -1, 20);
        a.initAreas();
        a.initAreas();
        // Area 2 is skipped and the second initAreas adds nothing, leaving two areas, while the
        // session holds three registrations.
        assertEquals(2, a.areas.size());
        assertEquals(3, a.session.registered.size());
        assertTrue(a.session.isValid(a.areas.get(1)));
        assertFalse(a.isValidArea(0));
        // Valid area numbers run from 1 to areaCount, 3 here, so 0 and 4 fall outside.
        assertTrue(a.isValidArea(1) && a.isValidArea(3));
        assertFalse(a.isValidArea(4));
    }
}
