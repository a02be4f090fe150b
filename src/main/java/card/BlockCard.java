package card;

import core.CardException;
import core.CardSession;
import core.Log2;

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
    public final VicinityBlockAccess trailerSector;
    public final TrailerSector trailerCard;

    /**
     * The identifier bytes are copied. A PlainResponse reading through keyReader replaces the
     * response parser, and both it and the trailer are registered with the session.
     */
    public BlockCard(BaseTagConnection baseTagConnection, byte[] byArray, int n) {
        super(baseTagConnection, byArray);
        this.keyReader = new Iso15693Command(baseTagConnection, byArray, 1);
        Iso15693CommandWithData iso15693CommandWithData = new Iso15693CommandWithData(baseTagConnection, byArray, (byte)42, 1);
        iso15693CommandWithData.payload = new VicinityBlockAccess(baseTagConnection, byArray);
        this.valueSector = iso15693CommandWithData;
        this.trailerSector = new VicinityBlockAccess(baseTagConnection, byArray);
        this.trailerCard = new TrailerSector(this.trailerSector);
        PlainResponse plainResponse = new PlainResponse();
        plainResponse.reader = this.keyReader;
        this.responseParser = plainResponse;
        this.bytes = Arrays.copyOf(byArray, byArray.length);
        this.session.add(this.trailerCard);
        this.session.add(this.responseParser);
        try {
            if (false) {
                throw (CardException) null;
            }
            ReadyFlag readyFlag = new ReadyFlag();
            this.session.add(readyFlag);
        }
        catch (CardException cardException) {
            Log2.error("No support for sector interface");
        }
    }

    @Override
    public final HandoverMessage readMessage() throws CardException {
        return this.readBlockAt(this.keyReader.flags);
    }

    @Override
    public final void writeMessage(HandoverMessage handoverMessage) throws CardException {
        this.writeBlockAt(handoverMessage, this.keyReader.flags);
    }

    @Override
    public final int getLength() throws CardException {
        TrailerSector trailerSector = this.trailerCard;
        trailerSector.load();
        return trailerSector.length;
    }

    @Override
    public final int getBitSize() throws CardException {
        TrailerSector trailerSector = this.trailerCard;
        trailerSector.load();
        return trailerSector.bitSize;
    }

    @Override
    public final byte[] readTrailer() throws CardException {
        // totalSize runs for its side effect of loading the block count. The default capability
        // bytes come from a fresh sector, so trailerCard is left unchanged.
        this.totalSize();
        TrailerSector trailerSector = new TrailerSector(this.trailerSector);
        trailerSector.setDefaults();
        return trailerSector.toBytes();
    }

    @Override
    public final int totalSize() throws CardException {
        return this.blockCount() * this.blockSize;
    }

    @Override
    public final void prepareTrailer() throws CardException {
        // The defaults go into the shared trailerCard, whose toBytes output writeTrailer stores.
        this.totalSize();
        TrailerSector trailerSector = this.trailerCard;
        trailerSector.setDefaults();
    }

    @Override
    public final byte[] readTrailerBytes() throws CardException {
        return this.trailerCard.readBytes();
    }

    /**
     * A cached message is returned as a copy while the session accepts it. Otherwise the message
     * is read starting at the block after the capability block. With blockSize 4, a length of 4
     * gives block 1.
     */
    @Override
    public final HandoverMessage readBlockAt(byte by) throws CardException {
        CardSession cardSession = this.session;
        if (cardSession.isValid(this.currentMessage)) {
            return this.currentMessage.copy();
        }
        int n = this.getLength() / this.blockSize;
        cardSession.remove(this.currentMessage);
        byte[] byArray = this.bytes;
        Iso15693CommandWithData iso15693CommandWithData = this.valueSector;
        VicinityBlockAccess vicinityBlockAccess = iso15693CommandWithData.payload;
        int n2 = iso15693CommandWithData.chunkSize;
        byte[] byArray2 = (byte[])vicinityBlockAccess.readBlocks((byte)n & 0xFF, n2, by, byArray).data;
        if (byArray2 == null || byArray2.length < 4) {
            throw new CardException(2);
        }
        // Space left for the message after the capability block.
        int n4 = this.getBitSize() - this.getLength();
        HandoverMessage handoverMessage;
        // A first byte other than 3 yields no message, and that null is also cached.
        if (byArray2[0] != 3) {
            handoverMessage = null;
        } else {
            byte by2 = byArray2[1];
            byte[] byArray3;
            // 0xFF means a big-endian two-byte length follows, with a 4-byte header. Otherwise one
            // byte holds the length, with a 2-byte header. For example, FF 01 2C is 300 bytes, so
            // 304 are read.
            if (by2 == -1) {
                // Three-byte length form
                int n3 = (byArray2[2] << 8 & 0xFF00) + (byArray2[3] & 0xFF);
                if (n3 + 4 > n4) {
                    throw new CardException(3);
                }
                // The byte offset is the start block times chunkSize.
                byte[] byArray4 = vicinityBlockAccess.readBytes(n * n2, n3 + 4, by, byArray);
                if (byArray4 == null || byArray4.length < n3 + 4) {
                    throw new CardException(2);
                }
                byArray3 = new byte[n3];
                System.arraycopy(byArray4, 4, byArray3, 0, n3);
            } else {
                int n3 = by2 & 0xFF;
                if (n3 + 2 > n4) {
                    throw new CardException(3);
                }
                byte[] byArray4 = vicinityBlockAccess.readBytes(n * n2, n3 + 2, by, byArray);
                if (byArray4 == null || byArray4.length < n3 + 2) {
                    throw new CardException(2);
                }
                byArray3 = new byte[n3];
                System.arraycopy(byArray4, 2, byArray3, 0, n3);
            }
            try {
                handoverMessage = new HandoverMessage(byArray3);
            }
            catch (Exception exception) {
                throw CardException.wrap(exception, 4);
            }
        }
        // Only a non-null message is registered with the session.
        this.currentMessage = handoverMessage;
        if (handoverMessage != null) {
            cardSession.add(handoverMessage);
            return this.currentMessage.copy();
        }
        return null;
    }

    /**
     * The argument is ignored and 32 is always passed on. The resulting maxReadBlocks is copied to
     * both block accessors.
     */
    @Override
    public final void setBlockSize(int n) {
        super.setBlockSize(32);
        int n2 = this.maxReadBlocks;
        this.trailerSector.maxReadBlocks = n2;
        this.valueSector.payload.maxReadBlocks = n2;
    }

    @Override
    public final void writeTrailer() throws CardException {
        TrailerSector trailerSector = this.trailerCard;
        byte[] byArray = trailerSector.toBytes();
        VicinityBlockAccess vicinityBlockAccess = trailerSector.sectorReader;
        vicinityBlockAccess.writeBlocks(0, byArray, vicinityBlockAccess.flags, vicinityBlockAccess.uid);
    }

    @Override
    public final void writeBlockAt(HandoverMessage handoverMessage, byte by) throws CardException {
        int n;
        try {
            n = handoverMessage.getByteLength();
        }
        catch (Exception exception) {
            throw CardException.wrap(exception, 4);
        }
        CardSession cardSession = this.session;
        if (!this.isFormatted()) {
            this.prepareTrailer();
            HandoverMessage handoverMessage2 = this.currentMessage;
            if (handoverMessage2 != null) {
                cardSession.remove(handoverMessage2);
            }
            this.writeTrailer();
        }
        int n2 = this.getLength();
        int n3 = this.getBitSize();
        if (n2 <= 0) {
            throw new CardException(3);
        }
        // Message plus capability length plus 3 bytes must fit in bitSize. For example, 2040 - 4 -
        // 3 leaves room for 2033.
        if (n3 - n2 - 3 < n) {
            throw new CardException(5);
        }
        HandoverMessage handoverMessage3 = this.currentMessage;
        if (handoverMessage3 != null) {
            cardSession.remove(handoverMessage3);
        }
        // The cast applies to n2 before the division, as in readBlockAt.
        int n4 = (byte)n2 / this.blockSize;
        byte[] byArray = this.bytes;
        Iso15693CommandWithData iso15693CommandWithData = this.valueSector;
        byte[] byArray2;
        try {
            byArray2 = handoverMessage.toByteArray();
        }
        catch (Exception exception) {
            throw CardException.wrap(exception, 4);
        }
        int n5 = iso15693CommandWithData.chunkSize;
        byte[] byArray3 = new byte[n5];
        // The serialized message must be at least one chunk long.
        if (byArray2.length < n5) {
            throw new CardException(6);
        }
        System.arraycopy(byArray2, 0, byArray3, 0, n5);
        // The length byte is written as zero first and set only after the rest has been stored
        byArray3[1] = 0;
        VicinityBlockAccess vicinityBlockAccess = iso15693CommandWithData.payload;
        vicinityBlockAccess.writeBlocks(n4, byArray3, by, byArray);
        byte[] byArray4 = new byte[byArray2.length - n5];
        System.arraycopy(byArray2, n5, byArray4, 0, byArray2.length - n5);
        // The remainder goes to the block after the first chunk.
        vicinityBlockAccess.writeBlocks(n4 + 1, byArray4, by, byArray);
        byArray3[1] = byArray2[1];
        // Rewriting the first chunk with the real length is the last tag write, so a write stopped
        // earlier leaves the length at zero.
        vicinityBlockAccess.writeBlocks(n4, byArray3, by, byArray);
        cardSession.add(this.currentMessage = handoverMessage.copy());
    }
}
