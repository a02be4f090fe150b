/*
 * Reads and writes ranges of blocks on an ISO15693 tag, using multi-block commands where possible
 * and dropping to one command per block when a batch fails. Block numbers up to 0xFF use the
 * one-byte command forms; larger numbers, or batches whose end passes 0xFF, use the extended forms
 * with two-byte numbers. readBlocks drives readMultipleBlock and readSingleBlock, and writeBlocks
 * drives writeMultipleBlock and its own single-block writes; all frames go out through transport.
 * readMultipleState, writeMultipleState and writeMultipleBlocksMaxLength persist across calls, so
 * a batch failure seen once changes how later calls on the same instance behave, and buffer is
 * reset at the start of every read.
 */
package app.nfc.tag;

import model.BlockReadResult;

import nfc.tag.BaseTagConnection;

import core.ByteUtil;
import core.CardException;
import core.Log2;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Provides a block access with optimizations for ISO15693 cards supporting the extended addressing mode.
 */
public final class ExtendedBlockAccess extends ProtocolCommand {
	
	/** Maximum number of blocks requested by one multiple block read. */
	public int maxReadBlocks = 32;
	
	/* State of multi block write: 1 = not tested, 2 = working, 3 = failed */
	public int writeMultipleState = 1;
	
	/** Maximum number of blocks written by one multiple block write, reduced on failures. */
	public int writeMultipleBlocksMaxLength = 4;
	
	/**
	 * Carries every command frame built here and returns the tag's raw response, whose first byte
	 * is the response flags byte.
	 */
	public final Iso15693Command transport;
	
	/** Collects the block data of a read. */
	public final ByteArrayOutputStream buffer;
	
	public ExtendedBlockAccess(BaseTagConnection connection, byte[] uid) {
		super(connection, uid, (byte) 0x22);
		transport = new Iso15693Command(connection, uid, (byte) 0x22, 0);
		buffer = new ByteArrayOutputStream();
	}
	
	
	/**
	 * Reads nbrBlocks blocks from firstBlock into buffer, batch by batch, then splits the
	 * collected bytes into a BlockReadResult. Each pass tries one multiple read unless multi reads
	 * are marked failed or only one block remains; if that throws, the same span is read one block
	 * at a time. Progress is recomputed from buffer.size(), so only whole response blocks count. A
	 * failed single read rethrows its code carrying the bytes collected so far.
	 */
	public final BlockReadResult readBlocks(int firstBlock, int nbrBlocks, byte flags, byte[] writeUid)
			throws CardException {
		
		// option flag: each block is preceded by its security status
		boolean readBlocksDifferentSecurity = (flags & 0x40) == 0x40;
		int inLineOffset = readBlocksDifferentSecurity ? 1 : 0;
		int blockLength = chunkSize;
		int responseBlockLength = blockLength + inLineOffset;
		// Three bytes of the reader's transceive limit are held back from the block payload.
		int maxNumberOfBytes = reader.getMaxTransceiveLength() - 3;
		// For example, a limit of 253 with 4-byte blocks and the option flag gives 250 / 5 = 50
		// blocks, which maxReadBlocks caps at 32.
		int maxNumberOfBlocks = Math.min(maxNumberOfBytes/responseBlockLength, maxReadBlocks);
		// buffer is shared across calls, so it is emptied before each read.
		buffer.reset();
		
		int handledBlocks = 0;
		while (handledBlocks < nbrBlocks) {
			int currentStart = firstBlock + handledBlocks;
			int blocksNotHandled = nbrBlocks - handledBlocks;
			boolean read = false;
			int blocksToRead = 1; // for single
			// Once the state is 3, batch reads stay off for the rest of this instance's life, and
			// a single remaining block always takes the single-block path.
			if (readMultipleState != 3 && blocksNotHandled > 1) {
				try {
					blocksToRead = Math.min(maxNumberOfBlocks, blocksNotHandled);
					byte[] response = readMultipleBlock(currentStart, blocksToRead, flags, writeUid);
					// skip the response flags byte
					buffer.write(response, 1, response.length - 1);
					if (readMultipleState == 1) {
						readMultipleState = 2;
					}
					read = true;
				} catch (CardException e) {
					int code = e.code;
					// Only codes 20 and 12 on the first batch attempt mark multi reads as failed.
					// Other codes, or failures after a success, just fall back for this span.
					if (code == 20 ||
							code == 12) {
						if (readMultipleState == 1)
							readMultipleState = 3;
					}
				}
			}
			// After a failed multiple read, blocksToRead still holds the batch size, so the same
			// span is retried block by block.
			if (!read) {
				for (int i=0; i<blocksToRead; i++) {
					int currentBlock = currentStart+i;					
					try {
						byte[] blockData = readSingleBlock(flags, currentBlock, writeUid);
						if (blockData != null) {
							buffer.write(blockData, 1, blockData.length - 1);
						}
					} catch (CardException e) {
						byte[] bytes = buffer.toByteArray();
						throw new CardException(e.code, bytes);
					}
				}
			}
			// For example, 40 buffered bytes with 5-byte response blocks give 8 handled blocks.
			handledBlocks = buffer.size() / responseBlockLength;
		}
		if (handledBlocks == 0) {
			throw new CardException(12);
		}
		int blockLockLength = 8;
		BlockReadResult result = new BlockReadResult(handledBlocks, blockLength, blockLockLength, 0);
		byte[] readData = buffer.toByteArray();
		// With the option flag, each response block is one security byte followed by blockLength
		// data bytes, and the two are split here. Without it, the buffer holds only data and is
		// copied up to result.data's length.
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
	
	/* State of multi block read: 1 = not tested, 2 = working, 3 = failed */
	public int readMultipleState = 1;

	/**
	 * Sends one read-multiple command and returns the raw response, including its leading flags
	 * byte. The extended form is chosen when blockNumber + nbrBlocks exceeds 0xFF, so a batch that
	 * starts low but ends past 0xFF also goes extended. A range past 0xFFFF throws code 6, and a
	 * response of the wrong length throws code 12 carrying the data.
	 */
	public final byte[] readMultipleBlock(int blockNumber, int nbrBlocks, byte flags, byte[] writeUid)
			throws CardException {
		byte[] data = null;
		if (nbrBlocks <= 0 || blockNumber < 0) {
			throw new CardException(6);
		}
		// For example, 8 blocks of 4 bytes with the option flag expect 8 * 5 + 1 = 41 bytes, and
		// 33 without it.
		int expectedLength = ((flags & 0x40) == 0x40 ? nbrBlocks * (chunkSize + 1) : nbrBlocks * chunkSize) + 1; //+1 for the response flags byte
		if (blockNumber + nbrBlocks > 0xFF) {
			if (blockNumber + nbrBlocks > 0xFFFF) {
				throw new CardException(6);
			}
			byte[] startBlockNumber = ByteUtil.toShortBytes(blockNumber);
			byte[] numberOfBlocks = ByteUtil.toShortBytes(nbrBlocks - 1); // the command encodes the number of blocks minus one
			int offset = getBlockNumberOffset(flags);
			byte[] command = new byte[offset + 4];
			command[0] = flags;
			command[1] = (byte) 0x33;
			if (isAddressed(flags)) {
				copyUid(command, 2, writeUid);
			}
			// The start and the count are each written as two bytes, taking index 1 of
			// toShortBytes before index 0.
			command[offset] = startBlockNumber[1];
			command[offset + 1] = startBlockNumber[0];
			command[offset + 2] = numberOfBlocks[1];
			command[offset + 3] = numberOfBlocks[0];
			data = transport.transceive(
					"extendedReadMultipleBlock",
					command);
		} else {
			if (blockNumber + nbrBlocks > 0xFF) {
				throw new CardException(6);
			}
			int offset = getBlockNumberOffset(flags);
			byte[] command = new byte[offset + 2];
			command[0] = flags;
			command[1] = (byte) 0x23;
			if (isAddressed(flags)) {
				copyUid(command, 2, writeUid);
			}
			command[offset] = (byte) blockNumber;
			command[offset + 1] = (byte) (nbrBlocks - 1); // the command encodes the number of blocks minus one
			data = transport.transceive(
					"readMultipleBlock",
					command);
		}
		if (data == null || data.length != expectedLength) {
			Log2.error("Incorrect response length!");
			throw new CardException(12, data);
		}
		return data;
	}
	
	/**
	 * Reads one block and returns the raw response with its flags byte. Numbers above 0xFF need
	 * the extended command with a two-byte number built here, while smaller ones go through
	 * transport.readSingleBlock. Numbers outside 0..0xFFFF throw code 6.
	 */
	public final byte[] readSingleBlock(byte flags, int blockNumber, byte[] writeUid)
			throws CardException {
		if (blockNumber < 0 || blockNumber > 0xFFFF) {
			throw new CardException(6);
		}
		byte[] response;
		if (blockNumber > 0xFF) {
			byte[] blockNumberBytes = ByteUtil.toShortBytes(blockNumber);
			int offset = getBlockNumberOffset(flags);
			byte[] commandBytes = new byte[offset + 2];
			commandBytes[0] = flags;
			commandBytes[1] = (byte) 0x30;
			if (isAddressed(flags)) {
				copyUid(commandBytes, 2, writeUid);
			}
			commandBytes[offset] = blockNumberBytes[1];
			commandBytes[offset + 1] = blockNumberBytes[0];
			response = transport.transceive("extendedReadSingleBlock", commandBytes);
		} else {
			response = transport.readSingleBlock((byte) blockNumber, flags, writeUid);
		}
		return response;
	}
	
	/**
	 * Writes writeData starting at blockNumber, padding the last block with 0xFF, in batches
	 * through writeMultipleBlock and otherwise one block per command. After a batch failure,
	 * writeMultipleBlocksMaxLength is lowered and the same offset retried until the cap reaches 2.
	 * From then on, a failed batch is written block by block.
	 */
	public final void writeBlocks(int blockNumber, byte[] writeData, byte flags, byte[] writeUid)
			throws CardException {
		
		// For example, if ceiling rounds 10 bytes of 4-byte blocks up to 3 blocks, the last 2
		// bytes of byteData stay 0xFF.
		int tmpNumberOfBlocks = ByteUtil.ceiling(writeData.length, chunkSize);
		byte[] byteData = new byte[tmpNumberOfBlocks * chunkSize];
		Arrays.fill(byteData, (byte) 0xFF);
		System.arraycopy(writeData, 0, byteData, 0, writeData.length);
		
		int blockOffset = 0;
		int totalBlocks = tmpNumberOfBlocks;
		while (blockOffset < totalBlocks) {
			int currentBlock = blockNumber + blockOffset;
			int blocksLeft = totalBlocks - blockOffset;
			int multiWriteLength = 1;
			byte[] data;
			
			boolean written = false;
			if (writeMultipleState != 3 && blocksLeft > 1) {
				try {
					multiWriteLength = reader.getMaxTransceiveSize() / chunkSize;
					// address flag: the UID takes room in the command
					if ((flags & 0x20) == 0x20) {
						// With the address flag set, room for the 8-byte UID comes off the block
						// count. A size of 32 with 4-byte blocks gives 8 blocks, which drops to 6.
						int additionalBlockLength = 8 / chunkSize;
						multiWriteLength-= additionalBlockLength;
						if (multiWriteLength <= 0) {
							throw new CardException(18);
						}
					}
					multiWriteLength = Math.min(multiWriteLength, blocksLeft);					
					// writeMultipleBlocksMaxLength persists across calls, so a reduction made by
					// an earlier write still caps this one.
					multiWriteLength = Math.min(multiWriteLength, writeMultipleBlocksMaxLength);

					tmpNumberOfBlocks = multiWriteLength* chunkSize;
					data = new byte[tmpNumberOfBlocks];
					System.arraycopy(byteData, blockOffset * chunkSize, data, 0, data.length);
					writeMultipleBlock(currentBlock, multiWriteLength, data, flags, writeUid);
					blockOffset += multiWriteLength;
					if (writeMultipleState == 1) {
						writeMultipleState = 2;
					}
					written = true;
				} catch (CardException ice) {
					// continue repeats the loop at the same blockOffset with the smaller cap; the
					// state field stays unchanged until the cap is down to 2.
					if (writeMultipleBlocksMaxLength > 2) {
						writeMultipleBlocksMaxLength--; // try reducing number
						Log2.warn( "Retrying with mWriteMultipleBlocksMaxLength = " + writeMultipleBlocksMaxLength);
						continue;
					}
					int code = ice.code;
					// As in readBlocks, only codes 20 and 12 on the first attempt disable batch
					// writes for good.
					if (code == 20 ||
							code == 12) {
						if (writeMultipleState == 1) {
							writeMultipleState = 3;
						}
					}
				}
			}
			// multiWriteLength keeps whatever value it reached before the failure, so the fallback
			// writes that many blocks singly; when no batch was tried, it is 1.
			if (!written) {
				tmpNumberOfBlocks = multiWriteLength* chunkSize;
				data = new byte[tmpNumberOfBlocks];
				System.arraycopy(byteData, blockOffset * chunkSize, data, 0, data.length);
				for (int i = 0; i < multiWriteLength; i++) {
					byte[] blockData = new byte[chunkSize];
					System.arraycopy(data, i * chunkSize, blockData, 0, chunkSize);
					if (currentBlock+i < 0 || currentBlock+i > 0xffff) {
						throw new CardException(6);
					}
					// Block numbers above 0xFF use the extended single write with two bytes in the
					// same swapped order as the reads; lower numbers use one byte.
					if (currentBlock+i > 0xff) {
						if (currentBlock+i > 0xffff) {
							throw new CardException(6);
						}
						byte[] blk = ByteUtil.toShortBytes(currentBlock+i);
						int offset = getBlockNumberOffset(flags);
						byte[] send = new byte[offset + 2 + chunkSize];
						send[0] = flags;
						send[1] = (byte) 0x31;
						if (isAddressed(flags)) {
							copyUid(send, 2, writeUid);
						}
						send[offset] = blk[1];
						send[offset + 1] = blk[0];
						System.arraycopy(blockData, 0, send, offset + 2, chunkSize);
						byte response = transport.transceive("extendedWriteSingleBlock", send)[0];
					} else {
						if (currentBlock+i > 0xff) {
							throw new CardException(6);
						}
						int offset = getBlockNumberOffset(flags);
						byte[] send = new byte[offset + 1 + chunkSize];
						send[0] = flags;
						send[1] = (byte) 0x21;
						if (isAddressed(flags)) {
							copyUid(send, 2, writeUid);
						}
						send[offset] = (byte) (currentBlock+i);
						System.arraycopy(blockData, 0, send, offset + 1, chunkSize);
						byte response = transport.transceive("writeSingleBlock", send)[0];
					}
				}
				blockOffset += multiWriteLength;
			}
		}
	}
	
	/**
	 * Sends one write-multiple command carrying writeData. The count field comes from nbrBlocks
	 * while all of writeData is appended, so the two must agree. The same 0xFF/0xFFFF rule as
	 * readMultipleBlock picks the extended or short form, and negative or out-of-range input
	 * throws code 6.
	 */
	public final void writeMultipleBlock(int blockNumber, int nbrBlocks, byte[] writeData, byte flags, byte[] writeUid)
			throws CardException {
		
		if (nbrBlocks <= 0 || blockNumber < 0) {
			throw new CardException(6);
		}
		if (blockNumber + nbrBlocks > 0xFF) {
			if (blockNumber + nbrBlocks > 0xFFFF) {
				throw new CardException(6);
			}
			byte[] startBlockNumber = ByteUtil.toShortBytes(blockNumber);
			byte[] numberOfBlocks = ByteUtil.toShortBytes(nbrBlocks - 1); // the command encodes the number of blocks minus one
			int offset = getBlockNumberOffset(flags);
			byte[] command = new byte[writeData.length + offset + 4];
			command[0] = flags;
			command[1] = (byte) 0x34;
			if (isAddressed(flags)) {
				copyUid(command, 2, writeUid);
			}
			command[offset] = startBlockNumber[1];
			command[offset + 1] = startBlockNumber[0];
			command[offset + 2] = numberOfBlocks[1];
			command[offset + 3] = numberOfBlocks[0];
			System.arraycopy(writeData, 0, command, offset + 4, writeData.length);
			byte response = transport.transceive(
					"extendedWriteMultipleBlock",
					command)[0];
		} else {
			if (blockNumber + nbrBlocks > 0xFF) {
				throw new CardException(6);
			}
			int offset = getBlockNumberOffset(flags);
			byte[] command = new byte[writeData.length + offset + 2];
			command[0] = flags;
			command[1] = (byte) 0x24;
			if (isAddressed(flags)) {
				copyUid(command, 2, writeUid);
			}
			command[offset] = (byte) blockNumber;
			// The one-byte count is nbrBlocks - 1, so 4 blocks are sent as 3.
			command[offset + 1] = (byte) (nbrBlocks - 1);
			System.arraycopy(writeData, 0, command, offset + 2, writeData.length);
			byte response = transport.transceive(
					"writeMultipleBlock",
					command)[0];
		}
	}
	
}
