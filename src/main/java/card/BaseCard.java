/*
 * Sets up a card whose buffered reader and writer share one read setting and access mode, plus a
 * command transport for the card's UID. It also builds a SimpleResponse parser and registers it
 * with the session. The tag size is derived from the status field of the parsed system-information
 * reply.
 */
package card;

import core.CardException;

import nfc.tag.BaseTagConnection;
import app.nfc.tag.BufferedTag;
import app.nfc.tag.Iso15693CommandVariant;

public class BaseCard
extends AbstractCard {
    public final Iso15693CommandVariant transport;
    public CardResponse responseParser;

    public BaseCard(BaseTagConnection connection, byte[] uid) {
        super(connection, uid);
        BufferedTag bufferedTag = this.tagReader;
        // Reader and writer views get the same multi-read state and access mode, so reads and
        // writes address memory alike.
        bufferedTag.memory.readMultipleState = 2;
        bufferedTag.setAccessMode(false);
        bufferedTag = this.tagWriter;
        bufferedTag.memory.readMultipleState = 2;
        bufferedTag.setAccessMode(false);
        this.transport = new Iso15693CommandVariant(connection, uid, (byte)34, 0);
        SimpleResponse simpleResponse;
        this.responseParser = simpleResponse = new SimpleResponse(this.transport);
        this.session.add(simpleResponse);
    }

    @Override
    public int totalSize() throws CardException {
        // With 64 blocks of 4 bytes this gives 256.
        return this.blockCount() * this.blockSize;
    }

    /**
     * Returns the parser's cached status while the parser is not pending. Otherwise it fetches and
     * parses a fresh reply and clears pending. The result is status + 1, so a status of 63 gives
     * 64 blocks.
     */
    public final int blockCount() throws CardException {
        CardResponse cardResponse = this.responseParser;
        if (!cardResponse.pending) return cardResponse.status + 1;
        cardResponse.pending = true;
        byte[] response = cardResponse.fetchResponse();
        cardResponse.parseResponse(response);
        cardResponse.pending = false;
        return cardResponse.status + 1;
    }
}
