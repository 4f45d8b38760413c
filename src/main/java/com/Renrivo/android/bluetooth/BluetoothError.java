package com.Renrivo.android.bluetooth;

/**
 * Errors of the bluetooth connection, the name is passed to the web page.
 */
public enum BluetoothError
{
	/**
	 * The constant names reach the web page as strings, so renaming one changes what the page
	 * receives.
	 */
	BLUETOOTH_NOT_AVAILABLE,
	BLUETOOTH_NOT_ENABLED,
	DEVICE_NOT_FOUND,
	UUID_NULL,
	CONNECTION_ALREADY_ESTABLISHED,
	CONNECT_ERROR,
	READ_ERROR,
	WRITE_ERROR
}
