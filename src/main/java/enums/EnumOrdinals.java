package enums;

public final class EnumOrdinals {

    /**
     * The ordinal of a value width of 1 to 4 bytes.
     */
    public static int ordinal(int width) {
        return width - 1;
    }
}
