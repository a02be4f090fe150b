/*
 * Sends raw NfcA frames to a tag, connecting on demand and logging each command and its response
 * in hex. The kind field picks one of two transceive paths that differ only in how failures map:
 * kind 0 wraps every exception, while any other kind turns a lost tag into code 8. Both paths
 * reject main-thread calls with code 7 and reconnect first if the link is down, so callers need
 * not call connect() beforehand. close() ends the link and ignores I/O errors.
 */
package nfc.tag;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcA;
import android.util.Log;

import core.CardException;
import core.ByteUtil;

import java.io.IOException;

public final class NfcAConnection extends BaseTagConnection {
    /**
     * 0 makes size queries use the cached nfcA handle; any other value asks NfcA.get(tag) again.
     */
    public final int kind;
    public final NfcA nfcA;

    public NfcAConnection(Tag tag, int kind) {
        super(tag);
        this.kind = kind;
        this.nfcA = NfcA.get(tag);
    }

    @Override
    public final int getMaxTransceiveLength() {
        switch (this.kind) {
            case 0:
                return this.nfcA.getMaxTransceiveLength();
            default:
                return NfcA.get(this.tag).getMaxTransceiveLength();
        }
    }

    @Override
    public final int getMaxTransceiveSize() {
        switch (this.kind) {
            case 0:
                return this.nfcA.getMaxTransceiveLength();
            default:
                return NfcA.get(this.tag).getMaxTransceiveLength();
        }
    }

    @Override
    public final void close() {
        try {
            this.nfcA.close();
        } catch (IOException e) {
        }
    }

    @Override
    public final void connect() throws CardException {
        // Does nothing when already connected; otherwise it closes the handle before reconnecting,
        // and a failed connect becomes code 8.
        if (!this.nfcA.isConnected()) {
            try {
                this.nfcA.close();
                this.nfcA.connect();
            } catch (IOException e) {
                throw new CardException(8);
            }
        }
    }

    @Override
    public final byte[] transceive(Object logTag, String name, byte[] command) throws CardException {
        switch (this.kind) {
            case 0:
                // Checked before any I/O, so a UI-thread call fails with code 7 even when the tag
                // is already connected.
                if (BaseTagConnection.isMainThread()) {
                    throw new CardException(7);
                }
                if (!this.nfcA.isConnected()) {
                    try {
                        this.nfcA.close();
                        this.nfcA.connect();
                    } catch (IOException e) {
                        throw new CardException(8);
                    }
                }
                try {
                    // logTag gives the log tag and must be non-null; the whole command is logged as
                    // hex.
                    Log.d(logTag.toString(), String.format("==> Send " + name + " command: %s", ByteUtil.toHexString(command)));
                    byte[] response = this.nfcA.transceive(command);
                    Log.d(logTag.toString(), String.format("Response: %s", ByteUtil.toHexString(response)));
                    return response;
                } catch (Exception e) {
                    throw new CardException(e);
                }
            default:
                if (BaseTagConnection.isMainThread()) {
                    throw new CardException(7);
                }
                if (!this.nfcA.isConnected()) {
                    try {
                        this.nfcA.close();
                        this.nfcA.connect();
                    } catch (IOException e) {
                        throw new CardException(8);
                    }
                }
                try {
                    Log.d(logTag.toString(), String.format("==> Send " + name + " command: %s", ByteUtil.toHexString(command)));
                    byte[] response = this.nfcA.transceive(command);
                    Log.d(logTag.toString(), String.format("Response: %s", ByteUtil.toHexString(response)));
                    if (response.length == 1) {
                        byte status = response[0];
                    }
                    return response;
                } catch (TagLostException e) {
                    throw new CardException(8);
                } catch (Exception e) {
                    throw new CardException(e);
                }
        }
    }
}
