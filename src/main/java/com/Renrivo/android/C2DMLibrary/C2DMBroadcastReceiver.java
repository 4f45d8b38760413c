package com.Renrivo.android.C2DMLibrary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.helpers.Logger;

/**
 * Empfaengt die Push-Intents von Google (REGISTRATION, RECEIVE) und reicht sie an den Push-Service der App weiter
 */
public class C2DMBroadcastReceiver extends BroadcastReceiver
{
	// der C2DMBaseReceiver der App
	public static final String SERVICE_CLASS_NAME = "com.Renrivo.android.c2dm.C2DMReceiver";

	@Override
	public final void onReceive(Context _context, Intent _intent)
	{
		Logger.enter();
		// The wake lock is taken before onReceive returns, so the device cannot sleep before the
		// service runs.
		C2DMBaseReceiver.runIntentInService(_context, _intent, SERVICE_CLASS_NAME);
		if (isOrderedBroadcast())
		{
			// Result codes apply only to ordered broadcasts, hence the check.
			setResult(Activity.RESULT_OK, null, null);
		}
	}
}
