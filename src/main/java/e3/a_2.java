package e3;

import java.util.Random;

/**
 * Supplies the Random to use.
 */
public abstract class a_2 {
    public abstract Random a();
}
