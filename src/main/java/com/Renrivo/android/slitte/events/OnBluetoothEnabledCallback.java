package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if the user answered the request to enable bluetooth.
 *
 */
public class OnBluetoothEnabledCallback
{
	/**
	 * Constructor of the OnBluetoothEnabledCallback.
	 */
	public OnBluetoothEnabledCallback()
	{
		
	}
}
