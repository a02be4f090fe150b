/*
 * Drives MainActivity under Robolectric. call plays the Dart side on MainActivity.CHANNEL, and
 * scan from AppStart delivers a tag intent over an NfcVTagStandIn's memory. Each test then checks
 * the latest toast and the READ reply. A scan does tag work only after a call has set an
 * operation, so the tests run call, then scan, then check. JUnit builds a new instance for each
 * test method, so every test gets its own activity from start(), which also turns NFC hardware
 * back on after nfcAdapterStates turns it off.
 */
package com.dalsarix.batsense;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import app.nfc.NfcOperation;
import example.NfcVTagStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static example.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NfcFlowTest {
    ActivityController<MainActivity> c = start();
    MainActivity a = c.get();

    /**
     * The reply is held in an array because the lambda cannot assign a local variable. Only a
     * value given to success before invokeMethod returns is seen; otherwise the result is null.
     */
    Object call(String method, Object arg) {
        Object[] r = {null};
        a.invokeMethod(MainActivity.CHANNEL, method, arg, x -> r[0] = x);
        return r[0];
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }


    @Test
    public void readScanRepliesTagStatus() {
        // Before any tag has been read, READ answers a fixed placeholder; its text has a space
        // after the colon, unlike the replies built from a tag.
        assertEquals("{\"power\": \"UKNOWN\"}", call("READ", null));
        scan(c, tagWith("OK 3.7V").tag());
        assertEquals("SCAN: ACTION_SUCCESSFUL", toast());
        assertEquals("{\"power\":\"OK 3.7V\"}", call("READ", null));
    }

    @Test
    public void nfcAdapterStates() {
        assertSame(a, shadowOf(a.nfcAdapter).getEnabledActivity());
        ActivityController<MainActivity> off = Robolectric.buildActivity(MainActivity.class).create();
        shadowOf(off.get().nfcAdapter).setEnabled(false);
        off.start().resume();
        assertEquals("Please Activate NFC", toast());
        assertNotSame(off.get(), shadowOf(off.get().nfcAdapter).getEnabledActivity());
        ShadowNfcAdapter.setNfcHardwareExists(false);
        MainActivity none = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(none.nfcAdapter);
        assertEquals("Phone does not have NFC", toast());
    }

    @Test
    public void writeStoresStatusInFirstRecord() {
        NfcVTagStandIn tag = tagWith("OK 3.7V");
        // The reply ends with the argument, but the tag changes only at the next scan, which puts
        // "x" in place of the first record's text "OK 3.7V".
        assertEquals("Power in Javax", call("WRITE", "x"));
        scan(c, tag.tag());
        assertEquals("WRITE_NDEF_MESSAGE: ACTION_SUCCESSFUL", toast());
        call("READ", null);
        scan(c, tag.tag());
        assertEquals("{\"power\":\"x\"}", call("READ", null));
    }

    @Test
    public void capabilityBlockOperationsAndSize() {
        NfcVTagStandIn tag = tagWith("OK");
        call("LOCK", "d");
        scan(c, tag.tag());
        assertEquals("LOCK: ACTION_SUCCESSFUL", toast());
        // tagWith puts 0x40 in byte 1; LOCK turns it into 0x43 and UNLOCK turns it back into 0x40
        // in the same memory.
        assertEquals(0x43, tag.memory[1]);
        call("UNLOCK", "d");
        scan(c, tag.tag());
        assertEquals(0x40, tag.memory[1]);
        call("!write", null);
        call("FORMAT", null);
        scan(c, tag.tag());
        assertEquals("FORMAT: ACTION_SUCCESSFUL", toast());
        assertArrayEquals(new byte[]{(byte) 0xE1, 0x40, (byte) 0xFF, 5}, Arrays.copyOf(tag.memory, 4));
        // Started directly, with no new scan. Idling the main looper delivers its toast, whose 256
        // bytes match the 256-byte memory that tagWith builds.
        a.startBackgroundAction(NfcOperation.READ_MEMORY_SIZE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("READ_MEMORY_SIZE: ACTION_SUCCESSFUL, 256 bytes", toast());
    }

    @Test
    public void failedScans() {
        NfcVTagStandIn tag = tagWith("OK");
        scan(c, tag.tag());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().isEmpty());
        assertNull(a.cardReader);
        call("READ", null);
        tag.present = false;
        scan(c, tag.tag());
        assertEquals("SCAN: TAG_NOT_IN_THE_FIELD", toast());
        // The READ set above still runs on this scan after the lost-tag failure, with no new call;
        // a tag offering only NFC_A ends in ACTION_FAILED.
        scan(c, Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NFC_A}, new Bundle[]{new Bundle()}, 0L));
        assertEquals("SCAN: ACTION_FAILED", toast());
    }
}
