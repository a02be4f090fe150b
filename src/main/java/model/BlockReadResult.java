package model;

/**
 * The result of a block read: the block data and one security status byte per block.
 */
public final class BlockReadResult {
    public final byte[] data;
    public final byte[] securityStatus;

    public BlockReadResult(int blocks, int blockLength, int lockLength, int unused) {
        data = new byte[blocks * blockLength];
        securityStatus = new byte[blocks];
    }
}
