/*
 * Runs scans for Bluetooth devices and hands off between them and the beacon scan. startScan marks
 * the manager active, stops the beacon scan and starts the device scan half a second later.
 * stopScan clears the flag, disconnects, stops the device scan and resumes beacon scanning. A
 * Bluetooth error event triggers stopScan.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;

import com.Renrivo.android.bluetooth.BluetoothConnector;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

public class BluetoothManager {

	private static BluetoothManager INSTANCE = null;
	/**
	 * BeaconHandler.updateBeacons returns early while this is true.
	 */
	private boolean m_isActive = false;
	private BluetoothConnector m_blConnector;

	private BluetoothManager() {
		m_blConnector = new BluetoothConnector();
		EventBus.getInstance().register(this);
	}

	/**
	 * Gets the singleton instance of this class.
	 * 
	 * @return the singleton instance of this class.
	 */
	public static BluetoothManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new BluetoothManager();
		}
		return INSTANCE;
	}

	/**
	 * stops the beacon scan and starts the device scan shortly after
	 */
	public void startScan() {
		m_isActive = true;
		BeaconHandler.getInstance().stopBeaconScan();
		// The Handler binds to the calling thread's Looper, so startScan must be called from a
		// thread that has one.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				m_blConnector.startScan(SlitteApp.getAppContext());
			}
		}, 500);
	}

	/**
	 * stops the device scan and resumes the beacon scan
	 */
	public void stopScan() {
		Logger.enter();
		// Must be cleared before updateBeacons runs, since that method returns without resuming
		// the beacon scan while a device scan is flagged as active.
		m_isActive = false;
		m_blConnector.disconnectFromDevice();
		m_blConnector.stopScan(SlitteApp.getAppContext());
		BeaconHandler.getInstance().updateBeacons();
	}

	/**
	 * 
	 * @param _macAddress
	 * @param _uuid
	 */
	public void connect(String _macAddress, String _uuid) {
		m_blConnector.connectToDevice(_macAddress, _uuid);
	}

	/**
	 * 
	 * @param _params
	 */
	public void write(String _params) {
		m_blConnector.writeToDevice(_params);
	}

	public boolean isActive() {
		return m_isActive;
	}

	public boolean isBluetoothEnabled() {
		// Stays false when the device has no Bluetooth adapter.
		boolean retval = false;

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			retval = mBluetoothAdapter.isEnabled();
		}

		return retval;
	}

	/**
	 * 
	 * @param _activity
	 */
	public void enableBluetooth(Activity _activity) {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The user's answer arrives in the activity's onActivityResult with this request code.
			// Without an adapter, no request is made.
			_activity
					.startActivityForResult(
							enableBtIntent,
							SlitteActivity.INTENT_BLUETOOTH_ACTIVATED);
		}
	}

	/**
	 * receiver event for new bluetooth error
	 * 
	 * @param _event
	 */
	@Subscribe
	public void onBluetootErrorEvent(OnBluetoothErrorEvent _event) {
		stopScan();
	}
}
