/*
 * Runs tag work on a worker thread and reports the outcome on the main thread. With no operation
 * it scans: only Type V tags are accepted, and the card is stored in the activity for later
 * operations. With power reporting on, the first record is also read as power text. With an
 * operation, the task acts on that stored card. A successful scan then starts follow-up operations
 * chosen by the activity's flags, and every run ends with a short toast.
 */
package app.nfc;

import android.nfc.Tag;
import android.os.AsyncTask;
import android.widget.Toast;

import app.card.CardReader;

import com.dalsarix.batsense.MainActivity;

import core.ByteUtil;
import core.CardException;
import core.TagType;

import nfc.handover.HandoverBase;
import nfc.handover.HandoverMessage;
import nfc.tag.BaseTagConnection;
import nfc.tag.NfcTagConnection;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads a scanned tag, or runs one operation on the tag last scanned, off the main thread, then
 * shows how it ended.
 */
public final class BackgroundTask extends AsyncTask<Tag, Void, NfcResult> {
    public final MainActivity activity;
    /** null for a scan */
    public final NfcOperation operation;
    public int memorySize;

    public BackgroundTask(MainActivity activity) {
        this(activity, null);
    }

    public BackgroundTask(MainActivity activity, NfcOperation operation) {
        this.activity = activity;
        this.operation = operation;
    }

    @Override
    protected NfcResult doInBackground(Tag... tags) {
        try {
            // tags[0] is read only for a scan; operations use the card stored by the last scan.
            return operation == null ? scan(tags[0]) : run(activity.cardReader);
        } catch (CardException e) {
            // Only code 8 maps to TAG_NOT_IN_THE_FIELD; every other card error becomes
            // ACTION_FAILED.
            return e.code == 8 ? NfcResult.TAG_NOT_IN_THE_FIELD : NfcResult.ACTION_FAILED;
        }
    }

    private NfcResult scan(Tag tag) throws CardException {
        if (BaseTagConnection.getTagType(tag) != TagType.NFC_TAG_TYPE_V)
            return NfcResult.ACTION_FAILED;
        // The id is kept reversed, as ProtocolCommand reverses it again on the air.
        CardReader card = new CardReader(new NfcTagConnection(tag, 2), ByteUtil.reverse(tag.getId()));
        // The card is stored before the read below, so a failed read still leaves it available for
        // later operations.
        activity.cardReader = card;
        if (activity.powerEnabled) {
            HandoverMessage message = card.readMessage();
            if (message == null || message.records.isEmpty())
                return NfcResult.ACTION_FAILED;
            // For example, a UTF-8 payload of 3.3V is saved as the JSON text {"power":"3.3V"}.
            String power = new String(((HandoverBase) message.records.get(0)).payload, StandardCharsets.UTF_8);
            try {
                activity.powerStatusJson = new JSONObject().put("power", power).toString();
            } catch (JSONException e) {
                return NfcResult.ACTION_FAILED;
            }
        }
        return NfcResult.ACTION_SUCCESSFUL;
    }

    private NfcResult run(CardReader card) throws CardException {
        // No scan has stored a card yet.
        if (card == null)
            return NfcResult.TAG_NOT_IN_THE_FIELD;
        switch (operation) {
            case WRITE_NDEF_MESSAGE:
                // Only the first record's payload is replaced with tagStatus; the rest of the
                // message is written back as read.
                HandoverMessage message = card.readMessage();
                if (message == null || message.records.isEmpty())
                    return NfcResult.ACTION_FAILED;
                ((HandoverBase) message.records.get(0)).payload = MainActivity.tagStatus.getBytes(StandardCharsets.UTF_8);
                card.writeMessage(message);
                break;
            case FORMAT:
                card.prepareTrailer();
                card.writeTrailer();
                break;
            case LOCK:
            case UNLOCK:
                // Loading first keeps the other trailer fields; only accessLow changes, to 3 for
                // LOCK or 0 for UNLOCK.
                card.trailerCard.load();
                card.trailerCard.accessLow = (byte) (operation == NfcOperation.LOCK ? 3 : 0);
                card.writeTrailer();
                break;
            case READ_MEMORY_SIZE:
                memorySize = card.totalSize();
                break;
        }
        return NfcResult.ACTION_SUCCESSFUL;
    }

    @Override
    protected void onPostExecute(NfcResult result) {
        // Follow-ups are requested only after a successful scan, each through
        // TagCallback.startBackgroundAction on the activity, so one scan can request several.
        if (operation == null && result == NfcResult.ACTION_SUCCESSFUL) {
            TagCallback callback = activity;
            if (activity.voltageEnabled)
                callback.startBackgroundAction(NfcOperation.WRITE_NDEF_MESSAGE);
            if (activity.tempEnabled)
                callback.startBackgroundAction(NfcOperation.FORMAT);
            if (activity.currentEnabled)
                callback.startBackgroundAction("LOCK".equals(activity.lastMessage) ? NfcOperation.LOCK : NfcOperation.UNLOCK);
        }
        String text = (operation == null ? "SCAN" : operation) + ": " + result;
        // The byte count is appended only for a successful size read.
        if (operation == NfcOperation.READ_MEMORY_SIZE && result == NfcResult.ACTION_SUCCESSFUL)
            text += ", " + memorySize + " bytes";
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
