package core;

import base.BaseBlock;

/**
 * A named bit field of a register word, given by its mask.
 */
public final class LockBit {
    public final BaseBlock owner;
    public final String name;
    public final int mask;

    public LockBit(BaseBlock owner, String name, int mask) {
        this.owner = owner;
        this.name = name;
        this.mask = mask;
    }

    /** Reads the owner's word and returns the masked bits shifted down to bit 0. */
    public int getValue() throws CardException {
        return (owner.getWord() & mask) >>> Integer.numberOfTrailingZeros(mask);
    }
}
