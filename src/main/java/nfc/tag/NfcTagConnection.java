/*
 * Sends raw frames over one of three technologies chosen by kind (NfcB, IsoDep or NfcV), with the
 * same connect-on-demand and logging pattern in each transceive branch. Every branch refuses
 * main-thread calls with code 7 and reconnects by closing then connecting, mapping a failed
 * connect to code 8. The branches differ in what they hide from the log and in how failures map.
 * The IsoDep path omits the payload of the "Verify " command, the NfcV path omits payloads of kill
 * and password commands and turns a lost tag into code 8, and the NfcB path wraps every exception.
 */
package nfc.tag;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.util.Log;

import core.CardException;
import core.ByteUtil;

import java.io.IOException;

public final class NfcTagConnection extends BaseTagConnection {
    /**
     * In the constructor, 1 selects IsoDep and 2 selects NfcV; every other value, 0 included,
     * selects NfcB.
     */
    public final int kind;
    public final TagTechnology tech;

    public NfcTagConnection(Tag tag, int kind) {
        super(tag);
        this.kind = kind;
        if (kind != 1) {
            if (kind != 2) {
                this.tech = NfcB.get(tag);
                return;
            }
            this.tech = NfcV.get(tag);
            return;
        }
        this.tech = IsoDep.get(tag);
    }

    // Commands whose payload is kept out of the log
    public static boolean isKillOrPasswordCommand(String name) {
        // Matches by exact, case-sensitive equality, so "Kill" or "kill " is still logged in full;
        // a null name throws.
        return name.equals("kill") || name.equals("write kill") || name.equals("presentPwd") || name.equals("writePwd");
    }

    @Override
    public final int getMaxTransceiveLength() {
        switch (this.kind) {
            case 0:
                return ((NfcB) this.tech).getMaxTransceiveLength();
            case 1:
                return ((IsoDep) this.tech).getMaxTransceiveLength();
            // The NfcV case fetches the technology from the tag again instead of casting the
            // stored field.
            default:
                return NfcV.get(this.tag).getMaxTransceiveLength();
        }
    }

    @Override
    public final int getMaxTransceiveSize() {
        switch (this.kind) {
            case 0:
                return ((NfcB) this.tech).getMaxTransceiveLength();
            case 1:
                return ((IsoDep) this.tech).getMaxTransceiveLength();
            default:
                return NfcV.get(this.tag).getMaxTransceiveLength();
        }
    }

    @Override
    public final void close() {
        try {
            this.tech.close();
        } catch (IOException e) {
        }
    }

    @Override
    public final void connect() throws CardException {
        // Closes then connects only when not already connected; a failed connect surfaces as code
        // 8.
        if (!this.tech.isConnected()) {
            try {
                this.tech.close();
                this.tech.connect();
            } catch (IOException e) {
                throw new CardException(8);
            }
        }
    }

    @Override
    public final byte[] transceive(Object logTag, String name, byte[] command) throws CardException {
        switch (this.kind) {
            case 0:
                if (BaseTagConnection.isMainThread()) {
                    throw new CardException(7);
                }
                // The reconnect runs after the thread check, so a UI-thread call never touches the
                // tag.
                if (!this.tech.isConnected()) {
                    try {
                        this.tech.close();
                        this.tech.connect();
                    } catch (IOException e) {
                        throw new CardException(8);
                    }
                }
                try {
                    Log.d(logTag.toString(), String.format("==> Send " + name + " command: %s", ByteUtil.toHexString(command)));
                    byte[] response = ((NfcB) this.tech).transceive(command);
                    Log.d(logTag.toString(), String.format("Response: %s", ByteUtil.toHexString(response)));
                    return response;
                } catch (Exception e) {
                    throw new CardException(e);
                }
            case 1:
                if (BaseTagConnection.isMainThread()) {
                    throw new CardException(7);
                }
                if (!this.tech.isConnected()) {
                    try {
                        this.tech.close();
                        this.tech.connect();
                    } catch (IOException e) {
                        throw new CardException(8);
                    }
                }
                try {
                    // Exact match on "Verify " with its trailing space; only that name has its
                    // command bytes left out, and the response is still logged.
                    if (name.equals("Verify ")) {
                        Log.d(logTag.toString(), "==> Send ".concat(name));
                    } else {
                        Log.d(logTag.toString(), "==> Send " + name + " command: " + ByteUtil.toHexString(command));
                    }
                    byte[] response = ((IsoDep) this.tech).transceive(command);
                    Log.d(logTag.toString(), String.format("Response: %s", ByteUtil.toHexString(response)));
                    return response;
                } catch (Exception e) {
                    throw new CardException(e);
                }
            default:
                if (BaseTagConnection.isMainThread()) {
                    throw new CardException(7);
                }
                if (!((NfcV) this.tech).isConnected()) {
                    try {
                        ((NfcV) this.tech).close();
                        ((NfcV) this.tech).connect();
                    } catch (IOException e) {
                        throw new CardException(8);
                    }
                }
                try {
                    // For kill and password commands only the name is logged; the response line
                    // below is logged either way.
                    if (isKillOrPasswordCommand(name)) {
                        Log.d(logTag.toString(), "==> Send ".concat(name));
                    } else {
                        Log.d(logTag.toString(), "==> Send " + name + " command: " + ByteUtil.toHexString(command));
                    }
                    byte[] response = ((NfcV) this.tech).transceive(command);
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
