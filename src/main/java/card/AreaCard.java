package card;

import core.CardException;
import core.CardSession;
import core.Log2;

import nfc.tag.BaseTagConnection;

import nfc.handover.HandoverMessage;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The card is split into areas numbered from 1 to areaCount, with one DirtyFlag per readable area
 * registered with the session.
 */
public abstract class AreaCard
extends BaseCard {
    public final ArrayList<DirtyFlag> areas = new ArrayList<DirtyFlag>();

    public AreaCard(BaseTagConnection baseTagConnection, byte[] byArray) {
        super(baseTagConnection, byArray);
    }

    /**
     * An unformatted card first gets a default capability block written. The message must then fit
     * in area 1.
     */
    @Override
    public final void writeBlockAt(HandoverMessage handoverMessage, byte by) throws CardException {
        int n2 = this.areaLength(1);
        CardSession cardSession = this.session;
        if (!this.isFormatted()) {
            this.prepareTrailer();
            HandoverMessage handoverMessage2 = this.currentMessage;
            if (handoverMessage2 != null) {
                cardSession.remove(handoverMessage2);
            }
            this.writeTrailer();
        }
        int n = this.getLength();
        if (n == 0) {
            int n3 = 3;
            throw new CardException(n3);
        }
        int n4;
        try {
            n4 = handoverMessage.getByteLength();
        }
        catch (Exception exception) {
            throw CardException.wrap(exception, 4);
        }
        // Capability length, two header bytes, the message and one more byte must fit in area 1. A
        // length of 4 and a 20-byte message need 27.
        if (n + 2 + n4 + 1 > n2) {
            throw new CardException(5);
        }
        HandoverMessage handoverMessage3 = this.currentMessage;
        if (handoverMessage3 != null) {
            cardSession.remove(handoverMessage3);
        }
        // The cast applies to n before the division, so the start block is the capability length
        // in blocks. 8 / 4 gives 2.
        this.bufferB.writeBuffer((byte)n / this.blockSize, handoverMessage, by, this.bytes);
        cardSession.add(this.currentMessage = handoverMessage.copy());
    }

    public abstract int areaStart(int var1) throws CardException;

    public abstract int areaLength(int var1) throws CardException;

    public abstract int areaCount() throws CardException;

    /**
     * Old flags are removed from the session first, so repeated calls do not accumulate them.
     */
    public final void initAreas() throws CardException {
        ArrayList<DirtyFlag> arrayList = this.areas;
        Iterator<DirtyFlag> iterator = arrayList.iterator();
        CardSession cardSession = this.session;
        while (iterator.hasNext()) {
            cardSession.remove(iterator.next());
        }
        arrayList.clear();
        int n = this.areaCount();
        for (int n2 = 1; n2 <= n; n2++) {
            DirtyFlag dirtyFlag;
            try {
                // Only used to check that the area can be read
                this.areaStart(n2);
                this.areaLength(n2);
                dirtyFlag = new DirtyFlag();
                dirtyFlag.dirty = true;
            }
            catch (CardException cardException) {
                // Failed areas are skipped, so the list can be shorter than areaCount. List
                // positions then do not match area numbers.
                Log2.error("Failed to initialize Area " + n2);
                dirtyFlag = null;
            }
            if (dirtyFlag != null) {
                arrayList.add(dirtyFlag);
                cardSession.add(dirtyFlag);
            }
        }
    }

    /**
     * Valid numbers are 1 to areaCount inclusive. areaCount is queried on every call.
     */
    public final boolean isValidArea(int n) throws CardException {
        int n2 = 1;
        if (n < n2) return false;
        n2 = this.areaCount();
        if (n <= n2) return true;
        return false;
    }
}
