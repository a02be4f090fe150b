/*
 * Reads and writes Type 2 tag memory in 4-byte blocks over ISO14443A standard frames. A block
 * number is split into a sector, its high byte, and an in-sector address, its low byte. readBlocks
 * and writeBytes call selectSector whenever that sector differs from the sector field, which
 * records the last selection. readBytes slices whole-block reads from readBlocks; writeBytes reads
 * the partly covered first and last blocks, merges in the data and writes one block per command,
 * refusing addresses listed in lockedBlocks. Every exchange goes through transceive, which screens
 * one-byte replies.
 */
package app.nfc.tag;

import core.ByteUtil;
import core.CardException;
import core.TagConnection;
import nfc.tag.BaseTagConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Generic Type2Tag block access
 */
public class Type2Tag implements command.TagCommand {

    public final TagConnection connection;

    public final int blockBytes; // bytes per block
    public final int readChunk;  // blocks returned by one read command
    public final int sectorBlocks; // blocks per write unit
    /**
     * Holds Integer entries matched against the unsigned low address byte, so an entry of 5 blocks
     * writes to block 5 of every sector, and Byte entries would never match.
     */
    public List lockedBlocks = new ArrayList<>(); // addresses of locked blocks
    public int sector; // sector selected last, 0 after power-up

    public Type2Tag(BaseTagConnection reader) {
        connection = reader;
        blockBytes = 4;
        readChunk = 4;
        sectorBlocks = 1;
    }

    public final byte[] readBlocks(int startBlock, int blocks) throws CardException {

        byte[] result = new byte[blocks * blockBytes];

        Arrays.fill(result, (byte) 0xFF);

        int chunk; // read max size may change at the last iteration or at a sector end
        int done = 0;
        while (done < blocks) {
            int actualBlock = startBlock + done;
            // a read wraps inside its sector, so a chunk stops at the sector's last block
            chunk = Math.min(Math.min(readChunk, blocks - done), 256 - actualBlock % 256);

            // With startBlock 254 and blocks 5, the first pass reads low address 254 and keeps 2
            // blocks; the second, at block 256, selects sector 1 and keeps 3 blocks from low
            // address 0.
            byte addressLow = (byte) (actualBlock % 256);
            byte addressHigh = (byte) (actualBlock / 256);
            if (addressHigh != sector) selectSector(addressHigh);

            byte[] readCmdPacket = new byte[]{(byte) 0x30, addressLow};
            byte[] res;
            try {
                res = transceive("type2_read", readCmdPacket);
            } catch (Exception e) {
                throw CardException.wrap(e, 12);
            }

            // every read returns a full chunk, only the needed part is kept
            if (res.length != readChunk * blockBytes)
                throw new CardException(12, res);

            System.arraycopy(res, 0, result, done * blockBytes, chunk * blockBytes);
            done += chunk;
        }

        // For blocks of 0 the loop never runs, so an empty request fails with code 12 instead of
        // returning an empty array.
        if (done == 0)
            throw new CardException(12);
        return result;
    }

    public final byte[] readBytes(int startPosition, int readBytes) throws CardException {

        if (startPosition < 0 || readBytes <= 0) throw new CardException(6);

        // determine how many blocks need to be read (from where to where)
        int startBlock = startPosition / blockBytes;
        // startPosition 6 and readBytes 5 give startBlock 1, offset 2, endBlock 2 and 2 blocks,
        // and bytes 2 to 6 of the 8 read are returned.
        int offset = startPosition % blockBytes;

        int endBlock = (startPosition + readBytes - 1) / blockBytes;
        int blocks = endBlock - startBlock + 1;

        byte[] buffer = new byte[blocks * blockBytes];
        Arrays.fill(buffer, (byte) 0xFF);

        buffer = readBlocks(startBlock, blocks);

        if (buffer.length != blocks * blockBytes)
            throw new CardException(12, buffer);

        byte[] result = new byte[readBytes];
        System.arraycopy(buffer, offset, result, 0, readBytes);
        return result;
    }

    /**
     * Sends 0xC2 0xFF, then the sector number padded with three zero bytes. sector is updated only
     * after the second packet succeeds or fails with code 31 or 8.
     */
    public final void selectSector(byte sectorNumber) throws CardException {
        byte[] sectorSelectCmdPacket = new byte[]{(byte) 0xC2, (byte) 0xFF};
        try {
            transceive("type2_sectorSelectCmdPacket1", sectorSelectCmdPacket);
        } catch (Exception e) {
            throw CardException.wrap(e, 12);
        }

        sectorSelectCmdPacket = new byte[]{sectorNumber, 0, 0, 0};
        try {
            transceive("type2_sectorSelectCmdPacket2", sectorSelectCmdPacket);
        } catch (CardException ex) {
            if (ex.code == 31 || ex.code == 8) {
                sector = sectorNumber;
                return; // expected
            }
            ex.printStackTrace();
            throw new CardException(12);
        }
        sector = sectorNumber;
    }

    /**
     * <p>Sends a standard frame and checks single byte answers</p>
     */
    public final byte[] transceive(String name, byte[] part) throws CardException {

        byte[] result = connection.transceive(Iso14443AFrame.ISO14443A_STANDARD_FRAME, name, part);

        if (result == null)
            throw new CardException(12);

        // Only one-byte replies are inspected. 0x0A is returned as an acknowledgement, 0x00, 0x01,
        // 0x04 and 0x05 fail with 49, and any other value fails with 50; longer replies pass
        // through unchecked.
        if (result.length == 1) { // single byte answer
            byte ack = result[0];
            switch (ack) {
                case 0x0A:
                    return result;
                case 0x00:
                case 0x01:
                case 0x04:
                case 0x05:
                    throw new CardException(49, result);
                default:
                    throw new CardException(50, result);
            }
        }
        return result;
    }

    /**
     * writeBytes
     */
    public final void writeBytes(int startPosition, byte[] data) throws CardException {

        // startPosition 6 with 5 data bytes spans blocks 1 and 2, with offset 2 and endOffset 2.
        // Both blocks are read first, and the data is copied in at buffer position 2, keeping
        // their other bytes.
        int dataLen = data.length;
        int sectorDataBytes = blockBytes * sectorBlocks;

        if (startPosition < 0) throw new CardException(6);

        int startBlock = startPosition / sectorDataBytes;
        int offset = startPosition % sectorDataBytes;

        int endBlock = (startPosition + dataLen - 1) / sectorDataBytes;
        int endOffset = (startPosition + dataLen - 1) % sectorDataBytes;

        // Prepare sized buffer for update
        int sectorCount = endBlock - startBlock + 1;
        byte[] buffer = new byte[sectorCount * sectorDataBytes];
        Arrays.fill(buffer, (byte) 0xFF);

        if (offset != 0)
            System.arraycopy(readBlocks(startBlock, 1), 0, buffer, 0, sectorDataBytes);

        if (endOffset + 1 != sectorDataBytes)
            System.arraycopy(readBlocks(endBlock, 1), 0, buffer, (sectorCount - 1) * sectorDataBytes, sectorDataBytes);
        System.arraycopy(data, 0, buffer, offset, data.length);

        // data is ready now, write sector(s)
        int writeLen = ByteUtil.ceiling(sectorCount * sectorDataBytes, sectorDataBytes);
        byte[] updateBuffer = new byte[writeLen * sectorDataBytes];
        Arrays.fill(updateBuffer, (byte) 0xFF);
        System.arraycopy(buffer, 0, updateBuffer, 0, sectorCount * sectorDataBytes);

        int done = 0; // one write unit per command
        while (done < writeLen) {
            int block = startBlock + done;

            byte[] writeData = new byte[sectorDataBytes];
            System.arraycopy(updateBuffer, done * sectorDataBytes, writeData, 0, sectorDataBytes);
            byte addressLow = (byte) (block % 256);
            byte addressHigh = (byte) (block / 256);
            if (addressHigh != sector) selectSector(addressHigh);

            // The lock test runs per unit, after any sector switch, so units earlier in the range
            // are already written when a locked block stops the loop with 63.
            if (lockedBlocks != null && lockedBlocks.contains(addressLow & 0xFF))
                throw new CardException(63);

            // write blocks
            byte[] writeCmdPacket = new byte[writeData.length + 2];
            // Each write command is 0xA2, the low address and the 4 data bytes of one block.
            writeCmdPacket[0] = (byte) 0xA2;
            writeCmdPacket[1] = addressLow;
            System.arraycopy(writeData, 0, writeCmdPacket, 2, writeData.length);

            try {
                transceive("type2_write", writeCmdPacket);
            } catch (Exception e) {
                throw CardException.wrap(e, 12);
            }
            done++;
        }
    }
}
