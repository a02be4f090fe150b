/*
 * Adds numbered areas to a card and writes a handover message into the first one. initAreas
 * rebuilds a list of DirtyFlag markers, one for each area whose start and length can be read, and
 * registers each marker with the session. writeBlockAt formats the tag first when it is not
 * formatted. It then checks that the header, two length bytes, the message and one trailing byte
 * fit in area 1. Finally it drops the cached message from the session, writes the new one after
 * the header and caches a copy.
 */
package card;

import core.CardException;
import core.CardSession;
import core.Log2;

import nfc.tag.BaseTagConnection;

import nfc.handover.HandoverMessage;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class AreaCard
extends BaseCard {
    /**
     * Holds one marker per area that initAreas could read. Markers for failing areas are left out,
     * so list index and area number can differ: if area 2 fails, area 3's marker sits at index 1.
     */
    public final ArrayList<DirtyFlag> areas = new ArrayList<DirtyFlag>();

    public AreaCard(BaseTagConnection connection, byte[] uid) {
        super(connection, uid);
    }

    @Override
    public final void writeBlockAt(HandoverMessage message, byte flags) throws CardException {
        // Area 1's length is read before any formatting step, so a throw here leaves the tag
        // unchanged.
        int firstAreaLength = this.areaLength(1);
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
        if (capabilityLength == 0) {
            throw new CardException(3);
        }
        int messageLength;
        try {
            messageLength = message.getByteLength();
        }
        catch (Exception exception) {
            throw CardException.wrap(exception, 4);
        }
        // For example, a 4-byte header and a 20-byte message need 4 + 2 + 20 + 1 = 27 bytes, so
        // area 1 must be at least 27 bytes long or code 5 is thrown.
        if (capabilityLength + 2 + messageLength + 1 > firstAreaLength) {
            throw new CardException(5);
        }
        HandoverMessage cachedMessage = this.currentMessage;
        if (cachedMessage != null) {
            cardSession.remove(cachedMessage);
        }
        // The cast applies to capabilityLength before the division, so the start block is the
        // capability length in blocks. 8 / 4 gives 2.
        this.tagWriter.writeBuffer((byte)capabilityLength / this.blockSize, message, flags, this.uid);
        // The new copy becomes both the cached message and a session entry, replacing the one
        // removed just above.
        cardSession.add(this.currentMessage = message.copy());
    }

    public abstract int areaStart(int area) throws CardException;

    public abstract int areaLength(int area) throws CardException;

    public abstract int areaCount() throws CardException;

    public final void initAreas() throws CardException {
        // Old markers are removed from the session before the list is cleared, so repeated calls
        // do not leave earlier markers registered.
        ArrayList<DirtyFlag> areas = this.areas;
        Iterator<DirtyFlag> iterator = areas.iterator();
        CardSession cardSession = this.session;
        while (iterator.hasNext()) {
            cardSession.remove(iterator.next());
        }
        areas.clear();
        int count = this.areaCount();
        for (int area = 1; area <= count; area++) {
            DirtyFlag dirtyFlag;
            try {
                // Only used to check that the area can be read
                this.areaStart(area);
                this.areaLength(area);
                dirtyFlag = new DirtyFlag();
                dirtyFlag.dirty = true;
            }
            catch (CardException cardException) {
                // A failing area is only logged and skipped, so initAreas carries on with the
                // remaining areas.
                Log2.error("Failed to initialize Area " + area);
                dirtyFlag = null;
            }
            if (dirtyFlag != null) {
                areas.add(dirtyFlag);
                cardSession.add(dirtyFlag);
            }
        }
    }

    /**
     * Areas are numbered from 1, so 0 and negative numbers are rejected. Each call asks areaCount
     * again rather than using the marker list.
     */
    public final boolean isValidArea(int area) throws CardException {
        if (area < 1) return false;
        if (area <= this.areaCount()) return true;
        return false;
    }
}
