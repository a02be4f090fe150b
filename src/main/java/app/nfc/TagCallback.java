/*
 * Lets a task ask its host to start another tag operation.
 */
package app.nfc;

public interface TagCallback {
    void startBackgroundAction(NfcOperation op);
}
