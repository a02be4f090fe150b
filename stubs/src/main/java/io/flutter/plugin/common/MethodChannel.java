package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter method channel's handler and result types.
 */
public final class MethodChannel {
    /** The method call handler. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall methodCall, Result result);
    }

    /** The method result: success is the reply. */
    public interface Result {
        void success(Object result);
    }
}
