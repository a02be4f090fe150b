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

    public final Object target;

    public KeyEventChannelHandler(Object target) {
        this.target = target;
    }

    @Override
    public void reply(Object message) {
        // This only works when target is another handler whose own target is a KeyEventChannel.EventResponseHandler.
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
        ((KeyEventChannel.EventResponseHandler) keyEventChannelHandler.target).onFrameworkResponse(handled);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result methodResult) {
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
        if (Arrays.asList(FLAVOURS).contains(methodCall.method)) {
            try {
                String method = methodCall.method;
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
                        String value = String.valueOf(methodCall.arguments);
                        methodResult.success("Power in Java" + value);
                        MainActivity.tagStatus = value;
                        return;
                    }
                    case "WRITEA": {
                        this$0.voltageEnabled = true;
                        this$0.powerEnabled = false;
                        String value = String.valueOf(methodCall.arguments);
                        methodResult.success("Power in Java" + value);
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
                        MainActivity.tagDetails = (String) methodCall.arguments;
                        result = "Lock Start";
                        break;
                    case "UNLOCK":
                        this$0.currentEnabled = true;
                        this$0.lastMessage = "UNLOCK";
                        MainActivity.tagDetails = (String) methodCall.arguments;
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
                methodResult.success(result);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
