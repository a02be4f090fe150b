/*
 * A tag block at a fixed address whose bit fields come from a layout number. Each layout calls a
 * different LockFieldList constructor. Those constructors differ only by the static type of a null
 * or int argument, so the cast chooses the overload.
 */
package nfc.locks;

public final class LockBlock extends base.BaseBlock {
    public LockBlock(command.TagCommand card, int address, int layout) {
        super(card, address);
        // layout picks the field layout of the block
        switch (layout) {
            // Passing int 0 resolves to the int overload, giving one CUSTOM field with mask -1,
            // which covers all 32 bits.
            case 1:
                super.setFields(new LockFieldList(this, 0));
                return;
            case 2:
                super.setFields(new LockFieldList(this, (Object) null));
                return;
            case 3:
                super.setFields(new LockFieldList(this, (DynamicLockSelector) null));
                return;
            case 4:
                super.setFields(new LockFieldList(this, (ProductInfoSelector) null));
                return;
            case 5:
                super.setFields(new LockFieldList(this, (StaticLockSelector) null));
                return;
            // Layout 0, used by CcFile for block 46, lands here and gets the ANDEF_BLOCK,
            // CUSTOM_EN, UTC_EN and BYTE layout.
            default:
                super.setFields(new LockFieldList(this));
                return;
        }
    }

    /**
     * address is used as the block address, and flag 1 gives the full-word CUSTOM layout.
     */
    public static LockBlock create(command.TagCommand card, int address) {
        return new LockBlock(card, address, 1);
    }
}
