package pwm;

/**
 * A PWM configuration register.
 */
public class PwmLockBlock extends base.BaseBlock {
    public PwmLockBlock(command.TagCommand card, int address) {
        super(card, address);
    }
}
