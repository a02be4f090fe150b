package e3;

import java.util.Random;

import t2.q_2;

public final class c_2 extends a_2 {

    public final b_2 e = new b_2();

    /**
     * Returns the Random held in e, passing it to q_2.i before the cast.
     */
    @Override
    public Random a() {
        Object value = e.get();

        q_2.i(value, "get(...)");

        return (Random) value;
    }
}
