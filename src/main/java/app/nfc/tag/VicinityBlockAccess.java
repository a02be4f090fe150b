/*
 * Reads and writes blocks on an ISO15693 vicinity tag, where every block number is sent as two
 * bytes. readBlocks collects blocks into buffer through readVicinityBlocks batches, and falls back
 * to single reads through transport when a batch throws. readBytes maps a byte range onto that
 * block read. writeBlocks always writes one block per command. buffer is reset at each readBlocks
 * call, so it holds only the latest read.
 */
package app.nfc.tag;

import model.BlockReadResult;

import nfc.tag.BaseTagConnection;

import core.ByteUtil;
import core.CardException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Provides a block access with optimizations for ISO15693 vicinity cards.
 */
public final class VicinityBlockAccess extends ProtocolCommand {
	
	/**
	 * Carries every frame to the tag; its responses begin with a flags byte that the readers here
	 * skip.
	 */
	public final Iso15693Command transport;
	
	/** Collects the block data of a read. */
	public final ByteArrayOutputStream buffer;
	
	public VicinityBlockAccess(BaseTagConnection connection, byte[] uid) {
		super(connection, uid, (byte) 0x2A);
		transport = new Iso15693Command(connection, uid, (byte) 0x2A, 1);
		buffer = new ByteArrayOutputStream();
	}
		
	/** Maximum number of blocks requested by one multiple block read. */
	public int maxReadBlocks = 32;
		
	/**
	 * Uses the same batch-then-single scheme as the extended access but keeps no state between
	 * passes: every pass with more than one block left tries a batch again, and any batch
	 * exception is swallowed. Batches are capped at 32 blocks even when maxReadBlocks is larger,
	 * which also keeps the one-byte count of readVicinityBlocks in range.
	 */
	public final BlockReadResult readBlocks(int firstBlock, int nbrBlocks, byte flags, byte[] writeUid)
			throws CardException {
		
		// option flag: each block is preceded by its security status
		boolean readBlocksDifferentSecurity = (flags & 0x40) == 0x40;
		int inLineOffset = readBlocksDifferentSecurity ? 1 : 0;
		int blockLength = chunkSize;
		int responseBlockLength = blockLength + inLineOffset;		
		// For example, a limit of 253 with 4-byte blocks and no option flag gives 250 / 4 = 62,
		// cut to 32.
		int maxNumberOfBytes = reader.getMaxTransceiveLength() - 3;
		int maxNumberOfBlocks = Math.min(maxNumberOfBytes/responseBlockLength, maxReadBlocks);
		buffer.reset();
		
		int handledBlocks = 0;
		while (handledBlocks < nbrBlocks) {
			int currentStart = firstBlock + handledBlocks;
			int blocksNotHandled = nbrBlocks - handledBlocks;
			boolean read = false;
			int blocksToRead = 1; // for single
			if (blocksNotHandled > 1) {
				try {
					blocksToRead = Math.min(maxNumberOfBlocks, blocksNotHandled);
					blocksToRead = Math.min(blocksToRead, 32);
					byte[] response = readVicinityBlocks(currentStart, blocksToRead, flags, writeUid); 
					if (response != null) {
						// skip the response flags byte
						buffer.write(response, 1, response.length - 1);
					}
					read = true;
				} catch (CardException e) {}
			}
			// A failed single read rethrows its code carrying the bytes collected so far.
			if (!read) {
				for (int i=0; i<blocksToRead; i++) {
					int currentBlock = currentStart+i;
					try {
						if (currentBlock < 0 || currentBlock > 0xffff) {
							throw new CardException(6);
						}
						// Single reads also pass the block number as two bytes, even below 0x100.
						byte[] blk = ByteUtil.toShortBytes(currentBlock);
						byte[] blockData = transport.readSingleBlockVicinity(blk, flags, writeUid);
						if (blockData != null) {
							buffer.write(blockData, 1, blockData.length - 1);
						}
					} catch (CardException e) {
						byte[] bytes = buffer.toByteArray();
						throw new CardException(e.code, bytes);
					}
				}
			}
			// Only whole response blocks count; for example, 12 bytes of 5-byte blocks count as 2.
			handledBlocks = buffer.size() / responseBlockLength;
		}
		if (handledBlocks == 0) {
			throw new CardException(12);
		}
		int blockLockLength = 8;
		BlockReadResult result = new BlockReadResult(handledBlocks, blockLength, blockLockLength, 0);
		byte[] readData = buffer.toByteArray();
		// With the option flag, each block's leading security byte goes to securityStatus and the
		// rest to data.
		if (readBlocksDifferentSecurity) {
			for (int i = 0; i < handledBlocks; i++) {
				result.securityStatus[i] = readData[i * responseBlockLength];
				System.arraycopy(readData, i * responseBlockLength + 1, result.data, i* blockLength, blockLength);
			}
		} else {
			byte[] data = result.data;
			System.arraycopy(readData, 0, data, 0, data.length);
		}
		return result;
	}

	/**
	 * Returns nbrBytes bytes starting at byte firstByte by reading every block the range touches
	 * and cutting out the slice. For example, firstByte 10 and nbrBytes 6 with 4-byte blocks read
	 * blocks 2 and 3 (bytes 8..15) and copy from offset 2. A result of any other length throws
	 * code 12 with the data.
	 */
	public final byte[] readBytes(int firstByte, int nbrBytes, byte flags, byte[] writeUid) throws CardException {
		int nbrBlocks;
		byte[] readData = null;
		if (firstByte < 0 || nbrBytes <= 0) {
			throw new CardException(6);
		}
		int firstBlock = firstByte/chunkSize;
		int byteOffset = firstByte % chunkSize;
		int lastByte = firstByte + nbrBytes - 1;
		nbrBlocks = lastByte / chunkSize - firstBlock + 1;
		// tmpData only supplies the expected length, nbrBlocks * chunkSize, for the check below.
		byte[] tmpData = new byte[nbrBlocks * chunkSize];
		Arrays.fill(tmpData, (byte) 0xFF);
		BlockReadResult result = readBlocks(firstBlock, nbrBlocks, flags, writeUid);
		readData = result.data;
		if (readData == null) {
			throw new CardException(12);
		}
		if (readData.length != tmpData.length) {
			throw new CardException(12, result.data);
		}
		byte[] pageData = new byte[nbrBytes];
		System.arraycopy(readData, byteOffset, pageData, 0, pageData.length);
		return pageData;
	}
		
	/**
	 * Builds one vicinity read-multiple frame with a two-byte start and a one-byte count, and
	 * returns the raw response without checking its length. The count keeps only the low 8 bits of
	 * nbrBlocks - 1.
	 */
	public final byte[] readVicinityBlocks(int blockNumber, int nbrBlocks, byte flags, byte[] writeUid)
			throws CardException {
		if (nbrBlocks <= 0 || blockNumber < 0) {
			throw new CardException(6);
		}
		if (blockNumber + nbrBlocks > 0xFFFF) {
			throw new CardException(6);
		}
		byte[] startBlockNumber = ByteUtil.toShortBytes(blockNumber);
		int offset = getBlockNumberOffset(flags);
		byte[] command = new byte[offset + 3];
		command[0] = flags;
		command[1] = (byte) 0x23;
		command[offset] = startBlockNumber[1];
		command[offset + 1] = startBlockNumber[0];
		command[offset + 2] = (byte) ((nbrBlocks - 1) & 0xFF); // the command encodes the number of blocks minus one
		if (isAddressed(flags)) {
			copyUid(command, 2, writeUid);
		}
		byte[] data = transport.transceive(
				"readMultipleBlockVicinity",
				command);
		return data;
	}
	
	/**
	 * Writes writeData starting at blockNumber, padded with 0xFF to whole blocks, using one
	 * single-block command per block with a two-byte block number. A block number past 0xFFFF
	 * throws code 6 after the earlier blocks have already been written.
	 */
	public final void writeBlocks(int blockNumber, byte[] writeData, byte flags, byte[] writeUid)
			throws CardException {
		
		int tmpNumberOfBlocks = ByteUtil.ceiling(writeData.length, chunkSize);
		byte[] byteData = new byte[tmpNumberOfBlocks * chunkSize];
		Arrays.fill(byteData, (byte) 0xFF);
		System.arraycopy(writeData, 0, byteData, 0, writeData.length);
		
		for (int blockOffset = 0; blockOffset < tmpNumberOfBlocks; blockOffset++) {
			int currentBlock = blockNumber + blockOffset;
			byte[] data = new byte[chunkSize];
			System.arraycopy(byteData, blockOffset * chunkSize, data, 0, chunkSize);
			byte[] blockData = new byte[chunkSize];
			System.arraycopy(data, 0, blockData, 0, chunkSize);
			if (currentBlock < 0 || currentBlock > 0xffff) {
				throw new CardException(6);
			}
			if (currentBlock > 0xffff) {
				throw new CardException(6);
			}
			byte[] blk = ByteUtil.toShortBytes(currentBlock);
			int offset = getBlockNumberOffset(flags);
			byte[] send = new byte[offset + 2 + chunkSize];
			send[0] = flags;
			send[1] = (byte) 0x21;
			send[offset] = blk[1];
			send[offset + 1] = blk[0];
			if (isAddressed(flags)) {
				copyUid(send, 2, writeUid);
			}
			System.arraycopy(blockData, 0, send, offset + 2, chunkSize);
			byte response = transport.transceive("writeSingleBlockVicinity", send)[0];
		}
	}
	
}
