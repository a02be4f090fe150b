package j2;

/**
 * Stand-in for the Flutter method result: c is the success reply.
 */
public interface m_2 {
    void c(Object result);
}
