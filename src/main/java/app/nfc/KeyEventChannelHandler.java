/*
 * Serves two roles depending on what target holds. As a method-call handler, target is the
 * MainActivity: each accepted method name switches the activity's mode flags or tag fields and, in
 * most cases, answers through the Result. As a message reply, target is another handler whose own
 * target receives the framework's handled flag. The caller must supply the matching target for
 * whichever interface method it will invoke.
 */
package app.nfc;

import android.util.Log;

import com.dalsarix.batsense.MainActivity;

import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class KeyEventChannelHandler implements MethodChannel.MethodCallHandler, BasicMessageChannel.Reply {

    /**
     * Its required type depends on the entry point: MainActivity for onMethodCall, or a
     * KeyEventChannelHandler for reply.
     */
    public final Object target;

    public KeyEventChannelHandler(Object target) {
        this.target = target;
    }

    @Override
    public void reply(Object message) {
        // This only works when target is another handler whose own target is a
        // KeyEventChannel.EventResponseHandler.
        KeyEventChannelHandler innerHandler = (KeyEventChannelHandler) target;
        // Defaults to false, so a null message or a JSON parse failure still passes "not handled"
        // to the response handler.
        boolean handled = false;
        if (message != null) {
            try {
                // Assumes a JSONObject message; for example {"handled": true} yields true.
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventChannel.EventResponseHandler) innerHandler.target).onFrameworkResponse(handled);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result methodResult) {
        // Any method name not in this list skips the switch entirely, and methodResult is never
        // called.
        String[] handledMethods = {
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
        MainActivity activity = (MainActivity) target;
        if (Arrays.asList(handledMethods).contains(methodCall.method)) {
            try {
                String method = methodCall.method;
                String result;
                switch (method) {
                    case "READ":
                        // READ enables power mode and disables voltage mode, then answers with the
                        // activity's current powerStatusJson.
                        activity.powerEnabled = true;
                        activity.voltageEnabled = false;
                        result = activity.powerStatusJson;
                        break;
                    case "WRITE": {
                        activity.voltageEnabled = true;
                        activity.powerEnabled = false;
                        // String.valueOf turns a null argument into "null"; an argument of 42
                        // replies "Power in Java42" and stores "42" in tagStatus.
                        String value = String.valueOf(methodCall.arguments);
                        // The reply is sent before tagStatus is stored, and the early return skips
                        // the shared success call at the end.
                        methodResult.success("Power in Java" + value);
                        MainActivity.tagStatus = value;
                        return;
                    }
                    case "WRITEA": {
                        activity.voltageEnabled = true;
                        activity.powerEnabled = false;
                        String value = String.valueOf(methodCall.arguments);
                        methodResult.success("Power in Java" + value);
                        MainActivity.tagStatus = value;
                        // Same as WRITE, but also marks the activity as pending.
                        activity.pending = true;
                        return;
                    }
                    case "FORMAT":
                        // FORMAT swaps voltage and power mode for temp mode and returns without
                        // calling methodResult.
                        activity.voltageEnabled = false;
                        activity.tempEnabled = true;
                        activity.powerEnabled = false;
                        return;
                    case "LOCK":
                        activity.currentEnabled = true;
                        activity.lastMessage = "LOCK";
                        // The argument is cast to String, so any other type throws
                        // ClassCastException, which the catch below handles.
                        MainActivity.tagDetails = (String) methodCall.arguments;
                        result = "Lock Start";
                        break;
                    case "UNLOCK":
                        activity.currentEnabled = true;
                        activity.lastMessage = "UNLOCK";
                        MainActivity.tagDetails = (String) methodCall.arguments;
                        result = "UNLOCK Start";
                        break;
                    case "!read":
                        activity.powerEnabled = false;
                        activity.voltageEnabled = false;
                        result = "Read Canceled";
                        break;
                    case "!write":
                        // Cancelling a write clears all four mode flags, while cancelling a read
                        // clears only power and voltage.
                        activity.voltageEnabled = false;
                        activity.powerEnabled = false;
                        activity.tempEnabled = false;
                        activity.currentEnabled = false;
                        result = "Write Canceled";
                        break;
                    default:
                        return;
                }
                // Only cases that break out of the switch reach this shared reply.
                methodResult.success(result);
            } catch (RuntimeException e) {
                // The exception is only printed, so methodResult receives no call for that
                // request.
                e.printStackTrace();
            }
        }
    }
}
