/*
 * Runs classic Bluetooth discovery, remembers each found device by MAC and announces it on the
 * event bus, then connects to a remembered device through a BluetoothConnectThread.
 * connectToDevice depends on startScan: the device map is filled only by the discovery receiver,
 * and the adapter it uses is fetched there. Writes and disconnects go to the current thread.
 * Checks that fail are posted as error events instead of being thrown.
 */
package com.Renrivo.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceFoundEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.bluetooth.models.Device;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class BluetoothConnector
{
	private BluetoothAdapter m_BluetoothAdapter;
	
	private BluetoothConnectThread m_connectThread;
	
	/**
	 * A rediscovered address replaces the earlier entry; the map is never cleared, so devices from
	 * earlier scans stay connectable.
	 */
	private HashMap<String, BluetoothDevice> m_devices = new HashMap<String, BluetoothDevice>();
	
	/**
	 * Prevents a second unregisterReceiver, which Android rejects with an exception.
	 */
	private boolean m_bReceiverRegistered = false;
	
	public void startScan(Context _context)
	{
		m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (m_BluetoothAdapter == null) 
		{
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.BLUETOOTH_NOT_AVAILABLE));
		}
		else if (!m_BluetoothAdapter.isEnabled()) 
		{
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.BLUETOOTH_NOT_ENABLED));
		}
		else
		{
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			// Registered before discovery starts so that no ACTION_FOUND broadcast is missed.
			_context.registerReceiver(mReceiver, filter);
			m_bReceiverRegistered = true;
			m_BluetoothAdapter.startDiscovery();
		}
	}
	
	public void stopScan(Context _context)
	{
		// The adapter is null until startScan has been called.
		if(m_BluetoothAdapter != null && m_BluetoothAdapter.isDiscovering())
		{
			m_BluetoothAdapter.cancelDiscovery();
		}
		if(m_bReceiverRegistered)
		{
			_context.unregisterReceiver(mReceiver);
			m_bReceiverRegistered = false;
		}
	}
	
	public void connectToDevice(String _macAddress, String _uuid)
	{
		BluetoothDevice device = m_devices.get(_macAddress);
		if(device == null)
		{
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.DEVICE_NOT_FOUND));
		}
		else if(_uuid == null)
		{
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.UUID_NULL));
		}
		else if(m_connectThread != null && m_connectThread.isAlive())
		{
			EventBus.getInstance().post(new OnBluetoothErrorEvent(BluetoothError.CONNECTION_ALREADY_ESTABLISHED));
		}
		else
		{
			// Discovery is cancelled first because it slows down connection attempts.
			m_BluetoothAdapter.cancelDiscovery();
			
			// A malformed UUID string throws IllegalArgumentException here, which is not turned
			// into an event.
			m_connectThread = new BluetoothConnectThread(device, UUID.fromString(_uuid));
			m_connectThread.start();
		}
	}
	
	public void writeToDevice(String _value)
	{
		// Without a thread the value is dropped without any event.
		if(m_connectThread != null)
		{
			m_connectThread.write(_value);
		}
	}
	
	public void disconnectFromDevice()
	{
		if(m_connectThread != null)
		{
			m_connectThread.cancel();
			// Clearing the field lets the next connectToDevice skip the alive check while the
			// cancelled thread is still ending.
			m_connectThread = null;
		}
	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() 
	{
	    public void onReceive(Context context, Intent intent) 
	    {
	        String action = intent.getAction();
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) 
	        {
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            m_devices.put(device.getAddress(), device);
	            // Stays null when the device reports no UUIDs, so Device gets null instead of an
	            // empty list.
	            ArrayList<String> uuids = null;
	            if(device.getUuids() != null && device.getUuids().length > 0)
	            {
	            	uuids = new ArrayList<String>();
	            	for(int i = 0; i < device.getUuids().length; i++)
	            	{
	            		uuids.add(device.getUuids()[i].getUuid().toString());
	            	}
	            }
	            // getName can be null for devices that have not given a name.
	            EventBus.getInstance().post(new OnBluetoothDeviceFoundEvent(new Device(device.getName(), device.getAddress(), uuids)));
	        }
	    }
	};
}
