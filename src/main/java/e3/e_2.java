package e3;

/**
 * A null SDK version, or 34 and above, selects f3.a_2 for d.
 */
public abstract class e_2 {
    public static final d_2 c = new d_2();

    // A known SDK version below 34 uses the thread-local implementation
    public static final a_2 d = a3.a_2.a != null && a3.a_2.a < 34
            ? new c_2()
            : new f3.a_2();
}
