/*
 * Holds the address, the width and the cached value of one configuration value; subclasses supply
 * readConfig to fetch it.
 */
package core;

/**
 * A configuration value of 1 to 4 bytes at an address, with an optional extension byte.
 */
public abstract class LockBlockView {
    public final int address;
    public final int addressExtension;
    public final boolean extendedAddress;
    public final int valueWidth;
    public int value;
    /**
     * Starts true because value has not been read yet.
     */
    public boolean stale = true;

    public LockBlockView(int address, int valueWidth) {
        this.address = address;
        // Without an extension byte, the extension is 0 and extendedAddress is false.
        this.addressExtension = 0;
        this.extendedAddress = false;
        this.valueWidth = valueWidth;
    }

    public LockBlockView(int address, int addressExtension, int valueWidth) {
        this.address = address;
        this.addressExtension = addressExtension;
        this.extendedAddress = true;
        this.valueWidth = valueWidth;
    }

    public abstract int readConfig() throws CardException;
}
