package e3;

import java.util.Random;

/**
 * The default source; it hands on to the implementation chosen in e_2.d.
 */
public final class d_2 extends a_2 {
    @Override
    public Random a() {
        return e_2.d.a();
    }
}
