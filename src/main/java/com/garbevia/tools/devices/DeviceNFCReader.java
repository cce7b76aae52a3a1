/*
 * Turns NFC tag-discovered intents into a compact uppercase hex UID and routes tag discoveries to
 * an activity while it is in the foreground. setupForegroundDispatch must run first so that
 * discoveries reach the activity, and stopForegroundDispatch turns this off again. handleIntent
 * then reads the tag ID bytes and passes them through toHexString.
 */
package com.garbevia.tools.devices;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Build;

public class DeviceNFCReader {

	/**
	 * Returns null for any action other than ACTION_TAG_DISCOVERED. For example, ID bytes {0x04,
	 * (byte)0xA1} become "04 A1 " and then "04A1".
	 */
	public static String handleIntent(Intent intent) {
		String action = intent.getAction();
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
			byte[] bytes =intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
			int byteLength = bytes.length;
			String uid = getTagUID(bytes, byteLength);
			// toHexString puts a space after every byte, including the last, so removing all
			// whitespace gives the bare hex digits.
			return uid.replaceAll("\\s+", "");
		} else {
			return null;
		}
	}

	public static void setupForegroundDispatch(final Activity activity, NfcAdapter adapter) {
		final Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
		// SINGLE_TOP makes a running instance of the activity receive the tag intent instead of
		// starting a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		final int flags;
		// The system fills the tag extras into this intent, so it must stay mutable; API 31 requires
		// PendingIntent.FLAG_MUTABLE to say so, and older versions are mutable with no flags.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)  {
			flags = PendingIntent.FLAG_MUTABLE;
		} else {
			flags = 0;
		}
		final PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, flags);
		IntentFilter[] filters = new IntentFilter[1];
		// The tech list is empty, so only the action filter below decides which tags are
		// dispatched.
		String[][] techList = new String[][] {};
		// The filter matches exactly the action that handleIntent checks, so a dispatched intent
		// is never returned as null.
		filters[0] = new IntentFilter();
		filters[0].addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
		filters[0].addCategory(Intent.CATEGORY_DEFAULT);
		adapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
	}

	public static void stopForegroundDispatch(final Activity activity, NfcAdapter adapter) {
		adapter.disableForegroundDispatch(activity);
	}

	private static String toHexString(byte[] buffer, int bufferLength) {
		String s = "";
		for (int i = 0; i < bufferLength; i++) {
			// Masking with 0xff turns signed bytes into 0..255; for example (byte)0xA1, which is
			// -95, becomes 161 and then "a1", and a single digit like "4" is padded to "04".
			String x = Integer.toHexString(((int) buffer[i] & 0xff));
			if (x.length() == 1) {
				x = "0" + x;
			}
			s += x.toUpperCase();
			s += " ";
		}
		return s;
	}
	
	private static String getTagUID(final byte[] bytes, final int bufferLength) {
		return toHexString(bytes, bufferLength);
	}
}
