package base;

import java.util.List;

/**
 * A 32-bit register stored in one tag block, split into named bit fields.
 */
public abstract class BaseBlock {
    public final command.TagCommand card;
    public final int address;
    public List<core.LockBit> fields;

    public BaseBlock(command.TagCommand card, int address) {
        this.card = card;
        this.address = address;
    }

    public void setFields(List<core.LockBit> fields) {
        this.fields = fields;
    }

    /** Returns the first field called name, or null if there is none. */
    public core.LockBit getField(String name) {
        if (fields == null) {
            return null;
        }
        for (core.LockBit field : fields) {
            if (field.name.equals(name)) {
                return field;
            }
        }
        return null;
    }

    /** Reads the block and returns its first 4 bytes as a little-endian word. */
    public int getWord() throws core.CardException {
        byte[] data = card.readBlocks(address, 1);
        return (data[0] & 0xFF)
                | (data[1] & 0xFF) << 8
                | (data[2] & 0xFF) << 16
                | (data[3] & 0xFF) << 24;
    }
}
