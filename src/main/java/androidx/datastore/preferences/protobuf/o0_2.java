package androidx.datastore.preferences.protobuf;

import core.CardException;

public final class o0_2 {

    /**
     * e itself when it is a CardException, else a CardException of code with e as cause.
     */
    public static CardException o(Exception e, int code) {
        if (e instanceof CardException) return (CardException) e;
        CardException wrapped = new CardException(code);
        wrapped.initCause(e);
        return wrapped;
    }

    public static StringBuilder p(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder r(StringBuilder sb, String s) {
        return sb.append(s);
    }
}
