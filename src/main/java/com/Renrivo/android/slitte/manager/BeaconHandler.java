/*
 * Keeps the beacon scanner's watch list in step with the beacons stored in the database, and
 * reacts when a known beacon comes into range. updateBeacons loads the stored beacons, caches them
 * and passes them to the scanner; stopBeaconScan clears the scanner's list. The in-range handler
 * matches the event's beacon against the cache and records it in the history. When the beacon has
 * a push message, the handler also hands it to NotificationManager and starts QRCodeUpdateService.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Intent;

import com.Renrivo.android.beacon.BeaconManager;
import com.Renrivo.android.beacon.events.OnBeaconInRangeEvent;
import com.Renrivo.android.beacon.events.OnBeaconOutRangeEvent;
import com.Renrivo.android.beacon.models.SlitteBeacon;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.BeaconModel;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * handles starting beacon scan, determines if known beacons have been found and
 * starts actions when the device comes into range of them.
 * 
 */
public class BeaconHandler {

	private static BeaconHandler INSTANCE = null;
	/**
	 * Filled by updateBeacons and searched by getBeacon, so it stays null until updateBeacons has
	 * passed its early checks.
	 */
	private ArrayList<BeaconModel> m_beacons;

	private BeaconHandler() {
		// Registering with the event bus lets the @Subscribe methods receive beacon events.
		EventBus.getInstance().register(this);
	}

	/**
	 * Gets the singleton instance of this class.
	 * 
	 * @return the singleton instance of this class.
	 */
	public static BeaconHandler getInstance() {

		if (INSTANCE == null) {
			INSTANCE = new BeaconHandler();
		}
		return INSTANCE;

	}

	public void updateBeacons() {

		// Returns early, leaving the scanner list as it was, in three cases: the user turned
		// Bluetooth off in the preferences (on by default), Bluetooth is off, or a device scan is
		// running.
		if (!Preferences.getPreference(SlitteApp.getAppContext(),
				"PREF_ENABLE_BLUETOOTH", true)) {
			return;
		}

		if (!SlitteApp.isBluetoothOn()) {
			return;
		}

		if (BluetoothManager.getInstance().isActive()) {
			return;
		}

		m_beacons = DBBeaconManager.getInstance().getBeacons();

		ArrayList<SlitteBeacon> slitteBeacons = new ArrayList<SlitteBeacon>();

		for (int i = 0; i < m_beacons.size(); i++) {
			// The first argument is passed as null; only UUID, major and minor come from the
			// stored model.
			slitteBeacons.add(new SlitteBeacon(null, m_beacons.get(i).getUUID(),
					m_beacons.get(i).getMajor(), m_beacons.get(i).getMinor()));
		}

		BeaconManager.getInstance(SlitteApp.getAppContext()).setBeaconList(
				slitteBeacons);
	}

	public void stopBeaconScan() {
		// A null list stops the beacon scan.
		BeaconManager.getInstance(SlitteApp.getAppContext()).setBeaconList(null);
	}

	private BeaconModel getBeacon(SlitteBeacon _beacon) {
		if (_beacon != null && m_beacons != null && m_beacons.size() > 0) {
			// Returns the first stored model that matches, or null when nothing is cached or
			// nothing matches.
			for (BeaconModel model : m_beacons) {
				if (model.isSlitteBeacon(_beacon)) {
					return model;
				}
			}
		}
		return null;
	}

	@Subscribe
	public void onBeaconInRangeEvent(OnBeaconInRangeEvent _event) {
		Logger.enter();

		if (_event != null && _event.getBeacon() != null) {
			final BeaconModel beacon = getBeacon(_event.getBeacon());
			if (beacon != null) {
				// The history write runs on a background thread.
				TaskExecutor.executeAsynchronous(new Runnable() {
					@Override
					public void run() {
						DBBeaconHistoryManager.getInstance().addBeacon(beacon);
					}
				});
				

				// Only beacons with a non-empty push message raise a notification; the others are
				// only recorded.
				if (beacon.getPushMessage() != null
						&& beacon.getPushMessage().length() > 0) {
					SlitteApp.setShowBeaconNoti(true);
					NotificationManager.getInstace().setBeaconNotiMessage(
							beacon.getPushMessage());
					NotificationManager.getInstace().setBeaconNotiAction(
							beacon.getAction());
					NotificationManager.getInstace().setBeaconNotiParam(
							beacon.getActionParameter());

					SlitteApp.getAppContext().startService(
							new Intent(SlitteApp.getAppContext(),
									QRCodeUpdateService.class));
				}
			}
		}
	}

	@Subscribe
	public void onBeaconOutRangeEvent(OnBeaconOutRangeEvent _event) {
		Logger.enter();
	}
}
