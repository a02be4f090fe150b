/*
 * Stores one handover message on a block-addressed vicinity tag behind a capability header held in
 * block 0. getLength and getBitSize load that header through the TrailerSector. readBlockAt and
 * writeBlockAt place the message at block header length / block size and keep the session's cached
 * message in step. Unformatted tags get a default header written first. A PlainResponse on a plain
 * command reader becomes the parser that blockCount reads, so block counts come from its two-byte
 * status.
 */
package card;

import core.CardException;
import core.CardSession;

import nfc.tag.BaseTagConnection;
import app.nfc.tag.Iso15693Command;
import app.nfc.tag.Iso15693CommandWithData;
import app.nfc.tag.VicinityBlockAccess;

import nfc.handover.HandoverMessage;

import java.util.Arrays;

public abstract class BlockCard
extends BaseCard {
    public final Iso15693Command keyReader;
    public final Iso15693CommandWithData valueSector;
    public final VicinityBlockAccess trailerAccess;
    public final TrailerSector trailerCard;

    public BlockCard(BaseTagConnection connection, byte[] uid, int n) {
        super(connection, uid);
        this.keyReader = new Iso15693Command(connection, uid, 1);
        Iso15693CommandWithData valueSector = new Iso15693CommandWithData(connection, uid, (byte)42, 1);
        valueSector.payload = new VicinityBlockAccess(connection, uid);
        this.valueSector = valueSector;
        this.trailerAccess = new VicinityBlockAccess(connection, uid);
        // The trailer shares trailerAccess, whose read limit setMaxReadBlocks keeps equal to the
        // card's.
        this.trailerCard = new TrailerSector(this.trailerAccess);
        PlainResponse plainResponse = new PlainResponse();
        plainResponse.reader = this.keyReader;
        this.responseParser = plainResponse;
        // Keeps its own copy of the UID, so later changes to the caller's array do not reach this
        // card.
        this.uid = Arrays.copyOf(uid, uid.length);
        this.session.add(this.trailerCard);
        this.session.add(this.responseParser);
        ReadyFlag readyFlag = new ReadyFlag();
        this.session.add(readyFlag);
    }

    @Override
    public final HandoverMessage readMessage() throws CardException {
        return this.readBlockAt(this.keyReader.flags);
    }

    @Override
    public final void writeMessage(HandoverMessage message) throws CardException {
        this.writeBlockAt(message, this.keyReader.flags);
    }

    /**
     * Loads the header only while it is pending and returns its byte length, which parseAccess
     * sets to 4 or 8.
     */
    @Override
    public final int getLength() throws CardException {
        TrailerSector trailer = this.trailerCard;
        trailer.load();
        return trailer.length;
    }

    /**
     * Returns the header's size in bits, which is the byte size times 8, so a size byte of 255
     * gives 2040.
     */
    @Override
    public final int getBitSize() throws CardException {
        TrailerSector trailer = this.trailerCard;
        trailer.load();
        return trailer.bitSize;
    }

    /**
     * Builds a separate default header without changing the loaded one. The totalSize result is
     * discarded; the call fetches system information when the parser is pending.
     */
    @Override
    public final byte[] readTrailer() throws CardException {
        this.totalSize();
        TrailerSector trailer = new TrailerSector(this.trailerAccess);
        trailer.setDefaults();
        return trailer.toBytes();
    }

    @Override
    public final int totalSize() throws CardException {
        return this.blockCount() * this.blockSize;
    }

    /**
     * Resets the loaded header to defaults in memory only; writeTrailer is what stores it on the
     * tag.
     */
    @Override
    public final void prepareTrailer() throws CardException {
        this.totalSize();
        TrailerSector trailer = this.trailerCard;
        trailer.setDefaults();
    }

    @Override
    public final byte[] readTrailerBytes() throws CardException {
        return this.trailerCard.readBytes();
    }

    @Override
    public final HandoverMessage readBlockAt(byte flags) throws CardException {
        CardSession cardSession = this.session;
        // While the session still counts the cached message as valid, a copy is returned with no
        // tag access.
        if (cardSession.isValid(this.currentMessage)) {
            return this.currentMessage.copy();
        }
        // The message starts at block header length / block size, for example 4 / 4 = block 1.
        int startBlock = this.getLength() / this.blockSize;
        cardSession.remove(this.currentMessage);
        Iso15693CommandWithData valueSector = this.valueSector;
        VicinityBlockAccess vicinityBlockAccess = valueSector.payload;
        int chunkSize = valueSector.chunkSize;
        // The first chunk is read to check the type byte and the length form before the full read.
        byte[] firstChunk = vicinityBlockAccess.readBlocks((byte)startBlock & 0xFF, chunkSize, flags, uid).data;
        if (firstChunk == null || firstChunk.length < 4) {
            throw new CardException(2);
        }
        // The space is the header's bitSize minus its length, and the length prefix plus the
        // message must fit in it.
        int space = this.getBitSize() - this.getLength();
        HandoverMessage handoverMessage;
        // When the first byte is anything but 3, no message is present, and null is cached and
        // returned.
        if (firstChunk[0] != 3) {
            handoverMessage = null;
        } else {
            byte lengthByte = firstChunk[1];
            byte[] messageBytes;
            if (lengthByte == -1) {
                // Three-byte length form
                int messageLength = (firstChunk[2] << 8 & 0xFF00) + (firstChunk[3] & 0xFF);
                // For example, length bytes 1 and 44 give 300; with the 4 prefix bytes, 304 must
                // not exceed the space.
                if (messageLength + 4 > space) {
                    throw new CardException(3);
                }
                // The byte offset is startBlock * chunkSize, and the prefix is read along with the
                // message, then skipped.
                byte[] raw = vicinityBlockAccess.readBytes(startBlock * chunkSize, messageLength + 4, flags, uid);
                if (raw == null || raw.length < messageLength + 4) {
                    throw new CardException(2);
                }
                messageBytes = new byte[messageLength];
                System.arraycopy(raw, 4, messageBytes, 0, messageLength);
            } else {
                // In the one-byte form, a length byte of 20 reads 22 bytes and copies 20 of them
                // from offset 2.
                int messageLength = lengthByte & 0xFF;
                if (messageLength + 2 > space) {
                    throw new CardException(3);
                }
                byte[] raw = vicinityBlockAccess.readBytes(startBlock * chunkSize, messageLength + 2, flags, uid);
                if (raw == null || raw.length < messageLength + 2) {
                    throw new CardException(2);
                }
                messageBytes = new byte[messageLength];
                System.arraycopy(raw, 2, messageBytes, 0, messageLength);
            }
            try {
                handoverMessage = new HandoverMessage(messageBytes);
            }
            catch (Exception exception) {
                throw CardException.wrap(exception, 4);
            }
        }
        // The result replaces the cache even when it is null, so a tag without a message clears
        // any earlier cached message.
        this.currentMessage = handoverMessage;
        if (handoverMessage != null) {
            cardSession.add(handoverMessage);
            return this.currentMessage.copy();
        }
        return null;
    }

    /**
     * Ignores n and passes 32 to the base. It then copies the resulting limit into both
     * block-access helpers, so header and message reads use the same limit.
     */
    @Override
    public final void setMaxReadBlocks(int n) {
        super.setMaxReadBlocks(32);
        int maxReadBlocks = this.maxReadBlocks;
        this.trailerAccess.maxReadBlocks = maxReadBlocks;
        this.valueSector.payload.maxReadBlocks = maxReadBlocks;
    }

    @Override
    public final void writeTrailer() throws CardException {
        // Writes the in-memory header to block 0 with the trailer helper's own flags and UID.
        TrailerSector trailer = this.trailerCard;
        byte[] trailerBytes = trailer.toBytes();
        VicinityBlockAccess vicinityBlockAccess = trailer.sectorReader;
        vicinityBlockAccess.writeBlocks(0, trailerBytes, vicinityBlockAccess.flags, vicinityBlockAccess.uid);
    }

    @Override
    public final void writeBlockAt(HandoverMessage message, byte flags) throws CardException {
        // The length is taken before any formatting, so a message that cannot be encoded fails
        // before the tag is changed.
        int messageLength;
        try {
            messageLength = message.getByteLength();
        }
        catch (Exception exception) {
            throw CardException.wrap(exception, 4);
        }
        CardSession cardSession = this.session;
        if (!this.isFormatted()) {
            this.prepareTrailer();
            HandoverMessage cachedMessage = this.currentMessage;
            if (cachedMessage != null) {
                cardSession.remove(cachedMessage);
            }
            this.writeTrailer();
        }
        int capabilityLength = this.getLength();
        int bitSize = this.getBitSize();
        if (capabilityLength <= 0) {
            throw new CardException(3);
        }
        // For example, a bitSize of 2040 and a 4-byte header leave 2040 - 4 - 3 = 2033 as the
        // largest message length allowed.
        if (bitSize - capabilityLength - 3 < messageLength) {
            throw new CardException(5);
        }
        HandoverMessage cachedMessage = this.currentMessage;
        if (cachedMessage != null) {
            cardSession.remove(cachedMessage);
        }
        // The cast applies to capabilityLength before the division, as in readBlockAt.
        int startBlock = (byte)capabilityLength / this.blockSize;
        Iso15693CommandWithData valueSector = this.valueSector;
        byte[] messageBytes;
        try {
            messageBytes = message.toByteArray();
        }
        catch (Exception exception) {
            throw CardException.wrap(exception, 4);
        }
        int chunkSize = valueSector.chunkSize;
        byte[] firstChunk = new byte[chunkSize];
        // The encoded message must fill at least one chunk; a shorter one throws code 6.
        if (messageBytes.length < chunkSize) {
            throw new CardException(6);
        }
        System.arraycopy(messageBytes, 0, firstChunk, 0, chunkSize);
        // The length byte is written as zero first and set only after the rest has been stored
        firstChunk[1] = 0;
        VicinityBlockAccess vicinityBlockAccess = valueSector.payload;
        vicinityBlockAccess.writeBlocks(startBlock, firstChunk, flags, uid);
        byte[] rest = new byte[messageBytes.length - chunkSize];
        System.arraycopy(messageBytes, chunkSize, rest, 0, messageBytes.length - chunkSize);
        // The rest of the message is written starting one block after the first chunk.
        vicinityBlockAccess.writeBlocks(startBlock + 1, rest, flags, uid);
        // The real length byte goes in last, so a write cut off before this step reads back with a
        // length of zero.
        firstChunk[1] = messageBytes[1];
        vicinityBlockAccess.writeBlocks(startBlock, firstChunk, flags, uid);
        cardSession.add(this.currentMessage = message.copy());
    }
}
