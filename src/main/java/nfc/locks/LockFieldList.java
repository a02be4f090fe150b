/*
 * Holds the named bit fields of one register. Each LockBit pairs the owning block or table with a
 * name and a mask over the register value. The constructor is fixed at compile time by the owner
 * type and the declared type of the second argument. Within every layout the fields run from low
 * bits to high bits. Names repeat across layouts and sometimes within one layout ("RFU").
 */
package nfc.locks;

import java.util.ArrayList;

/**
 * Bit fields of a register. The second constructor argument only selects the field layout.
 */
public final class LockFieldList extends ArrayList<core.LockBit> {
    public LockFieldList(LockBlock lockBlock) {
        // 63 covers bits 0–5, 256 bit 8, 1024 bit 10 and 49152 bits 14–15; bits 6–7, 9, 11–13 and
        // 16–31 have no field here.
        add(new core.LockBit(lockBlock, "ANDEF_BLOCK", 63));
        add(new core.LockBit(lockBlock, "ANDEF_CUSTOM_EN", 256));
        add(new core.LockBit(lockBlock, "ANDEF_UTC_EN", 1024));
        add(new core.LockBit(lockBlock, "ANDEF_BYTE", 49152));
    }

    public LockFieldList(LockBlock lockBlock, int selector) {
        add(new core.LockBit(lockBlock, "CUSTOM", -1));
    }

    public LockFieldList(LockBlock lockBlock, DynamicLockSelector selector) {
        // Byte-wide masks: 255 covers byte 0, 65280 byte 1, 16711680 byte 2, and -16777216 byte 3
        // (0xFF000000 read as a signed int).
        add(new core.LockBit(lockBlock, "DYNLOCK_0", 255));
        add(new core.LockBit(lockBlock, "DYNLOCK_1", 65280));
        add(new core.LockBit(lockBlock, "DYNLOCK_2", 16711680));
        add(new core.LockBit(lockBlock, "SYSLOCK", -16777216));
    }

    public LockFieldList(LockBlock lockBlock, Object selector) {
        // 65535 covers the low two bytes and 16711680 byte 2; byte 3 has no field.
        add(new core.LockBit(lockBlock, "CUSTOM", 65535));
        add(new core.LockBit(lockBlock, "ANDEF_SEP", 16711680));
    }

    public LockFieldList(LockBlock lockBlock, StaticLockSelector selector) {
        // Byte 0 has no field; SYSBLOCK is byte 1 and the two static lock fields are bytes 2 and
        // 3.
        add(new core.LockBit(lockBlock, "SYSBLOCK", 65280));
        add(new core.LockBit(lockBlock, "STATLOCK_0", 16711680));
        add(new core.LockBit(lockBlock, "STATLOCK_1", -16777216));
    }

    public LockFieldList(LockBlock lockBlock, ProductInfoSelector selector) {
        // PRODUCT_CODE is the low 16 bits that CcFile compares with 37009; the version is byte 2
        // and the key id is byte 3.
        add(new core.LockBit(lockBlock, "PRODUCT_CODE", 65535));
        add(new core.LockBit(lockBlock, "PRODUCT_VERSION", 16711680));
        add(new core.LockBit(lockBlock, "KEY_ID", -16777216));
    }

    public LockFieldList(pwm.PwmLockBlock pwmLockBlock) {
        // In most PwmLockBlock layouts, RFU takes the rest of one byte, e.g. 3 + 252 = 255 covers
        // bits 0–7.
        add(new core.LockBit(pwmLockBlock, "PwmCtrlSecurityAttribute", 3));
        add(new core.LockBit(pwmLockBlock, "RFU", 252));
    }

    public LockFieldList(pwm.PwmLockBlock pwmLockBlock, int variant) {
        // 3 covers bits 0–1, 12 bits 2–3, 112 bits 4–6 and 128 bit 7.
        add(new core.LockBit(pwmLockBlock, "PWM1_DRIVE", 3));
        add(new core.LockBit(pwmLockBlock, "PWM2_DRIVE", 12));
        add(new core.LockBit(pwmLockBlock, "DUALITY_MGT", 112));
        add(new core.LockBit(pwmLockBlock, "RFU", 128));
    }

    public LockFieldList(pwm.PwmLockBlock pwmLockBlock, AreaTwoRightsSelector selector) {
        add(new core.LockBit(pwmLockBlock, "RW_PROTECTION_A2", 3));
        add(new core.LockBit(pwmLockBlock, "RFU", 252));
    }

    public LockFieldList(pwm.PwmLockBlock pwmLockBlock, Object selector) {
        add(new core.LockBit(pwmLockBlock, "RW_PROTECTION_A1", 3));
        // 3 + 4 + 248 = 255, so bit 2 alone is MEM_ORG.
        add(new core.LockBit(pwmLockBlock, "MEM_ORG", 4));
        add(new core.LockBit(pwmLockBlock, "RFU", 248));
    }

    public LockFieldList(pwm.PwmLockBlock pwmLockBlock, AreaEndSelector selector) {
        add(new core.LockBit(pwmLockBlock, "END_A1", 255));
    }

    public LockFieldList(pwm.PwmLockBlock pwmLockBlock, AndefEnableSelector selector) {
        // 1 + 254 = 255: bit 0 is the flag and bits 1–7 are RFU. The same split appears in several
        // layouts below.
        add(new core.LockBit(pwmLockBlock, "ANDEF_EN", 1));
        add(new core.LockBit(pwmLockBlock, "RFU", 254));
    }

    public LockFieldList(pwm.PwmLockBlock pwmLockBlock, TamperStateSelector selector) {
        add(new core.LockBit(pwmLockBlock, "TAMPER_STATE", 1));
        add(new core.LockBit(pwmLockBlock, "RFU", 254));
    }

    public LockFieldList(pwm.PwmLockBlock pwmLockBlock, TamperCounterSelector selector) {
        add(new core.LockBit(pwmLockBlock, "COUNTER_ACTIVITY", 1));
        // Two single-bit flags at bits 0 and 1; 252 covers bits 2–7.
        add(new core.LockBit(pwmLockBlock, "CLEAR", 2));
        add(new core.LockBit(pwmLockBlock, "RFU", 252));
    }

    public LockFieldList(pwm.PwmLockBlock pwmLockBlock, EasProtectionSelector selector) {
        add(new core.LockBit(pwmLockBlock, "EAS_SECURITY_WRITE_PROTECTION", 1));
        add(new core.LockBit(pwmLockBlock, "RFU", 254));
    }

    public LockFieldList(pwm.PwmLockBlock pwmLockBlock, AfiProtectionSelector selector) {
        add(new core.LockBit(pwmLockBlock, "AFI_PROT", 1));
        add(new core.LockBit(pwmLockBlock, "RFU", 254));
    }

    public LockFieldList(pwm.PwmLockBlock pwmLockBlock, KeyIdSelector selector) {
        add(new core.LockBit(pwmLockBlock, "KID", 255));
    }

    public LockFieldList(pwm.PwmLockBlock pwmLockBlock, AreaOneProtectionSelector selector) {
        add(new core.LockBit(pwmLockBlock, "RW_PROTECTION_A1", 3));
        add(new core.LockBit(pwmLockBlock, "RFU", 252));
    }

    public LockFieldList(pwm.PwmLockBlock pwmLockBlock, AreaTwoProtectionSelector selector) {
        add(new core.LockBit(pwmLockBlock, "RW_PROTECTION_A2", 3));
        add(new core.LockBit(pwmLockBlock, "RFU", 252));
    }

    public LockFieldList(pwm.PwmLockBlock pwmLockBlock, CustomSelector selector) {
        add(new core.LockBit(pwmLockBlock, "CUSTOM", -1));
    }

    public LockFieldList(pwm.PwmLockBlock pwmLockBlock, ConfigLockSelector selector) {
        add(new core.LockBit(pwmLockBlock, "LOCK_CONFIGURATION", 1));
        add(new core.LockBit(pwmLockBlock, "RFU", 254));
    }

    public LockFieldList(pwm.PwmLockBlock pwmLockBlock, AndefConfigSelector selector) {
        // 192 covers bits 6–7. ANDEF_BLOCK's 65280 is bits 8–15, so this layout spans two bytes.
        // RFU here is only bit 3.
        add(new core.LockBit(pwmLockBlock, "ANDEF_UID_EN", 1));
        add(new core.LockBit(pwmLockBlock, "ANDEF_CUS_EN", 2));
        add(new core.LockBit(pwmLockBlock, "ANDEF_UTC_EN", 4));
        add(new core.LockBit(pwmLockBlock, "RFU", 8));
        add(new core.LockBit(pwmLockBlock, "ANDEF_TD_EN", 16));
        add(new core.LockBit(pwmLockBlock, "ANDEF_SEP_EN", 32));
        add(new core.LockBit(pwmLockBlock, "ANDEF_BYTE", 192));
        add(new core.LockBit(pwmLockBlock, "ANDEF_BLOCK", 65280));
    }

    public LockFieldList(pwm.PwmLockBlock pwmLockBlock, AndefSeparatorSelector selector) {
        add(new core.LockBit(pwmLockBlock, "ANDEF_SEP", 255));
    }

    public LockFieldList(app.timer.TlvTable tlvTable) {
        // Lock flags take single bits 0–5 and bit 8 (256). 65024 covers bits 9–15, so with the two
        // RFU bits 6 and 7 the layout fills 16 bits.
        add(new core.LockBit(tlvTable, "LCK_A1", 1));
        add(new core.LockBit(tlvTable, "LCK_A2", 2));
        add(new core.LockBit(tlvTable, "LCK_UTC", 4));
        add(new core.LockBit(tlvTable, "LCK_TD", 8));
        add(new core.LockBit(tlvTable, "LCK_ANDEF", 16));
        add(new core.LockBit(tlvTable, "LCK_PRIV", 32));
        // Two entries share the name RFU, bit 6 here and bit 7 below.
        add(new core.LockBit(tlvTable, "RFU", 64));
        add(new core.LockBit(tlvTable, "RFU", 128));
        add(new core.LockBit(tlvTable, "LCK_AFIP", 256));
        add(new core.LockBit(tlvTable, "RFU", 65024));
    }

    public LockFieldList(app.timer.TlvTable tlvTable, int selector) {
        // 3 covers bits 0–1 for UNTR_DFT, 4 and 8 are single bits, and 240 covers bits 4–7.
        add(new core.LockBit(tlvTable, "UNTR_DFT", 3));
        add(new core.LockBit(tlvTable, "DIS_INV", 4));
        add(new core.LockBit(tlvTable, "DIS_KILL", 8));
        add(new core.LockBit(tlvTable, "RFU", 240));
    }

    public LockFieldList(app.timer.TlvTable tlvTable, Object selector) {
        add(new core.LockBit(tlvTable, "REV", 255));
    }

    public LockFieldList(app.timer.TlvTable tlvTable, SealMessageSelector selector) {
        // The seal and reseal messages take 16 bits (65535), while the open message below takes
        // only 8 (255).
        add(new core.LockBit(tlvTable, "TD_SEAL_MSG", 65535));
    }

    public LockFieldList(app.timer.TlvTable tlvTable, ResealMessageSelector selector) {
        add(new core.LockBit(tlvTable, "TD_RESEAL_MSG", 65535));
    }

    public LockFieldList(app.timer.TlvTable tlvTable, OpenMessageSelector selector) {
        add(new core.LockBit(tlvTable, "TD_OPEN_MSG", 255));
    }

    public LockFieldList(app.timer.TlvTable tlvTable, EventUpdateSelector selector) {
        // A single field at bit 0; no RFU entry marks the remaining bits.
        add(new core.LockBit(tlvTable, "TD_EVENT_UPDATE_ENABLE", 1));
    }
}
