package t2;

/**
 * Null checks.
 */
public final class q_2 {
    private q_2() {
    }

    /** Throws a NullPointerException naming expression when value is null. */
    public static void i(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
