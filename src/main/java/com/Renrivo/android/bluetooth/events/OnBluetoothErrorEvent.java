package com.Renrivo.android.bluetooth.events;

import com.Renrivo.android.bluetooth.BluetoothError;

/**
 * This event will be triggered if an error occurred in the bluetooth connection.
 *
 */
public class OnBluetoothErrorEvent
{
	/**
	 * Set once. The web page receives the error by its enum name.
	 */
	private final BluetoothError m_error;
	
	/**
	 * Constructor of the OnBluetoothErrorEvent.
	 * 
	 * @param _error The occurred error.
	 */
	public OnBluetoothErrorEvent(BluetoothError _error)
	{
		m_error = _error;
	}
	
	/**
	 * 
	 * @return The occurred error.
	 */
	public BluetoothError getError()
	{
		return m_error;
	}
}
