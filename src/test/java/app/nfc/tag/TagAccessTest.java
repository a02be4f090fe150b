/*
 * Exercises the tag access classes against scripted connections: tag() builds an NfcVTagStandIn
 * whose 256 bytes each hold their own index, and a FakeConnection records every frame in sent and
 * answers through a lambda. The tests compare returned data, tag memory and recorded frames with
 * exact bytes. The helpers fake, codes and code shape refused answers, sum up the sent command
 * bytes and turn a CardException into its code. Two tests share the instance fields m and nak
 * through the type2 answerer, and the @After hook resets the static StatusWord.tolerant so
 * statusWords cannot leak into later tests.
 */
package app.nfc.tag;

import static org.junit.Assert.*;

import core.CardException;
import example.NfcVTagStandIn;
import java.util.Arrays;
import nfc.handover.HandoverMessage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testutil.FakeConnection;

@RunWith(RobolectricTestRunner.class)
public class TagAccessTest {
    /**
     * UID is ID reversed; the assertions pass UID in and expect ID's order on the wire, 1, 2, ...,
     * 0xE0 after the command byte.
     */
    static final byte[] ID = b(1, 2, 3, 4, 5, 6, 7, 0xE0), UID = b(0xE0, 7, 6, 5, 4, 3, 2, 1);

    /**
     * Narrows each int to a byte, so values such as 0xE0 or 0xFF can be written without casts and
     * end up negative in the array.
     */
    static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    /**
     * Memory byte i holds i, so block k of four bytes reads back as 4k..4k+3 and any expected
     * range is a plain copyOfRange of the same array.
     */
    static NfcVTagStandIn tag() {
        byte[] m = new byte[256];
        for (int i = 0; i < m.length; i++) m[i] = (byte) i;
        return new NfcVTagStandIn(ID, m);
    }

    // the multiple reads whose bit is set in refuse answer error err, or a short answer if err < 0
    static FakeConnection fake(NfcVTagStandIn t, int refuse, int err) {
        // n counts only the 0x23 frames, because && skips n[0]++ for any other command; bit n of
        // refuse decides whether that multiple read is refused, so refuse 2 lets the first through
        // and refuses the second.
        int[] n = {0};
        return new FakeConnection(c -> c[1] == 0x23 && (refuse >> n[0]++ & 1) != 0 ? err < 0 ? b(0) : b(1, err)
                : t.transceive(0, c, false).getResponseOrThrow());
    }

    /**
     * Joins the command byte at index 1 of every sent frame as hex, so one multiple read followed
     * by two single reads shows as 232020.
     */
    static String codes(FakeConnection c) {
        StringBuilder s = new StringBuilder();
        for (byte[] x : c.sent) s.append(String.format("%02X", x[1]));
        return s.toString();
    }

    static byte[] mem(NfcVTagStandIn t, int from, int to) {
        return Arrays.copyOfRange(t.memory, from, to);
    }

    interface R { void run() throws Exception; }

    /**
     * Returns the CardException code, or -1 when the action finishes without one; other exceptions
     * pass through and fail the test.
     */
    static int code(R r) throws Exception {
        try { r.run(); } catch (CardException e) { return e.code; }
        return -1;
    }

    @Test
    public void extendedReadsWithOneAddressedMultipleRead() throws Exception {
        NfcVTagStandIn t = tag();
        FakeConnection c = FakeConnection.of(t);
        // Blocks 2..6 are bytes 8..27; the frame carries the flags, 0x23, UID in ID's order, start
        // block 2 and the count less one, 4.
        assertArrayEquals(mem(t, 8, 28), new ExtendedBlockAccess(c, UID).readBlocks(2, 5, (byte) 0x22, UID).data);
        assertArrayEquals(b(0x22, 0x23, 1, 2, 3, 4, 5, 6, 7, 0xE0, 2, 4), c.sent.get(0));
        assertEquals(1, c.sent.size());
    }

    @Test
    public void extendedFallsBackToSingleReads() throws Exception {
        // Triples of refuse mask, error and expected command bytes; with maxReadBlocks 2 the six
        // blocks go in three batches. Error 1 or a short answer on the first batch leaves all six
        // blocks to single reads, while 0x10 on the first batch or 1 on the second replaces only
        // that batch with two single reads, and later batches are multiple reads again.
        Object[] cases = {1, 1, "23202020202020", 1, -1, "23202020202020", 1, 0x10, "2320202323",
                2, 1, "2323202023"};
        for (int i = 0; i < cases.length; i += 3) {
            NfcVTagStandIn t = tag();
            FakeConnection c = fake(t, (int) cases[i], (int) cases[i + 1]);
            ExtendedBlockAccess a = new ExtendedBlockAccess(c, UID);
            a.maxReadBlocks = 2;
            assertArrayEquals(mem(t, 0, 24), a.readBlocks(0, 6, (byte) 0x22, UID).data);
            assertEquals(cases[i + 2], codes(c));
        }
    }

    @Test
    public void extendedCommandsPastBlockFF() throws Exception {
        // Each answer is 17 zero bytes: a zero first byte followed by 16 bytes, the size of four
        // 4-byte blocks.
        FakeConnection c = new FakeConnection(x -> new byte[17]);
        ExtendedBlockAccess a = new ExtendedBlockAccess(c, UID);
        a.readBlocks(0xFC, 4, (byte) 2, null);
        a.readSingleBlock((byte) 2, 0x123, null);
        // Start 0xFC goes as two little-endian bytes FC 00 and the count less one, 3, also as two
        // bytes; the single read of block 0x123 sends 23 01, and with a null UID no address bytes
        // follow the command.
        assertArrayEquals(b(2, 0x33, 0xFC, 0, 3, 0), c.sent.get(0));
        assertArrayEquals(b(2, 0x30, 0x23, 1), c.sent.get(1));
    }

    @Test
    public void extendedWritePadsAndShrinksBatch() throws Exception {
        NfcVTagStandIn t = tag();
        FakeConnection c = FakeConnection.of(t);
        ExtendedBlockAccess a = new ExtendedBlockAccess(c, UID);
        a.writeBlocks(1, b(9, 9, 9, 9, 9, 9, 9, 9, 9, 9), (byte) 0x22, UID);
        // Ten bytes from byte 4 fill two and a half blocks, so 0xFF pads bytes 14 and 15 to the
        // block end while byte 16 keeps its index value.
        assertArrayEquals(b(9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 0xFF, 0xFF, 16), mem(t, 4, 17));
        // Three multiple-write frames are tried before the data goes as three single writes, and
        // the batch limit is left at 2 for later calls.
        assertEquals("242424212121", codes(c));
        assertEquals(2, a.writeMultipleBlocksMaxLength);
    }

    @Test
    public void vicinityReadsAndWrites() throws Exception {
        NfcVTagStandIn t = tag();
        // Refuses the second multiple read with error 1.
        FakeConnection c = fake(t, 2, 1);
        VicinityBlockAccess v = new VicinityBlockAccess(c, UID);
        assertArrayEquals(mem(t, 6, 11), v.readBytes(6, 5, (byte) 0x2A, UID));
        // Bytes 6..10 span blocks 1 and 2, so the frame holds block 1 as the two bytes 01 00 and
        // the count less one, 1.
        assertArrayEquals(b(0x2A, 0x23, 1, 2, 3, 4, 5, 6, 7, 0xE0, 1, 0, 1), c.sent.get(0));
        assertArrayEquals(mem(t, 8, 16), v.readBytes(8, 8, (byte) 0x2A, UID));
        // Frame 1 is the refused multiple read of blocks 2 and 3, and frames 2 and 3 are the
        // single reads that replace it, here block 3 with a two-byte address.
        assertArrayEquals(b(0x2A, 0x20, 1, 2, 3, 4, 5, 6, 7, 0xE0, 3, 0), c.sent.get(3));
        v.writeBlocks(1, b(7, 7, 7, 7, 7), (byte) 0x2A, UID);
        // Five bytes from block 1 are padded with 0xFF to the end of block 2.
        assertArrayEquals(b(7, 7, 7, 7, 7, 0xFF, 0xFF, 0xFF), mem(t, 4, 12));
    }

    @Test
    public void bufferedReadAndWrite() throws Exception {
        NfcVTagStandIn t = tag();
        FakeConnection c = FakeConnection.of(t);
        BufferedTagWriter w = new BufferedTagWriter(c, UID);
        // An unaligned range, bytes 5..10, comes back without the surrounding block bytes.
        assertArrayEquals(mem(t, 5, 11), w.readBuffer(5, 6, (byte) 0x22, UID));
        w.setAccessMode(false);
        c.sent.clear();
        HandoverMessage m = new HandoverMessage(b(0xD1, 2, 6, 'H', 'i', 0x12, 0xD1, 1, 1, 'T', 'x'));
        w.writeBuffer(1, m, (byte) 0x22, UID);
        // Block 1 gets the TLV 03, length 11, the 11 message bytes and terminator FE, 14 bytes in
        // all, padded with 0xFF to 16 so four whole blocks are written; byte 20 keeps its index
        // value.
        assertArrayEquals(b(3, 11, 0xD1, 2, 6, 'H', 'i', 0x12, 0xD1, 1, 1, 'T', 'x', 0xFE, 0xFF, 0xFF, 20),
                mem(t, 4, 21));
        // After the flags, command and eight address bytes come block number 1 and the data: the
        // first frame writes the length as 0 and the last frame rewrites block 1 with 11, so the
        // real length lands only after the rest of the message.
        assertArrayEquals(b(1, 3, 0, 0xD1, 2), Arrays.copyOfRange(c.sent.get(0), 10, 15));
        assertArrayEquals(b(1, 3, 11, 0xD1, 2), Arrays.copyOfRange(c.sent.get(c.sent.size() - 1), 10, 15));
        // without records the bytes go as they are and the last block's tail is kept
        w.writeBuffer(8, new HandoverMessage(b(0xD1, 2, 1, 'H', 'i', 0x12)), (byte) 0x22, UID);
        // Nine bytes, 03, 06, six message bytes and FE, fill bytes 32..40, and bytes 41..43 keep
        // their index values instead of being padded.
        assertArrayEquals(b(3, 6, 0xD1, 2, 1, 'H', 'i', 0x12, 0xFE, 41, 42, 43), mem(t, 32, 44));
    }

    @Test
    public void checkErrorTable() throws Exception {
        // Pairs of error byte and expected code for a response whose first byte is 1; 0xA0 maps to
        // code 1.
        int[] t = {1, 20, 2, 21, 3, 22, 0xF, 12, 0x10, 24, 0x11, 25, 0x12, 26, 0x13, 27, 0x14, 28, 0x15, 29, 0xA0, 1};
        for (int i = 0; i < t.length; i += 2) {
            byte[] r = b(1, t[i]);
            assertEquals(t[i + 1], code(() -> ProtocolCommand.checkError(r)));
        }
        // An error flag without an error byte gives 12, while a zero first byte or a null response
        // throws nothing.
        assertEquals(12, code(() -> ProtocolCommand.checkError(b(1))));
        assertEquals(-1, code(() -> ProtocolCommand.checkError(b(0, 1))));
        assertEquals(-1, code(() -> ProtocolCommand.checkError(null)));
    }

    @Test
    public void iso15693Frames() throws Exception {
        FakeConnection c = new FakeConnection(x -> b(0));
        new Iso15693Command(c, UID, 0).getSystemInfo();
        new Iso15693Command(c, UID, 0).getExtendedSystemInfo();
        new Iso15693Command(c, UID, 1).readSingleBlockVicinity(b(1, 2), (byte) 0x2A, UID);
        new Iso15693Command(c, null, 1).readSingleBlockVicinity(b(1, 2), (byte) 0x0A, null);
        // getExtendedSystemInfo puts 0x7F before the ID bytes; readSingleBlockVicinity sends the
        // address bytes 1, 2 as 02 01 after them, and leaves the ID bytes out when the UID is
        // null.
        assertArrayEquals(b(0x22, 0x2B, 1, 2, 3, 4, 5, 6, 7, 0xE0), c.sent.get(0));
        assertArrayEquals(b(0x22, 0x3B, 0x7F, 1, 2, 3, 4, 5, 6, 7, 0xE0), c.sent.get(1));
        assertArrayEquals(b(0x2A, 0x20, 1, 2, 3, 4, 5, 6, 7, 0xE0, 2, 1), c.sent.get(2));
        assertArrayEquals(b(0x0A, 0x20, 2, 1), c.sent.get(3));
        // With a null UID and 0 as third argument, getSystemInfo fails with code 6.
        assertEquals(6, code(() -> new Iso15693Command(c, null, 0).getSystemInfo()));
    }

    /**
     * Instance fields, so JUnit's new instance per test gives each test its own index-valued
     * memory and nak back at 0x0A.
     */
    final byte[] m = tag().memory;
    int nak = 0x0A;

    // a type 2 tag over m; writes answer nak, the sector select's second packet throws nak
    byte[] type2(byte[] c) throws Exception {
        if (c.length == 4) throw new CardException(nak);
        // A read returns the 16 bytes starting at block c[1], four blocks of four.
        if (c[0] == 0x30) return Arrays.copyOfRange(m, c[1] * 4, c[1] * 4 + 16);
        // Any command other than a read or a write answers 0x0A; a write stores bytes 2..5 at
        // block c[1].
        if (c[0] != (byte) 0xA2) return b(0x0A);
        System.arraycopy(c, 2, m, c[1] * 4, 4);
        return b(nak);
    }

    @After
    public void reset() {
        // statusWords sets this static flag; clearing it after each test keeps later tests from
        // running with tolerant status checks.
        StatusWord.tolerant = false;
    }

    @Test
    public void type2ReadsAndWritesBytes() throws Exception {
        FakeConnection c = new FakeConnection(this::type2);
        Type2Tag t = new Type2Tag(c);
        // Bytes 5..14 span blocks 1..3 and come back trimmed to the ten asked for.
        assertArrayEquals(Arrays.copyOfRange(m, 5, 15), t.readBytes(5, 10));
        c.sent.clear();
        t.writeBytes(6, b(9, 9, 9, 9, 9));
        // Bytes 6..10 become 9 while 4, 5 and 11 keep their values: blocks 1 and 2 are read first
        // as frames 0 and 1 and written back whole, the second write carrying 9, 9, 9, 11.
        assertArrayEquals(b(4, 5, 9, 9, 9, 9, 9, 11), Arrays.copyOfRange(m, 4, 12));
        assertArrayEquals(b(0x30, 1), c.sent.get(0));
        assertArrayEquals(b(0x30, 2), c.sent.get(1));
        assertArrayEquals(b(0xA2, 2, 9, 9, 9, 11), c.sent.get(3));
    }

    @Test
    public void type2Errors() throws Exception {
        FakeConnection c = new FakeConnection(this::type2);
        Type2Tag t = new Type2Tag(c);
        t.lockedBlocks.add(3);
        t.lockedBlocks.add(200);
        // Byte 12 lies in block 3 and byte 800 in block 200, both locked, so both writes fail with
        // 63 and no frame is sent.
        assertEquals(63, code(() -> t.writeBytes(12, b(1, 2, 3, 4))));
        assertEquals(63, code(() -> t.writeBytes(800, b(1, 2, 3, 4))));
        assertTrue(c.sent.isEmpty());
        // Pairs of write answer and expected code: answers 0, 1, 4 and 5 give 49, and 0x0B gives
        // 50.
        int[] naks = {0, 49, 1, 49, 4, 49, 5, 49, 0x0B, 50};
        for (int i = 0; i < naks.length; i += 2) {
            nak = naks[i];
            assertEquals(naks[i + 1], code(() -> t.writeBytes(0, b(1, 2, 3, 4))));
        }
        // the sector select's second packet may answer 31 or 8; others fail with 12
        for (int k : new int[]{31, 8, 20}) {
            nak = k;
            // Byte 0x400 is block 256, past the first 256 blocks, so a fresh tag selects a sector;
            // a second packet throwing 31 or 8 lets the read finish, while 20 fails it with 12.
            assertEquals(k == 20 ? 12 : -1, code(() -> new Type2Tag(c).readBytes(0x400, 4)));
        }
    }

    @Test
    public void type2SelectsEachSector() throws Exception {
        // 2048 seeded random bytes form two sectors of 1024; the fixed seed gives the same data on
        // every run.
        byte[] big = new byte[2048];
        new java.util.Random(1).nextBytes(big);
        int[] sector = {0};
        // two sectors of 256 blocks; a read wraps inside its sector, a select is acknowledged by silence
        FakeConnection c = new FakeConnection(x -> {
            if (x.length == 4) {
                sector[0] = x[0];
                throw new CardException(8);
            }
            if (x[0] == (byte) 0xC2) return b(0x0A);
            int at = sector[0] * 1024;
            if (x[0] == (byte) 0xA2) {
                System.arraycopy(x, 2, big, at + (x[1] & 0xFF) * 4, 4);
                return b(0x0A);
            }
            byte[] r = new byte[16];
            // Reads wrap at 1024 inside the current sector, so a read that ignored the sector
            // boundary would return the wrong bytes.
            for (int i = 0; i < 16; i++) r[i] = big[at + ((x[1] & 0xFF) * 4 + i) % 1024];
            return r;
        });
        Type2Tag t = new Type2Tag(c);
        // Bytes 1016..1031 straddle the boundary: the last eight match only if sector 1 is
        // selected after the first eight are read from sector 0.
        assertArrayEquals(Arrays.copyOfRange(big, 1016, 1032), t.readBytes(1016, 16));
        assertArrayEquals(Arrays.copyOfRange(big, 0, 4), t.readBytes(0, 4));
        t.readBytes(1024, 4);
        // The read before left sector 1 selected; the write lands at big[0..3] only if sector 0 is
        // selected again first.
        t.writeBytes(0, b(1, 2, 3, 4));
        assertArrayEquals(b(1, 2, 3, 4), Arrays.copyOf(big, 4));
    }

    @Test
    public void type4ReadsAndWritesFiles() throws Exception {
        // Non-read commands answer 90 00; a read of length x[4] answers bytes counting up from the
        // offset low byte x[3], then 90 and a zero byte.
        FakeConnection c = new FakeConnection(x -> {
            if (x[1] != (byte) 0xB0) return b(0x90, 0);
            byte[] r = new byte[x[4] + 2];
            for (int i = 0; i < x[4]; i++) r[i] = (byte) (x[3] + i);
            r[x[4]] = (byte) 0x90;
            return r;
        });
        Type4FileAccess f = new Type4FileAccess(c, 4, 3);
        // Offset 0x102 for six bytes goes as two reads, four bytes at 01 02 and two at 01 06, so
        // reads are split into chunks of at most 4 here.
        assertArrayEquals(b(2, 3, 4, 5, 6, 7), f.readBinary(0x102, 6));
        assertArrayEquals(b(0, 0xB0, 1, 2, 4), c.sent.get(0));
        assertArrayEquals(b(0, 0xB0, 1, 6, 2), c.sent.get(1));
        f.writeBinary((byte) 1, (byte) 5, b(7, 8, 9));
        assertArrayEquals(b(0, 0xD6, 1, 5, 3, 7, 8, 9), c.sent.get(2));
        // A three-byte write goes out as one frame with the length 3 before the data, while four
        // bytes fail with code 6.
        assertEquals(6, code(() -> f.writeBinary((byte) 0, (byte) 0, b(1, 2, 3, 4))));
    }

    @Test
    public void type4ActivateFallsBack() throws Exception {
        // Status words in answer order: the first select gets 6A 82 and the next, shorter frame 90
        // 00, so activation stops after two exchanges; the second call meets 6A 82 then 6D 00 and
        // fails with 32.
        byte[][] sw = {b(0x6A, 0x82), b(0x90, 0), b(0x6A, 0x82), b(0x6D, 0)};
        int[] n = {0};
        FakeConnection c = new FakeConnection(x -> sw[n[0]++]);
        Type4FileAccess f = new Type4FileAccess(c, 4, 4);
        f.activateApplication();
        assertEquals(2, n[0]);
        assertArrayEquals(b(0, 0xA4, 4, 0, 7, 0xD2, 0x76, 0, 0, 0x85, 1, 1, 0), c.sent.get(0));
        assertArrayEquals(b(0, 0xA4, 4, 0, 7, 0xD2, 0x76, 0, 0, 0x85, 1, 0), c.sent.get(1));
        assertEquals(32, code(f::activateApplication));
    }

    @Test
    public void statusWords() throws Exception {
        // Triples of SW1, SW2 and expected code; 90 01 is not accepted and gives 48, as 6F 00
        // does.
        int[] t = {0x62, 0x82, 46, 0x63, 0, 45, 0x6A, 0x82, 35, 0, 1, 8, 0x63, 0xC2, 44, 0x6F, 0, 48, 0x90, 1, 48};
        for (int i = 0; i < t.length; i += 3) {
            byte[] r = b(t[i], t[i + 1]);
            assertEquals(t[i + 2], code(() -> StatusWord.checkStatus(r)));
        }
        // A single-byte response gives 48; in tolerant mode a response ending 90 01 passes and its
        // last byte is set to 0 in the caller's array.
        assertEquals(48, code(() -> StatusWord.checkStatus(b(0x90))));
        StatusWord.tolerant = true;
        byte[] r = b(5, 0x90, 1);
        StatusWord.checkStatus(r);
        assertArrayEquals(b(5, 0x90, 0), r);
    }
}
