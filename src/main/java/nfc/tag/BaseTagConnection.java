/*
 * Wraps an Android Tag for subclasses that talk to it through one radio technology. It also offers
 * two static helpers: one sorts a tag into a TagType, and one tells whether the caller runs on the
 * main thread. Subclasses use that check to refuse blocking tag I/O from the UI thread.
 */
package nfc.tag;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.os.Looper;

import core.TagType;
import core.TagConnection;

import java.util.Arrays;
import java.util.List;

public abstract class BaseTagConnection implements TagConnection {
    public final Tag tag;
    public TagType tagType;

    public BaseTagConnection(Tag tag) {
        this.tag = tag;
    }

    // Classifies the tag by its NDEF type or, failing that, by its tech list
    public static TagType getTagType(Tag tag) {
        List techList = Arrays.asList(tag.getTechList());
        Ndef ndef = Ndef.get(tag);
        // When an NDEF handle exists, its type decides first. The tech list only splits type 4
        // into A or B, or picks NfcV when the NDEF type is none of the four.
        if (ndef != null) {
            if (ndef.getType().equals("org.nfcforum.ndef.type1")) {
                return TagType.NFC_TAG_TYPE_1;
            }
            if (ndef.getType().equals("org.nfcforum.ndef.type2")) {
                return TagType.NFC_TAG_TYPE_2;
            }
            if (ndef.getType().equals("org.nfcforum.ndef.type3")) {
                return TagType.NFC_TAG_TYPE_3;
            }
            if (ndef.getType().equals("org.nfcforum.ndef.type4")) {
                // A type 4 tag that lists both NfcA and NfcB resolves to 4A, because NfcA is
                // tested first.
                if (techList.contains("android.nfc.tech.NfcA")) {
                    return TagType.NFC_TAG_TYPE_4A;
                }
                if (techList.contains("android.nfc.tech.NfcB")) {
                    return TagType.NFC_TAG_TYPE_4B;
                }
                return TagType.NFC_TAG_TYPE_UNKNOWN;
            } else if (techList.contains("android.nfc.tech.NfcV")) {
                return TagType.NFC_TAG_TYPE_V;
            } else {
                return TagType.NFC_TAG_TYPE_UNKNOWN;
            }
        } else if (IsoDep.get(tag) != null) {
            if (techList.contains("android.nfc.tech.NfcA")) {
                return TagType.NFC_TAG_TYPE_4A;
            }
            if (techList.contains("android.nfc.tech.NfcB")) {
                return TagType.NFC_TAG_TYPE_4B;
            }
            return TagType.NFC_TAG_TYPE_UNKNOWN;
        } else if (techList.contains("android.nfc.tech.NfcA")) {
            return TagType.NFC_TAG_TYPE_2;
        } else {
            if (techList.contains("android.nfc.tech.NfcB")) {
                return TagType.NFC_TAG_TYPE_B;
            }
            if (techList.contains("android.nfc.tech.NfcF")) {
                return TagType.NFC_TAG_TYPE_F;
            }
            if (techList.contains("android.nfc.tech.NfcV")) {
                return TagType.NFC_TAG_TYPE_V;
            }
            return TagType.NFC_TAG_TYPE_UNKNOWN;
        }
    }

    /**
     * True only when the current thread is the main Looper's thread.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
