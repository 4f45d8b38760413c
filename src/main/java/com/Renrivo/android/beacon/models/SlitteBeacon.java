/*
 * Holds one sighted beacon: its Bluetooth MAC, UUID, major, minor, the derived split pair and when
 * it was last seen. notInRange compares the current time with setLastFound's timestamp and reports
 * true once more than 10 000 ms have passed.
 */
package com.Renrivo.android.beacon.models;

public class SlitteBeacon
{
	private String m_mac;
	
	private String m_uuid;
	
	private int m_major;
	
	private int m_minor;
	
	/**
	 * -1 until BeaconManager computes a split; it stays -1 when major and minor are both zero.
	 */
	private int m_tobitMajor = -1;
	
	private int m_tobitMinor = -1;
	
	/**
	 * Epoch milliseconds; 0 until set, so a new beacon counts as out of range until setLastFound
	 * is called.
	 */
	private long m_lastfound;
	
	public SlitteBeacon(String _mac, String _uuid, int _major, int _minor)
	{
		m_mac = _mac;
		m_uuid = _uuid;
		m_major = _major;
		m_minor = _minor;
	}
	
	public void setLastFound(long _timestamp)
	{
		m_lastfound = _timestamp;
	}
	
	public long getLastFound()
	{
		return m_lastfound;
	}
	
	public String getMac()
	{
		return m_mac;
	}
	
	public String getUUID()
	{
		return m_uuid;
	}
	
	public int getMinor()
	{
		return m_minor;
	}
	
	public void setMinor(int _minor)
	{
		m_minor = _minor;
	}

	public int getMajor()
	{
		return m_major;
	}
	
	public void setMajor(int _major)
	{
		m_major = _major;
	}
	
	public int getTobitMinor()
	{
		return m_tobitMinor;
	}
	
	public void setTobitMinor(int _minor)
	{
		m_tobitMinor = _minor;
	}

	public int getTobitMajor()
	{
		return m_tobitMajor;
	}
	
	public void setTobitMajor(int _major)
	{
		m_tobitMajor = _major;
	}
	
	public boolean notInRange()
	{
		return (System.currentTimeMillis() - getLastFound()) > 10000;
	}
}
