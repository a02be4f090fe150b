package p0;

/**
 * Stand-in for the Flutter key event responder: c reports whether the event was handled.
 */
public interface o_2 {
    void c(boolean handled);
}
