package k2;

/**
 * Stand-in for the Flutter message reply.
 */
public interface c_2 {
    void a(Object reply);
}
