/*
 * Checks the tag's capability container and registers the tag's lock and config blocks. The base
 * constructor runs first and supplies tagCommand and areaSize. Block 45's PRODUCT_CODE decides
 * which area sizes are valid, and a mismatch is only logged, so construction goes on. Blocks are
 * then created for eight fixed addresses and added to registers.
 */
package nfc.locks;

import java.util.Map;
import java.util.TreeMap;

public final class CcFile extends base.BaseCcFile {
    public CcFile(tag.NfcTag rawCcTag, byte[] slot) throws core.CardException {
        super(rawCcTag, slot);
        LockBlock productInfoBlock = new LockBlock(this.tagCommand, 45, 4);
        int productCode = productInfoBlock.getField("PRODUCT_CODE").getValue();
        // Product code 37009 expects an area size of 64. Any other code accepts 160, 224 or 240,
        // so 64 there would be logged as invalid.
        if (productCode == 37009) {
            if (this.areaSize != 64) {
                StringBuilder logMessage = new StringBuilder("Invalid CC File byte2 value (T2T Area size) : ");
                core.Log2.error(logMessage.append(this.areaSize).toString());
            }
        } else {
            if (this.areaSize != 160 && this.areaSize != 224 && this.areaSize != 240) {
                StringBuilder logMessage = new StringBuilder("Invalid CC File byte2 value (T2T Area size) : ");
                core.Log2.error(logMessage.append(this.areaSize).toString());
            }
        }
        // The TreeMap sorts entries by key, so the loop below adds registers in address order 2,
        // 44, 45, 46, 60–63, whatever the put order. Block 45 is the same instance already read
        // above.
        TreeMap<Integer, LockBlock> blocksByAddress = new TreeMap<>();
        LockBlock sysBlock = new LockBlock(this.tagCommand, 2, 5);
        LockBlock dynLockBlock = new LockBlock(this.tagCommand, 44, 3);
        LockBlock keyIdBlock = new LockBlock(this.tagCommand, 46, 0);
        // Blocks 60 to 62 get layout 1 through create: one CUSTOM field spanning the whole word.
        LockBlock block60 = LockBlock.create(this.tagCommand, 60);
        LockBlock block61 = LockBlock.create(this.tagCommand, 61);
        LockBlock block62 = LockBlock.create(this.tagCommand, 62);
        LockBlock afiBlock = new LockBlock(this.tagCommand, 63, 2);
        blocksByAddress.put(2, sysBlock);
        blocksByAddress.put(44, dynLockBlock);
        blocksByAddress.put(45, productInfoBlock);
        blocksByAddress.put(46, keyIdBlock);
        blocksByAddress.put(60, block60);
        blocksByAddress.put(61, block61);
        blocksByAddress.put(62, block62);
        blocksByAddress.put(63, afiBlock);
        for (Map.Entry<Integer, LockBlock> entry : blocksByAddress.entrySet()) {
            registers.add(entry.getValue());
        }
    }
}
