/*
 * Byte-array and integer helpers: reversing, hex text, two-byte big-endian encoding and division
 * rounded up.
 */
package core;

public final class ByteUtil {

    /**
     * Returns a reversed copy.
     */
    public static byte[] reverse(byte[] bytes) {
        // For example, {1, 2, 3} gives {3, 2, 1}.
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            result[i] = bytes[bytes.length - 1 - i];
        return result;
    }

    public static String toHexString(byte[] bytes) {
        // A null input gives an empty string.
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    /**
     * Two bytes, high byte first.
     */
    public static byte[] toShortBytes(int value) {
        // Only the low 16 bits are kept; 0x1234 gives {0x12, 0x34}.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * a / b rounded up.
     */
    public static int ceiling(int a, int b) {
        // For example, ceiling(10, 4) = 13 / 4 = 3.
        return (a + b - 1) / b;
    }
}
