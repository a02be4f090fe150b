package testutil;

import core.CardException;

import nfc.tag.BaseTagConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection that answers like a tag: each command goes to answer and is kept in sent.
 */
public class FakeConnection extends BaseTagConnection {

    public interface Answer {
        byte[] apply(byte[] command) throws Exception;
    }

    public final List<byte[]> sent = new ArrayList<>();
    public final Answer answer;
    public int maxLength = 256;

    public FakeConnection(Answer answer) {
        super(null);
        this.answer = answer;
    }

    /** Answers through the ISO 15693 tag stand-in, as the NFC service would. */
    public static FakeConnection of(example.NfcVTagStandIn tag) {
        return new FakeConnection(command -> tag.transceive(0, command, false).getResponseOrThrow());
    }

    @Override
    public byte[] transceive(Object logTag, String name, byte[] command) throws CardException {
        sent.add(command.clone());
        try {
            return answer.apply(command);
        } catch (CardException e) {
            throw e;
        } catch (Exception e) {
            throw new CardException(e);
        }
    }

    @Override
    public int getMaxTransceiveLength() {
        return maxLength;
    }

    @Override
    public int getMaxTransceiveSize() {
        return maxLength;
    }

    @Override
    public void close() {
    }

    @Override
    public void connect() {
    }
}
