/*
 * Relays connectivity changes to the audio stream service, but only while the app reports that a
 * stream is playing; any other broadcast, or a change while nothing plays, is ignored.
 */
package com.Renrivo.android.slitte.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.service.AudioStreamService;

/**
 * Horcht auf Netzwerk Ereignisse
 */
public class NetworkStateChangedBroadcastReceiver extends BroadcastReceiver {

	public NetworkStateChangedBroadcastReceiver() {

		Logger.enter();
	}

	/**
	 * Wird aufgerufen, wenn ein Netzwerk Ereignis eintritt
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.enter();
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			boolean bPlaying = SlitteApp.isPlayStream();
			if (bPlaying) {
				// The copy keeps the received action and extras, so the service is started with
				// the connectivity action itself.
				Intent in = new Intent(intent);
				in.setClass(context, AudioStreamService.class);
				context.startService(in);
			}
		}
	}
}
