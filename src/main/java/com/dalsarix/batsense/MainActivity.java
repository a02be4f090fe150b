/*
 * Activity that listens for NFC tags while in the foreground and hands each discovered tag to a
 * background task when at least one measurement flag is set. onCreate registers a method-call
 * handler on the channel and a path provider. onResume enables foreground dispatch and checks the
 * current intent for a tag, and onPause disables dispatch again. onNewIntent stores each new
 * intent so the next onResume sees it. startBackgroundAction runs a task for a given operation
 * without a tag.
 */
package com.dalsarix.batsense;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.activity.BaseActivity;
import app.card.CardReader;
import app.nfc.BackgroundTask;
import app.nfc.KeyEventChannelHandler;
import app.nfc.NfcOperation;
import app.nfc.TagCallback;
import app.paths.PathProvider;

import java.nio.ByteBuffer;

public class MainActivity extends BaseActivity implements TagCallback {
    public static final String CHANNEL = "com.dalsarix.batsense/nfc";
    public NfcAdapter nfcAdapter;
    public CardReader cardReader;
    public String powerStatusJson = "{\"power\": \"UKNOWN\"}";
    public boolean powerEnabled = false, voltageEnabled = false, tempEnabled = false, currentEnabled= false, pending = false;
	public String lastMessage = "";
    public static String tagDetails = "", tagStatus = "";
    
	public MainActivity() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		setMethodCallHandler(CHANNEL, new KeyEventChannelHandler(this));
		new PathProvider(this).register(this);
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent in the following onResume returns the tag intent
		// rather than the launch intent.
		setIntent(intent);
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Foreground dispatch must be turned off before the activity leaves the foreground.
		if (nfcAdapter != null)
			nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (nfcAdapter == null) {
			Toast.makeText(this, "Phone does not have NFC", Toast.LENGTH_LONG).show();
		} else {
			if(!nfcAdapter.isEnabled()) {
				Toast.makeText(this, "Please Activate NFC", Toast.LENGTH_LONG).show();
			} else {
				// SINGLE_TOP makes tag intents reach this running instance through onNewIntent
				// instead of starting a new one, and the mutable PendingIntent lets the system add
				// the tag extras.
				Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
				// Null filters and tech lists route every discovered tag to this activity.
				nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
			}
		}
		Intent intent = getIntent();
		String action = intent.getAction();
		if(action != null && ((action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) || (action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) || (action.equals(NfcAdapter.ACTION_TAG_DISCOVERED)))) {
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			if(tag != null && (powerEnabled || voltageEnabled || currentEnabled || tempEnabled)) {
				new BackgroundTask(this).execute(new Tag[]{tag});
			}
		}
	}

	public static void shortToBytes(short x) {
		byte[] bytes = new byte[Long.BYTES];
		ByteBuffer buffer = ByteBuffer.allocate(Short.BYTES).putShort(x);
		buffer.rewind();
		buffer.get(bytes, 0, Math.min(Short.BYTES, buffer.remaining()));
	}

	public final void startBackgroundAction(NfcOperation op) {
		Log.d("MainActivity", "Starting background action " + op);
		new BackgroundTask(this, op).execute();
	}
}
