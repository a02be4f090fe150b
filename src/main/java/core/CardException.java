package core;

/**
 * A failed tag operation. code names the failure; data keeps the response that failed, if any.
 */
public class CardException extends Exception {
    public final int code;
    public final byte[] data;

    public CardException(int code) {
        this(code, null);
    }

    public CardException(int code, byte[] data) {
        super("Card error " + code);
        this.code = code;
        this.data = data;
    }

    /**
     * e itself when it is a CardException, else a CardException of code with e as cause.
     */
    public static CardException wrap(Exception e, int code) {
        if (e instanceof CardException) return (CardException) e;
        CardException wrapped = new CardException(code);
        wrapped.initCause(e);
        return wrapped;
    }

    /**
     * A failed exchange with the tag, code 12.
     */
    public CardException(Exception cause) {
        super(cause);
        this.code = 12;
        this.data = null;
    }
}
