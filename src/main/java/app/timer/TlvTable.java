package app.timer;

/**
 * A tamper/TLV configuration register.
 */
public class TlvTable extends base.BaseBlock {
    public TlvTable(command.TagCommand card, int address) {
        super(card, address);
    }
}
