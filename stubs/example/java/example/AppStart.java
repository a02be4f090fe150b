package example;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;

import com.dalsarix.batsense.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example: MainActivity started as Android starts it, with NFC present and on, and the
 * host's part played by hand: READ as the Dart side, a stand-in tag presented, READ again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** A tag of 64 blocks: a capability block, then a handover message whose first record holds text. */
    public static NfcVTagStandIn tagWith(String status) {
        byte[] text = status.getBytes(StandardCharsets.UTF_8);
        byte[] memory = new byte[256];
        byte[] head = {(byte) 0xE1, 0x40, 0x20, 0x01, 0x03, (byte) (text.length + 19), (byte) 0xD1, 2,
                (byte) (text.length + 14), 'H', 'i', 0x12, (byte) 0xD2, 10, (byte) text.length};
        System.arraycopy(head, 0, memory, 0, head.length);
        System.arraycopy("text/plain".getBytes(StandardCharsets.US_ASCII), 0, memory, head.length, 10);
        System.arraycopy(text, 0, memory, head.length + 10, text.length);
        memory[head.length + 10 + text.length] = (byte) 0xFE;
        return new NfcVTagStandIn(new byte[]{1, 2, 3, 4, 5, 6, 7, (byte) 0xE0}, memory);
    }

    public static ActivityController<MainActivity> start() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // A background task runs on its own thread; execute returns once it is done.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread thread = new Thread(task);
            thread.start();
            try {
                // Unlike Android, where AsyncTask.execute returns at once and the task runs later
                // on a pool thread, this join keeps the calling thread waiting until the task has
                // finished.
                thread.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        shadowOf(controller.get().nfcAdapter).setEnabled(true);
        return controller.start().resume();
    }

    public static void scan(ActivityController<MainActivity> controller, Tag tag) {
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        controller.pause().newIntent(intent).resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        activity.invokeMethod(MainActivity.CHANNEL, "READ", null, reply -> System.out.println("READ -> " + reply));
        scan(controller, tagWith("OK 3.7V").tag());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        activity.invokeMethod(MainActivity.CHANNEL, "READ", null, reply -> System.out.println("READ -> " + reply));
    }
}
