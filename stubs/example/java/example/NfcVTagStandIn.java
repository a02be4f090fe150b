package example;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;

/**
 * Stand-in for an ISO 15693 tag, a device: it answers the NFC service's calls for one Tag with
 * 4-byte blocks in the memory its creator gives. It knows get system info (0x2B), read single
 * block (0x20), write single block (0x21) and read multiple blocks (0x23), checks its UID in
 * addressed mode and reads two-byte block numbers under the protocol-extension flag 0x08.
 */
public final class NfcVTagStandIn extends INfcTag.Default {
    public static final int BLOCK = 4;
    public final byte[] id;
    public final byte[] memory;
    /** false: the tag has left the field */
    public boolean present = true;

    public NfcVTagStandIn(byte[] id, byte[] memory) {
        this.id = id;
        this.memory = memory;
    }

    public Tag tag() {
        Bundle extras = new Bundle();
        extras.putByte("respflags", (byte) 0);
        extras.putByte("dsfid", (byte) 0);
        Tag tag = new Tag(id, new int[]{TagTechnology.NFC_V}, new Bundle[]{extras}, 1, 1L, this);
        // Robolectric's connect() only flags the technology object, so the tag is marked here.
        tag.setConnectedTechnology(TagTechnology.NFC_V);
        return tag;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 253;
    }

    @Override
    public TransceiveResult transceive(int handle, byte[] command, boolean raw) {
        if (!present)
            return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        int flags = command[0];
        int at = 2;
        if ((flags & 0x20) != 0) {
            // an addressed command for another tag gets no answer
            if (!Arrays.equals(Arrays.copyOfRange(command, 2, 10), id))
                return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
            at = 10;
        }
        int blocks = memory.length / BLOCK;
        byte code = command[1];
        if (code == 0x2B) {
            byte[] info = new byte[16];
            info[1] = 0x0F;
            System.arraycopy(id, 0, info, 2, 8);
            info[12] = (byte) (blocks - 1);
            info[13] = (byte) ((blocks - 1) >> 8);
            info[14] = BLOCK - 1;
            return answer(info);
        }
        if (code != 0x20 && code != 0x21 && code != 0x23)
            return answer(new byte[]{1, 0x01});
        int block = command[at++] & 0xFF;
        if ((flags & 0x08) != 0)
            block |= (command[at++] & 0xFF) << 8;
        int count = code == 0x23 ? (command[at++] & 0xFF) + 1 : 1;
        if (block + count > blocks)
            return answer(new byte[]{1, 0x10});
        if (code == 0x21) {
            System.arraycopy(command, at, memory, block * BLOCK, BLOCK);
            return answer(new byte[]{0});
        }
        byte[] response = new byte[1 + count * BLOCK];
        System.arraycopy(memory, block * BLOCK, response, 1, count * BLOCK);
        return answer(response);
    }

    private static TransceiveResult answer(byte[] response) {
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, response);
    }
}
