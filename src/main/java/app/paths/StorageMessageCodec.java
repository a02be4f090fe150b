/*
 * Extends Flutter's StandardMessageCodec so a DirectoryType crosses the channel as type byte 129
 * followed by its index. Reading maps the decoded number back through DirectoryType.values(), and
 * every other type is left to the standard codec.
 */
package app.paths;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class StorageMessageCodec extends StandardMessageCodec {
    /**
     * Shared instance; the codec has no fields of its own.
     */
    public static final StorageMessageCodec INSTANCE = new StorageMessageCodec();

    @Override
    public final Object readValueOfType(byte type, ByteBuffer buffer) {
        // -127 is the type code 129 written below, read as a signed byte
        if (type != -127) {
            return super.readValueOfType(type, buffer);
        }
        Object value = readValue(buffer);
        return value == null ? null : DirectoryType.values()[((Long) value).intValue()];
    }

    @Override
    public final void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value instanceof DirectoryType) {
            stream.write(129);
            writeValue(stream, value == null ? null : Integer.valueOf(((DirectoryType) value).index));
        } else {
            super.writeValue(stream, value);
        }
    }
}
