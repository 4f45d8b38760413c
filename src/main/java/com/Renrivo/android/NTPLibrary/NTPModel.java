package com.Renrivo.android.NTPLibrary;

/**
 * Ergebnis der letzten erfolgreichen NTP-Abfrage
 */
public class NTPModel
{
	/**
	 * Whole seconds, 0 until a query succeeds. Only NTPManager in this package sets it.
	 */
	private long m_lDiff = 0;

	/**
	 * @return Sekunden, die die Zeit des NTP-Servers der Geraeteuhr voraus ist (negativ: Geraeteuhr geht vor)
	 */
	public long getDiff()
	{
		return m_lDiff;
	}

	void setDiff(long _lDiff)
	{
		m_lDiff = _lDiff;
	}
}
