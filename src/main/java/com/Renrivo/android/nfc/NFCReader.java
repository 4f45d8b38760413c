package com.Renrivo.android.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.Renrivo.android.helpers.Logger;

/**
 * Liest die Karten-ID (RFID) aus einem NFC-Intent (TECH/TAG/NDEF_DISCOVERED)
 */
public class NFCReader
{
	private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

	/**
	 * @return ID des Tags als Hex-String in Grossbuchstaben ohne Trenner (z.B. "04A2B3C4D5E680"), null ohne Tag
	 */
	public String getDataFromIntent(Intent _intent)
	{
		Logger.enter();
		Tag tag = _intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag == null)
		{
			Logger.e("Kein NFC-Tag im Intent");
			// With no tag, null is returned; an empty id gives "".
			return null;
		}

		byte[] baId = tag.getId();
		StringBuilder sbId = new StringBuilder(baId.length * 2);
		for (byte b : baId)
		{
			// The mask after the shift removes sign extension: byte 0xA2 (-94) gives "A2".
			sbId.append(HEX_CHARS[(b >> 4) & 0x0F]);
			sbId.append(HEX_CHARS[b & 0x0F]);
		}
		return sbId.toString();
	}
}
