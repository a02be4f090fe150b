package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter message channel's handler and reply types.
 */
public final class BasicMessageChannel {
    /** The message handler. */
    public interface MessageHandler {
        void onMessage(Object message, Reply reply);
    }

    /** The message reply. */
    public interface Reply {
        void reply(Object reply);
    }
}
