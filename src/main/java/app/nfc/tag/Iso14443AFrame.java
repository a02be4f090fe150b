package app.nfc.tag;

/**
 * Frame formats for ISO14443A transmissions.
 */
public enum Iso14443AFrame {

    ISO14443A_TYPE4A_STANDARD_FRAME,
    ISO14443A_STANDARD_FRAME,
    ISO14443A_7BIT_SHORT_FRAME,
    ISO14443A_NOCRC_FRAME,

}
