/*
 * Checks MainActivity's method channel and the key event reply handler under Robolectric. call
 * sends a method name and argument on MainActivity.CHANNEL and returns the first reply, or null
 * when none came, so tests compare both the reply and the activity's flags and static status
 * fields it changes.
 */
package com.dalsarix.batsense;

import static org.junit.Assert.*;

import app.nfc.KeyEventChannelHandler;
import example.AppStart;
import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    MainActivity a;
    List<Object> r = new ArrayList<>();

    /**
     * Clears r first, so a call that does not reply returns null rather than an earlier reply.
     */
    Object call(String m, Object arg) {
        r.clear();
        a.invokeMethod(MainActivity.CHANNEL, m, arg, r::add);
        return r.isEmpty() ? null : r.get(0);
    }

    @Test
    public void startsAndAnswersRead() {
        a = AppStart.start().get();
        assertEquals("com.dalsarix.batsense", a.getApplicationContext().getPackageName());
        a.powerStatusJson = "{\"power\":\"3V\"}";
        a.voltageEnabled = true;
        // READ answers the stored power JSON, turns powerEnabled on and turns voltageEnabled off.
        assertEquals("{\"power\":\"3V\"}", call("READ", null));
        assertTrue(a.powerEnabled);
        assertFalse(a.voltageEnabled);
    }

    @Test
    public void commands() {
        a = AppStart.start().get();
        a.powerEnabled = true;
        // WRITE appends its argument to the reply and stores it as tagStatus; WRITEA does the same
        // with null and also sets pending.
        assertEquals("Power in Java7", call("WRITE", 7));
        assertEquals("7", MainActivity.tagStatus);
        assertTrue(a.voltageEnabled);
        assertFalse(a.powerEnabled || a.pending);
        assertEquals("Power in Javanull", call("WRITEA", null));
        assertEquals("null", MainActivity.tagStatus);
        assertTrue(a.pending);
        // LOCK and UNLOCK store their String argument in tagDetails and their name in lastMessage,
        // and LOCK turns currentEnabled on.
        assertEquals("Lock Start", call("LOCK", "d1"));
        assertEquals("d1", MainActivity.tagDetails);
        assertEquals("LOCK", a.lastMessage);
        assertTrue(a.currentEnabled);
        assertEquals("UNLOCK Start", call("UNLOCK", "d2"));
        assertEquals("d2", MainActivity.tagDetails);
        assertEquals("UNLOCK", a.lastMessage);
        a.tempEnabled = a.powerEnabled = true;
        // !write clears the power, voltage, temp and current flags; !read clears only power and
        // voltage.
        assertEquals("Write Canceled", call("!write", null));
        assertFalse(a.voltageEnabled || a.powerEnabled || a.tempEnabled || a.currentEnabled);
        a.powerEnabled = a.voltageEnabled = true;
        assertEquals("Read Canceled", call("!read", null));
        assertFalse(a.powerEnabled || a.voltageEnabled);
        // FORMAT, a name outside the list, one in it without a case, a non-String LOCK argument: no reply
        for (String m : new String[]{"FORMAT", "read", "WRITEPWD"})
            assertNull(call(m, null));
        // Though none of them replied, one of these calls turned tempEnabled back on after !write
        // cleared it.
        assertTrue(a.tempEnabled);
        assertNull(call("LOCK", 5));
    }

    @Test
    public void keyEventReplies() throws Exception {
        List<Boolean> got = new ArrayList<>();
        // The outer handler wraps an inner one that hands each boolean to got.
        KeyEventChannelHandler h = new KeyEventChannelHandler(new KeyEventChannelHandler((KeyEventChannel.EventResponseHandler) got::add));
        h.reply(new JSONObject("{\"handled\":true}"));
        h.reply(null);
        h.reply(new JSONObject("{\"other\":true}"));
        // handled true gives true; a null reply or one without handled gives false.
        assertEquals(List.of(true, false, false), got);
    }
}
