package random;

/**
 * The Android SDK version, or null when not running on Android.
 */
public final class SdkVersion {
    public static final Integer SDK_INT = sdkVersion();

    private SdkVersion() {
    }

    private static Integer sdkVersion() {
        try {
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            return value instanceof Integer ? (Integer) value : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
