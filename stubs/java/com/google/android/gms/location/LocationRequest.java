/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationRequest: what the device-location
 * stand-in's LocationClient asks android.location.LocationManager for, not the real Play services.
 */
package com.google.android.gms.location;

public final class LocationRequest
{
	/** GPS und Netz */
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	/** nur Netz */
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private int m_iPriority = PRIORITY_BALANCED_POWER_ACCURACY;
	/**
	 * Play services defaults: 1 h interval, 10 min fastest; here 60 s, 0.
	 */
	private long m_lInterval = 60000;
	private long m_lFastestInterval = 0;

	private LocationRequest()
	{
	}

	public static LocationRequest create()
	{
		return new LocationRequest();
	}

	public LocationRequest setPriority(int _iPriority)
	{
		m_iPriority = _iPriority;
		return this;
	}

	/**
	 * Gewünschter Abstand der Fixes in ms
	 */
	public LocationRequest setInterval(long _lMillis)
	{
		m_lInterval = _lMillis;
		return this;
	}

	/**
	 * Kleinster Abstand in ms, in dem Fixes ausgeliefert werden; schnellere werden verworfen
	 */
	public LocationRequest setFastestInterval(long _lMillis)
	{
		m_lFastestInterval = _lMillis;
		return this;
	}

	int getPriority()
	{
		return m_iPriority;
	}

	long getInterval()
	{
		return m_lInterval;
	}

	long getFastestInterval()
	{
		return m_lFastestInterval;
	}
}
