package com.Renrivo.android.slitte.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.service.ActivityStartService;

/*
 *
 * BroadcastReceiver. Wird beim Neustarten des Geraetes aktiviert und startet den ActivityStartService.
 * 
 */
public class BootUpBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Service starten
	 * @param _context Context
	 * @param _intent Intent
	 */
	@Override
	public void onReceive(Context _context, Intent _intent) {
		// Only BOOT_COMPLETED starts ActivityStartService; any other action delivered to this
		// receiver is ignored.
		Logger.enter();
		if(_intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			Intent intent = new Intent(_context, ActivityStartService.class);
			_context.startService(intent);
		}
	}
}
