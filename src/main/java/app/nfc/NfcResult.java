/*
 * Names the three outcomes an NFC tag action can report.
 */
package app.nfc;

public enum NfcResult {
    ACTION_SUCCESSFUL,
    ACTION_FAILED,
    TAG_NOT_IN_THE_FIELD,
}
