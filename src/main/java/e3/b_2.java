package e3;

import java.util.Random;

/**
 * Gives each thread its own Random.
 */
public final class b_2 extends ThreadLocal {
    @Override
    protected final Object initialValue() {
        return new Random();
    }
}
