package core;

/**
 * A connection to one tag that sends commands and returns the responses.
 */
public interface TagConnection {
    byte[] transceive(Object logTag, String name, byte[] command) throws CardException;

    int getMaxTransceiveLength();

    int getMaxTransceiveSize();

    void close();

    void connect() throws CardException;
}
