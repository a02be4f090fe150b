package random;

import kotlin.random.AbstractPlatformRandom;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

/**
 * A null SDK version, or 34 and above, selects PlatformThreadLocalRandom for IMPLEMENTATION.
 */
public abstract class Randoms {
    public static final DefaultRandom DEFAULT = new DefaultRandom();

    // A known SDK version below 34 uses the thread-local implementation
    public static final AbstractPlatformRandom IMPLEMENTATION = SdkVersion.SDK_INT != null && SdkVersion.SDK_INT < 34
            ? new FallbackThreadLocalRandom()
            : new PlatformThreadLocalRandom();
}
