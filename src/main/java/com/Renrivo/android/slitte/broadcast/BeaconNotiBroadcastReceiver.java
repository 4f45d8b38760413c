/*
 * Turns a tap on a beacon welcome notification into an activity start, choosing the target from
 * the action code and parameter in the intent. A URL opens WebActivity. A tapp name goes through
 * the splash screen as a notification intent. Anything else simply starts the splash screen.
 */
package com.Renrivo.android.slitte.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.WebActivity;

/**
 * Tippen auf die Willkommens-Benachrichtigung eines Beacons (NotificationManager.showWelcomeNoti):
 * fuehrt die Aktion des Beacons (BeaconModel.getAction / getActionParameter) aus.
 */
public class BeaconNotiBroadcastReceiver extends BroadcastReceiver
{
	public static final String INTENT_ACTION_BEACON_NOTI = "com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI";
	public static final String INTENT_EXTRA_BEACON_NOTI_ACTION = "INTENT_EXTRA_BEACON_NOTI_ACTION";
	public static final String INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM = "INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM";

	// Aktionen eines Beacons
	public static final int BEACON_ACTION_OPEN_APP = 0;		// App oeffnen
	public static final int BEACON_ACTION_OPEN_TAPP = 1;	// App beim Tapp mit dem Namen aus dem Parameter oeffnen
	public static final int BEACON_ACTION_OPEN_URL = 2;		// URL aus dem Parameter im WebActivity oeffnen

	@Override
	public void onReceive(Context _context, Intent _intent)
	{
		Logger.enter();
		// Intents with any other action are ignored.
		if (!INTENT_ACTION_BEACON_NOTI.equals(_intent.getAction()))
		{
			return;
		}

		// A missing action code defaults to just opening the app.
		int iAction = _intent.getIntExtra(INTENT_EXTRA_BEACON_NOTI_ACTION, BEACON_ACTION_OPEN_APP);
		String strParam = _intent.getStringExtra(INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM);
		Logger.i("Beacon-Aktion " + iAction + ": " + strParam);

		Intent activityIntent;
		// An empty parameter turns URL and tapp actions into the plain app start.
		if (iAction == BEACON_ACTION_OPEN_URL && !TextUtils.isEmpty(strParam))
		{
			activityIntent = new Intent(_context, WebActivity.class);
			// These literal keys equal WebActivity's INTENT_EXTRA_URL_EXTERN and
			// INTENT_EXTRA_TITLE, so the parameter is loaded there as the external URL.
			activityIntent.putExtra("INTENT_EXTRA_URL_EXTERN", strParam);
			activityIntent.putExtra("INTENT_EXTRA_TITLE", _context.getString(R.string.location_name));
		}
		else if (iAction == BEACON_ACTION_OPEN_TAPP && !TextUtils.isEmpty(strParam))
		{
			// wie ein Push "ShowTapp;<Name>"
			activityIntent = new Intent(_context, SlitteSplashScreenActivity.class);
			// Same value as SlitteSplashScreenActivity.SPLASH_INTENT_NOTIFICATION, so the splash
			// screen copies these extras into the intent for SlitteActivity.
			activityIntent.setAction("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION");
			activityIntent.putExtra("type", "ShowTapp");
			activityIntent.putExtra("tappname", strParam);
		}
		else
		{
			activityIntent = new Intent(_context, SlitteSplashScreenActivity.class);
		}
		// Needed because the receiver starts an activity from a context that is not an activity.
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(activityIntent);
	}
}
