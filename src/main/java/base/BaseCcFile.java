package base;

import java.util.ArrayList;
import java.util.List;

/**
 * Capability container of a tag, with the registers read through it.
 */
public abstract class BaseCcFile {
    public final command.TagCommand tagCommand;
    // CC File byte2 value (T2T Area size)
    public final int areaSize;
    // Filled by subclasses in block order
    public final List<BaseBlock> registers = new ArrayList<>();

    public BaseCcFile(tag.NfcTag rawCcTag, byte[] slot) {
        this.tagCommand = rawCcTag;
        this.areaSize = slot[2] & 0xFF;
    }
}
