package com.Renrivo.android.bluetooth.events;

/**
 * This event will be triggered if data was read from the connected bluetooth device.
 *
 */
public class OnBluetoothDeviceReadDataEvent
{
	/**
	 * Set once. The data is passed on as handed in.
	 */
	private final String m_strData;
	
	/**
	 * Constructor of the OnBluetoothDeviceReadDataEvent.
	 * 
	 * @param _strData The read data.
	 */
	public OnBluetoothDeviceReadDataEvent(String _strData)
	{
		m_strData = _strData;
	}
	
	/**
	 * 
	 * @return The read data.
	 */
	public String getData()
	{
		return m_strData;
	}
}
