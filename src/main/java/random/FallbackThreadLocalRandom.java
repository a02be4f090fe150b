package random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

public final class FallbackThreadLocalRandom extends AbstractPlatformRandom {

    public final RandomStorage storage = new RandomStorage();

    /**
     * Returns the Random held in storage, passing it to the null check before the cast.
     */
    @Override
    public Random getImpl() {
        Object value = storage.get();

        Intrinsics.checkNotNullExpressionValue(value, "get(...)");

        return (Random) value;
    }
}
