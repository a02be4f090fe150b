/*
 * Builds CcFile objects over a Type2TagDevice whose FakeConnection serves 0x30 read commands from
 * a 256-byte array. It then checks which register blocks CcFile lists, their field values and what
 * it logs under "batsense". The area-size byte passed to cc is byte 2 of the capability block. The
 * bytes in block 45 decide whether that size is logged as invalid.
 */
package nfc.locks;

import app.nfc.tag.Type2TagDevice;
import base.BaseBlock;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import testutil.FakeConnection;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CcFileTest {
    final byte[] mem = new byte[256];
    /**
     * Each read returns 16 bytes starting at the addressed block; near the end of the array,
     * copyOfRange pads the rest with zeros.
     */
    final FakeConnection conn = new FakeConnection(c -> {
        assertEquals(0x30, c[0]);
        return Arrays.copyOfRange(mem, c[1] * 4, c[1] * 4 + 16);
    });

    void put(int block, int... b) {
        for (int i = 0; i < b.length; i++) mem[block * 4 + i] = (byte) b[i];
    }

    CcFile cc(int area) throws Exception {
        return new CcFile(new Type2TagDevice(conn), new byte[]{(byte) 0xE1, 0x10, (byte) area, 0});
    }

    int logs() {
        return ShadowLog.getLogsForTag("batsense").size();
    }

    @Test
    public void registersInBlockOrder() throws Exception {
        put(45, 0x91, 0x90, 0x05, 0x07);
        CcFile f = cc(64);
        List<Integer> at = new ArrayList<>();
        for (BaseBlock b : f.registers) at.add(b.address);
        assertEquals(Arrays.asList(2, 44, 45, 46, 60, 61, 62, 63), at);
        // PRODUCT_CODE reads the first two bytes of block 45 low byte first: 0x91 + 0x90 × 256 =
        // 37009. Block 45 is the only block read through the connection.
        assertEquals(37009, f.registers.get(2).getField("PRODUCT_CODE").getValue());
        assertArrayEquals(new byte[]{0x30, 45}, conn.sent.get(0));
        assertEquals(0, logs());
    }

    @Test
    public void unexpectedAreaSizeIsOnlyLogged() throws Exception {
        put(45, 0x91, 0x90);
        assertEquals(8, cc(160).registers.size());
        assertEquals("Invalid CC File byte2 value (T2T Area size) : 160", ShadowLog.getLogsForTag("batsense").get(0).msg);
        // With these bytes, areas 160, 224 and 240 log nothing, while 64 is logged.
        put(45, 0x01, 0x02);
        cc(160);
        cc(224);
        cc(240);
        assertEquals(1, logs());
        assertEquals(8, cc(64).registers.size());
        assertEquals(2, logs());
    }

    @Test
    public void lockBitValues() throws Exception {
        put(44, 0x12, 0x34, 0x56, 0xF0);
        put(60, 0x12, 0x34, 0x56, 0xF0);
        CcFile f = cc(64);
        assertEquals(0x34, f.registers.get(1).getField("DYNLOCK_1").getValue());
        assertEquals(0xF0, f.registers.get(1).getField("SYSLOCK").getValue());
        // CUSTOM takes all four bytes of block 60, low byte first, so 12 34 56 F0 gives
        // 0xF0563412.
        assertEquals(0xF0563412, f.registers.get(4).getField("CUSTOM").getValue());
    }
}
