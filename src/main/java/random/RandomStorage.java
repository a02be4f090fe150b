package random;

import java.util.Random;

/**
 * Gives each thread its own Random.
 */
public final class RandomStorage extends ThreadLocal {
    @Override
    protected final Object initialValue() {
        return new Random();
    }
}
