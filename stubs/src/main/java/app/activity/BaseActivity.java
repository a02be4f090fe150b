package app.activity;

import android.app.Activity;

import j.y_2;
import j2.m_2;
import k2.b_2;
import k2.c_2;
import k2.k_2;
import k2.p_2;
import k2.q_2;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter host activity: its channel registry, with invokeMethod and send playing
 * the Dart side. Messages and replies cross a message channel as bytes through its codec.
 */
public class BaseActivity extends Activity {
    public final Map<String, k_2> methodHandlers = new HashMap<>();
    public final Map<String, q_2> codecs = new HashMap<>();
    public final Map<String, b_2> messageHandlers = new HashMap<>();

    public void setMethodCallHandler(String channel, k_2 handler) {
        methodHandlers.put(channel, handler);
    }

    public void setMessageHandler(String channel, q_2 codec, b_2 handler) {
        codecs.put(channel, codec);
        messageHandlers.put(channel, handler);
    }

    public void invokeMethod(String channel, String method, Object arguments, m_2 result) {
        methodHandlers.get(channel).c(new y_2(method, arguments), result);
    }

    public void send(String channel, Object message, c_2 reply) {
        q_2 codec = codecs.get(channel);
        messageHandlers.get(channel).a(decode(codec, encode(codec, message)),
                answer -> reply.a(decode(codec, encode(codec, answer))));
    }

    private static byte[] encode(q_2 codec, Object value) {
        p_2 stream = new p_2();
        codec.k(stream, value);
        return stream.toByteArray();
    }

    private static Object decode(q_2 codec, byte[] bytes) {
        return codec.e(ByteBuffer.wrap(bytes));
    }
}
