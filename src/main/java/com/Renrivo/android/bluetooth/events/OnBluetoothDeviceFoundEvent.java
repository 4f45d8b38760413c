package com.Renrivo.android.bluetooth.events;

import com.Renrivo.android.bluetooth.models.Device;

/**
 * This event will be triggered if the scan found a bluetooth device.
 *
 */
public class OnBluetoothDeviceFoundEvent
{
	/**
	 * Set once in the constructor. The event only carries the device.
	 */
	private final Device m_device;
	
	/**
	 * Constructor of the OnBluetoothDeviceFoundEvent.
	 * 
	 * @param _device The found device.
	 */
	public OnBluetoothDeviceFoundEvent(Device _device)
	{
		m_device = _device;
	}
	
	/**
	 * 
	 * @return The found device.
	 */
	public Device getDevice()
	{
		return m_device;
	}
}
