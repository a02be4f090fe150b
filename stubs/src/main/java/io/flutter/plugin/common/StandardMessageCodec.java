package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Flutter standard message codec: a type byte, then the value. It writes null,
 * booleans, integers (read back as Long), strings and lists.
 */
public class StandardMessageCodec {
    public static final byte NULL = 0, TRUE = 1, FALSE = 2, LONG = 4, STRING = 7, LIST = 12;

    public final Object readValue(ByteBuffer buffer) {
        return readValueOfType(buffer.get(), buffer);
    }

    public Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
            case NULL:
                return null;
            case TRUE:
                return true;
            case FALSE:
                return false;
            case LONG:
                return buffer.getLong();
            case STRING: {
                byte[] bytes = new byte[buffer.getInt()];
                buffer.get(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            }
            case LIST: {
                int size = buffer.getInt();
                ArrayList list = new ArrayList(size);
                for (int i = 0; i < size; i++)
                    list.add(readValue(buffer));
                return list;
            }
            default:
                throw new IllegalArgumentException("Message corrupted");
        }
    }

    public void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value == null) {
            stream.write(NULL);
        } else if (value instanceof Boolean) {
            stream.write((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Long) {
            // Integers are written as LONG and read back as Long. Flutter's codec writes an
            // Integer as INT, type 3, in four bytes.
            stream.write(LONG);
            stream.writeBytes(ByteBuffer.allocate(8).putLong(((Number) value).longValue()).array());
        } else if (value instanceof String) {
            byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
            stream.write(STRING);
            // Sizes take four big-endian bytes here; Flutter's codec writes them in one, three or
            // five bytes.
            stream.writeBytes(ByteBuffer.allocate(4).putInt(bytes.length).array());
            stream.writeBytes(bytes);
        } else if (value instanceof List) {
            stream.write(LIST);
            stream.writeBytes(ByteBuffer.allocate(4).putInt(((List) value).size()).array());
            for (Object item : (List) value)
                writeValue(stream, item);
        } else {
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }
}
