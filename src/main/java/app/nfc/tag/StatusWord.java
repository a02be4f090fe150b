/*
 * Turns the two trailing status bytes of a card response into a CardException code. checkStatus
 * reads sw1 and sw2 from the end of the response and accepts 90 00, or 90 with any sw2 while
 * tolerant is set. Otherwise it looks the pair up in statusTable, whose entries are built as
 * errors. Because equals compares only sw1 and sw2, the resulting code comes from the matching
 * table entry.
 */
package app.nfc.tag;

import core.CardException;

/**
* List of SUCCESS and ERROR status words (sw1, sw2)
*/
public final class StatusWord {

    public byte sw1;
    public byte sw2;
    public int code;
    public boolean error;

    public StatusWord(byte sw1, byte sw2, int code) {
        this.sw1 = sw1;
        this.sw2 = sw2;
        this.error = true;
        this.code = code;
    }

    public StatusWord() {
    }

    /**
    * <p>Checks status of the card response</p>
    * <p>throws an exception in case of error</p>
    */
    public static void checkStatus(byte[] response) throws CardException {

        final StatusWord status = new StatusWord();

        // Shorter responses carry no status word and fail with 48.
        if (response.length < 2)
            throw new CardException(48, response);

        status.sw1 = response[response.length - 2];
        status.sw2 = response[response.length - 1];

        if ((status.sw1 == (byte) 0x90) && (status.sw2 == 0 || tolerant)) {
            status.code = 0;
            status.error = false;
            // On success the last byte is zeroed, which only changes the response when tolerant
            // accepted a nonzero sw2; for example, 90 05 becomes 90 00.
            response[response.length - 1] = 0;
         } else {
            status.error = true;
            int i = 0;
            while (i < statusTable.length && !statusTable[i].equals(status)) i++;
            if (i == statusTable.length) {
                // An unlisted pair such as 63 C3 still maps to 44 through the test on the 0xC0
                // high nibble; any other unlisted pair maps to 48.
                if (status.sw1 == 0x63 && ((status.sw2 & 0xF0) == 0xC0))
                    status.code = 44;
                else
                    status.code = 48;
            }
            else status.code = statusTable[i].code;
        }

        if (status.error)// skip SUCCESS
        throw new CardException(status.code, response);

    }

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || StatusWord.class != o.getClass())
            return false;
        StatusWord that = (StatusWord) o;
        return (this.sw1 == that.sw1) && (this.sw2 == that.sw2);
    }

    // when set, sw1=0x90 counts as success whatever sw2 is
    public static boolean tolerant;

    public static final StatusWord[] statusTable = {
        new StatusWord((byte) 0x62, (byte) 0x80, 47),
        new StatusWord((byte) 0x62, (byte) 0x82, 46),
        new StatusWord((byte) 0x63, (byte) 0x00, 45),
        new StatusWord((byte) 0x63, (byte) 0xCF, 44),
        new StatusWord((byte) 0x65, (byte) 0x81, 43),
        new StatusWord((byte) 0x67, (byte) 0x00, 42),
        new StatusWord((byte) 0x69, (byte) 0x85, 41),
        new StatusWord((byte) 0x69, (byte) 0x81, 40),
        new StatusWord((byte) 0x69, (byte) 0x82, 39),
        new StatusWord((byte) 0x69, (byte) 0x84, 37),
        new StatusWord((byte) 0x6A, (byte) 0x80, 36),
        new StatusWord((byte) 0x6A, (byte) 0x82, 35),
        new StatusWord((byte) 0x6A, (byte) 0x86, 34),
        new StatusWord((byte) 0x6E, (byte) 0x00, 33),
        new StatusWord((byte) 0x6D, (byte) 0x00, 32),
        new StatusWord((byte) 0x00, (byte) 0x01, 8),
        new StatusWord((byte) 0x00, (byte) 0x00, 1)
    };
}
