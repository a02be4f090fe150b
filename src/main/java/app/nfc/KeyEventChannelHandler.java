package app.nfc;

import android.util.Log;

import com.dalsarix.batsense.MainActivity;

import j.y_2;

import j2.m_2;

import java.util.Arrays;

import k2.k_2;

import org.json.JSONException;
import org.json.JSONObject;

import p0.o_2;

public final class KeyEventChannelHandler implements k_2, j1.k_2, k2.c_2 {

    public final Object target;

    public KeyEventChannelHandler(Object target) {
        this.target = target;
    }

    @Override
    public void a(Object message) {
        // This only works when target is another handler whose own target is an o_2.
        KeyEventChannelHandler keyEventChannelHandler = (KeyEventChannelHandler) target;
        // A null message, or JSON without a boolean "handled", reports false.
        boolean handled = false;
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((o_2) keyEventChannelHandler.target).c(handled);
    }

    @Override
    public void c(y_2 methodCall, m_2 methodResult) {
        // Only names in this list are handled. Any other call gets no reply through methodResult.
        String[] FLAVOURS = {
                "READ",
                "WRITE",
                "!read",
                "!write",
                "LOCK",
                "UNLOCK",
                "WRITEPWD",
                "WRITEA",
                "FORMAT"
        };
        // This cast is outside the try, so a non-MainActivity target throws to the caller.
        MainActivity this$0 = (MainActivity) target;
        if (Arrays.asList(FLAVOURS).contains((String) methodCall.d)) {
            try {
                String method = (String) methodCall.d;
                String result;
                switch (method) {
                    case "READ":
                        // READ and WRITE set powerEnabled and voltageEnabled in opposite ways. The
                        // cancel cases clear both.
                        this$0.powerEnabled = true;
                        this$0.voltageEnabled = false;
                        result = this$0.powerStatusJson;
                        break;
                    // WRITE and WRITEA reply themselves and return, skipping the shared reply
                    // below.
                    case "WRITE": {
                        this$0.voltageEnabled = true;
                        this$0.powerEnabled = false;
                        // A null argument becomes the text "null" here rather than failing.
                        String value = String.valueOf(methodCall.e);
                        methodResult.c("Power in Java" + value);
                        MainActivity.tagStatus = value;
                        return;
                    }
                    case "WRITEA": {
                        this$0.voltageEnabled = true;
                        this$0.powerEnabled = false;
                        String value = String.valueOf(methodCall.e);
                        methodResult.c("Power in Java" + value);
                        MainActivity.tagStatus = value;
                        // This is the only difference from WRITE.
                        this$0.pending = true;
                        return;
                    }
                    case "FORMAT":
                        this$0.voltageEnabled = false;
                        this$0.tempEnabled = true;
                        this$0.powerEnabled = false;
                        return;
                    case "LOCK":
                        this$0.currentEnabled = true;
                        this$0.lastMessage = "LOCK";
                        // A non-String argument throws ClassCastException, which the catch
                        // swallows without a reply.
                        MainActivity.tagDetails = (String) methodCall.e;
                        result = "Lock Start";
                        break;
                    case "UNLOCK":
                        this$0.currentEnabled = true;
                        this$0.lastMessage = "UNLOCK";
                        MainActivity.tagDetails = (String) methodCall.e;
                        result = "UNLOCK Start";
                        break;
                    case "!read":
                        this$0.powerEnabled = false;
                        this$0.voltageEnabled = false;
                        result = "Read Canceled";
                        break;
                    case "!write":
                        this$0.voltageEnabled = false;
                        this$0.powerEnabled = false;
                        this$0.tempEnabled = false;
                        this$0.currentEnabled = false;
                        result = "Write Canceled";
                        break;
                    default:
                        return;
                }
                methodResult.c(result);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
