/*
 * The kinds of NFC tag; a scan accepts only NFC_TAG_TYPE_V.
 */
package core;

public enum TagType {
    NFC_TAG_TYPE_1,
    NFC_TAG_TYPE_2,
    NFC_TAG_TYPE_3,
    NFC_TAG_TYPE_4A,
    NFC_TAG_TYPE_4B,
    NFC_TAG_TYPE_B,
    NFC_TAG_TYPE_F,
    NFC_TAG_TYPE_V,
    NFC_TAG_TYPE_UNKNOWN,
}
