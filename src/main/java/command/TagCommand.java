package command;

/**
 * Block read access to a tag.
 */
public interface TagCommand {
    /** Reads blocks consecutive blocks from startBlock. */
    byte[] readBlocks(int startBlock, int blocks) throws core.CardException;
}
