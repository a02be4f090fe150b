package io.flutter.embedding.engine.systemchannels;

/**
 * Stand-in for the Flutter key event channel's responder type.
 */
public final class KeyEventChannel {
    /** The key event responder: onFrameworkResponse reports whether the event was handled. */
    public interface EventResponseHandler {
        void onFrameworkResponse(boolean handled);
    }
}
