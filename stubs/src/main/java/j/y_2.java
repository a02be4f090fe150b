package j;

/**
 * Stand-in for the Flutter method call: d the method name, e the arguments.
 */
public final class y_2 {
    public final Object d;
    public final Object e;

    public y_2(String method, Object arguments) {
        this.d = method;
        this.e = arguments;
    }
}
