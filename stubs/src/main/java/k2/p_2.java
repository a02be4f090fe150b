package k2;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Flutter codec's output stream.
 */
public final class p_2 extends ByteArrayOutputStream {
}
