/*
 * Names the five operations that can be performed on an NFC tag.
 */
package app.nfc;

public enum NfcOperation {
    WRITE_NDEF_MESSAGE,
    FORMAT,
    LOCK,
    UNLOCK,
    READ_MEMORY_SIZE,
}
