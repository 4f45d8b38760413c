/*
 * Broadcast receiver that clears a stored notification counter. The boolean extra USE_INTERCOM
 * picks which preference key is removed: the intercom key when true, and the regular key when it
 * is false or absent.
 */
package com.Renrivo.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.Preferences;

public class ClearNotificationCounterBroadcastReceiver extends BroadcastReceiver {

	public static final String USE_INTERCOM = "use_intercom";

	@Override
	public void onReceive(Context _context, Intent _intent) {
		Logger.enter();		
		Logger.d("Loesche Notification Counter");
		boolean bUseIntercom = _intent.getBooleanExtra(USE_INTERCOM, false);
		
		if(bUseIntercom)
			Preferences.removePreference( _context, "PREFERENCES_NOTIFICATION_INTERCOM_MESSAGES");
		else
			Preferences.removePreference( _context, "PREFERENCES_NOTIFICATION_MESSAGES");

	}
}
