/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: why the device-location
 * stand-in's LocationClient could not connect, not the real Play services.
 */
package com.google.android.gms.common;

public class ConnectionResult
{
	/** das Gerät hat keinen Location-Dienst (LocationManager) */
	public static final int SERVICE_MISSING = 1;

	private final int m_iErrorCode;

	public ConnectionResult(int _iErrorCode)
	{
		m_iErrorCode = _iErrorCode;
	}

	public int getErrorCode()
	{
		return m_iErrorCode;
	}
}
