package f3;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Uses the platform's ThreadLocalRandom.
 */
public final class a_2 extends e3.a_2 {
    @Override
    public Random a() {
        return ThreadLocalRandom.current();
    }
}
