/*
 * Receiver that re-shows a stored push message chosen by the index in the intent extras. The
 * intercom flag decides whether the intercom list or the regular list is fetched from
 * C2DMMessageManager. The list is scanned for the matching index, the type string is split into
 * kind and value, and C2DMReceiver.showNotification displays the message.
 */
package com.Renrivo.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.json.push.JsonPushBaseModel;

import java.util.ArrayList;

public class ShowPrevNotificationBroadcastReceiver extends BroadcastReceiver {

	public static final String INTENT_EXTRA_USE_INTERCOM = "intent_extra_use_intercom";
	public static final String INTENT_EXTRA_NOTIFICATION_ID = "intent_extra_notification_id";

	public ShowPrevNotificationBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context _context, Intent _intent) {
		Logger.enter();
		int iId;
		boolean bUseIntercom = _intent.getBooleanExtra(INTENT_EXTRA_USE_INTERCOM, false);
		iId = _intent.getIntExtra(INTENT_EXTRA_NOTIFICATION_ID, -1);
		// The index defaults to -1 when the extra is absent, and any negative index only logs an
		// error.
		if (iId < 0) {
			Logger.e("Min. ein Intent Extra war null...");
		} else {

			Logger.e("Index: " + iId);
			ArrayList<JsonPushBaseModel> alSortedList = new ArrayList<JsonPushBaseModel>();

			if (bUseIntercom)
				alSortedList.addAll(C2DMMessageManager.getInstance().getAllInterComNotifications());
			else
				alSortedList.addAll(C2DMMessageManager.getInstance().getAllNotifications());

			if (alSortedList.size() > 0 || iId >= alSortedList.size()) {
				JsonPushBaseModel c2dmDataModel = null;
				for (JsonPushBaseModel message : alSortedList) {
					// The loop keeps scanning after a hit, so the last message with this index is
					// used.
					if (message.getIndex() == iId) {
						c2dmDataModel = message;

					}
				}

				if (c2dmDataModel != null) {

					Logger.i("Prev Mail gefunden!");
					long lId = -1;
					try {
						String strType = null;
						String[] straType = null;
						String strTapp = null;

						if (c2dmDataModel.getT() != null) {

							c2dmDataModel.getT().split(";");

							straType = c2dmDataModel.getT().split(";");
							if (straType != null && straType.length >= 2) {
								if (straType[0].equalsIgnoreCase("ShowTapp"))
									strTapp = straType[1];
								else {
									try {
										// A non-numeric second part leaves lId at -1; the stack
										// trace is printed and processing continues.
										lId = Long.parseLong(straType[1]);
									} catch (NumberFormatException nfe) {
										// Fehlermeldung wird im Folgenden ausgegeben.
										nfe.printStackTrace();
									}
								}

							}
						}

						// Without a parsed id, one of three specific sound names still sets lId to
						// 0. For example, News;abc with sound x.caf ends with lId 0 and can be
						// shown.
						if (lId < 0 && c2dmDataModel.getAps() != null && c2dmDataModel.getAps().getSound() != null && (c2dmDataModel.getAps().getSound().equalsIgnoreCase("x.caf") || c2dmDataModel.getAps().getSound().equalsIgnoreCase("y.caf") || c2dmDataModel.getAps().getSound().equalsIgnoreCase("z.caf"))) {
							lId = 0;
						}

						strType = straType[0];

						// && binds tighter than ||, so the intercom flag alone is enough to show
						// the message.
						if (strType != null && lId > -1 || bUseIntercom) {
							C2DMReceiver.getInstance().showNotification(_context, c2dmDataModel, strType, lId, strTapp, false, null, false);
						}

					} catch (Exception ex) {

						Logger.e("Ausnahme 101_0002: ", ex);
					}

				}
			}

		}
	}
}
