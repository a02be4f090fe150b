package nfc.locks;

/**
 * Only picks a LockFieldList layout.
 */
public final class AreaTwoRightsSelector {
}
