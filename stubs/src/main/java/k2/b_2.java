package k2;

/**
 * Stand-in for the Flutter message handler.
 */
public interface b_2 {
    void a(Object message, c_2 reply);
}
