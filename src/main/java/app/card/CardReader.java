package app.card;

import card.BlockCard;

import nfc.tag.BaseTagConnection;

/**
 * The ISO 15693 (Type 5) card that a scan found.
 */
public final class CardReader extends BlockCard {

    public CardReader(BaseTagConnection connection, byte[] uid) {
        super(connection, uid, 0);
    }
}
