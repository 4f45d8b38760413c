package com.Renrivo.android.slitte.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;

/**
 * Widget mit dem QR-Code der Location bzw. des Accounts; den Inhalt setzt der QRCodeUpdateService
 */
public class WidgetProvider extends AppWidgetProvider
{
	// Der QR-Code enthaelt einen Zeitstempel und wird deshalb regelmaessig neu erzeugt (ms)
	public static final long QR_CODE_UPDATE_INTERVAL = 5 * 60 * 1000L;

	// eigener requestCode, damit der Alarm der Willkommens-Benachrichtigung (NotificationManager) unabhaengig bleibt
	private static final int REQUEST_CODE_UPDATE = 1;

	@Override
	public void onUpdate(Context _context, AppWidgetManager _appWidgetManager, int[] _iaAppWidgetIds)
	{
		Logger.enter();
		super.onUpdate(_context, _appWidgetManager, _iaAppWidgetIds);

		// Fills the widget at once; the alarm fires only after the first interval.
		_context.startService(new Intent(_context, QRCodeUpdateService.class));

		AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device, and an inexact alarm may be batched. An equal
		// PendingIntent replaces the existing alarm, so repeated onUpdate calls never stack
		// alarms.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + QR_CODE_UPDATE_INTERVAL,
				QR_CODE_UPDATE_INTERVAL, getUpdateIntent(_context));
	}

	@Override
	public void onDisabled(Context _context)
	{
		Logger.enter();
		super.onDisabled(_context);

		// letztes Widget entfernt
		AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		// Cancel matches requestCode and intent, so this must build the same PendingIntent as
		// onUpdate.
		alarmManager.cancel(getUpdateIntent(_context));
	}

	private PendingIntent getUpdateIntent(Context _context)
	{
		return PendingIntent.getService(_context, REQUEST_CODE_UPDATE, new Intent(_context, QRCodeUpdateService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
