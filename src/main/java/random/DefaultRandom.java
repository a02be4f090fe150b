package random;

import java.util.Random;

import kotlin.random.AbstractPlatformRandom;

/**
 * The default source; it hands on to the implementation chosen in Randoms.IMPLEMENTATION.
 */
public final class DefaultRandom extends AbstractPlatformRandom {
    @Override
    public Random getImpl() {
        return Randoms.IMPLEMENTATION.getImpl();
    }
}
