package app.paths;

import java.nio.ByteBuffer;

import k2.p_2;
import k2.q_2;

public final class StorageMessageCodec extends q_2 {
    public static final StorageMessageCodec INSTANCE = new StorageMessageCodec();

    @Override
    public final Object f(byte startValue, ByteBuffer compacted) {
        // -127 is the type code 129 written below, read as a signed byte
        if (startValue != -127) {
            return super.f(startValue, compacted);
        }
        Object value = e(compacted);
        // The value read is used as an index into values(), so a DirectoryType's index must equal
        // its declaration position.
        return value == null ? null : DirectoryType.values()[((Long) value).intValue()];
    }

    @Override
    public final void k(p_2 msg, Object value) {
        if (value instanceof DirectoryType) {
            msg.write(129);
            // The index follows the 129 marker as an Integer written by the base codec.
            k(msg, value == null ? null : Integer.valueOf(((DirectoryType) value).index));
        } else {
            super.k(msg, value);
        }
    }
}
