/*
 * Base for block cards: it keeps a buffered reader and writer over one connection, the card's uid
 * and a session, and declares the card operations. Each operation fails with code 20 until a
 * subclass overrides it, so callers must expect that code for features a card lacks. isFormatted
 * is built on getLength and turns only code 3 into false.
 */
package card;

import app.nfc.tag.BufferedTag;
import app.nfc.tag.BufferedTagWriter;

import core.CardException;
import core.CardSession;

import nfc.handover.HandoverMessage;
import nfc.tag.BaseTagConnection;

/**
 * A card of blocks that holds one message after its capability block.
 */
public abstract class AbstractCard {
    /**
     * The reader and the writer are built from the same connection and uid.
     */
    public final BufferedTag tagReader;
    public final BufferedTagWriter tagWriter;
    public final CardSession session = new CardSession();
    /**
     * Block size in bytes; it is 4 unless changed.
     */
    public int blockSize = 4;
    /**
     * Zero until setMaxReadBlocks is called.
     */
    public int maxReadBlocks;
    public HandoverMessage currentMessage;
    public byte[] uid;

    public AbstractCard(BaseTagConnection connection, byte[] uid) {
        this.tagReader = new BufferedTag(connection, uid);
        this.tagWriter = new BufferedTagWriter(connection, uid);
        this.uid = uid;
    }

    public void setMaxReadBlocks(int maxReadBlocks) {
        this.maxReadBlocks = maxReadBlocks;
    }

    /**
     * A card without a capability block (code 3) is not formatted; other errors pass through.
     */
    public final boolean isFormatted() throws CardException {
        try {
            // Only whether getLength throws matters; its value is dropped.
            this.getLength();
            return true;
        } catch (CardException e) {
            if (e.code == 3) return false;
            // This includes code 20 when a subclass does not override getLength.
            throw e;
        }
    }

    // A card supports what its subclass implements; the rest answers code 20, not supported.

    public int totalSize() throws CardException {
        throw new CardException(20);
    }

    public HandoverMessage readMessage() throws CardException {
        throw new CardException(20);
    }

    public void writeMessage(HandoverMessage message) throws CardException {
        throw new CardException(20);
    }

    public int getLength() throws CardException {
        throw new CardException(20);
    }

    public int getBitSize() throws CardException {
        throw new CardException(20);
    }

    public byte[] readTrailer() throws CardException {
        throw new CardException(20);
    }

    public void prepareTrailer() throws CardException {
        throw new CardException(20);
    }

    public byte[] readTrailerBytes() throws CardException {
        throw new CardException(20);
    }

    public HandoverMessage readBlockAt(byte flags) throws CardException {
        throw new CardException(20);
    }

    public void writeTrailer() throws CardException {
        throw new CardException(20);
    }

    public void writeBlockAt(HandoverMessage message, byte flags) throws CardException {
        throw new CardException(20);
    }
}
