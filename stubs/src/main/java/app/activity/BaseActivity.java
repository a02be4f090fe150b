package app.activity;

import android.app.Activity;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter host activity: its channel registry, with invokeMethod and send playing
 * the Dart side. Messages and replies cross a message channel as bytes through its codec.
 */
public class BaseActivity extends Activity {
    public final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    public final Map<String, StandardMessageCodec> codecs = new HashMap<>();
    public final Map<String, BasicMessageChannel.MessageHandler> messageHandlers = new HashMap<>();

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    public void setMessageHandler(String channel, StandardMessageCodec codec, BasicMessageChannel.MessageHandler handler) {
        codecs.put(channel, codec);
        messageHandlers.put(channel, handler);
    }

    /**
     * Unlike Flutter, the call and its arguments reach the handler directly on the calling thread
     * without passing through a method codec, and a channel with no handler throws
     * NullPointerException here instead of answering not implemented.
     */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        methodHandlers.get(channel).onMethodCall(new MethodCall(method, arguments), result);
    }

    public void send(String channel, Object message, BasicMessageChannel.Reply reply) {
        StandardMessageCodec codec = codecs.get(channel);
        messageHandlers.get(channel).onMessage(decode(codec, encode(codec, message)),
                answer -> reply.reply(decode(codec, encode(codec, answer))));
    }

    private static byte[] encode(StandardMessageCodec codec, Object value) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        codec.writeValue(stream, value);
        return stream.toByteArray();
    }

    private static Object decode(StandardMessageCodec codec, byte[] bytes) {
        return codec.readValue(ByteBuffer.wrap(bytes));
    }
}
