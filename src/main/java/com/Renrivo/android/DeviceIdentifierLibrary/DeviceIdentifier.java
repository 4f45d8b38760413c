/*
 * Returns the ANDROID_ID value from the secure system settings, read through the context's content
 * resolver.
 */
package com.Renrivo.android.DeviceIdentifierLibrary;

import android.content.Context;
import android.provider.Settings;

/**
 * Liefert die Kennung des Geräts (ANDROID_ID)
 */
public class DeviceIdentifier
{
	public static String getDeviceIdentifier(Context _context)
	{
		return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
