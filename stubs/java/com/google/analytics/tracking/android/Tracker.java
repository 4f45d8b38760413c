/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android) Tracker: part of the analytics stand-in that
 * only logs; a hit is written to android.util.Log (tag "Analytics"), nothing is sent anywhere. Not the real SDK.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tracker
{
	private static final String TAG = "Analytics";

	private final String m_strTrackingId;
	private final HashMap<String, String> m_mapParams = new HashMap<String, String>();

	Tracker(String _strTrackingId)
	{
		m_strTrackingId = _strTrackingId;
	}

	/**
	 * Setzt einen Parameter für alle folgenden Hits dieses Trackers (z. B. "&cd" = Bildschirmname); null entfernt ihn
	 */
	public synchronized void set(String _strKey, String _strValue)
	{
		if (_strValue != null)
		{
			m_mapParams.put(_strKey, _strValue);
		}
		else
		{
			m_mapParams.remove(_strKey);
		}
	}

	/**
	 * Protokolliert den Hit: die Parameter des Trackers, überschrieben von denen des Hits
	 */
	public synchronized void send(Map<String, String> _mapHit)
	{
		TreeMap<String, String> mapHit = new TreeMap<String, String>(m_mapParams);
		mapHit.putAll(_mapHit);
		// Only &tid is added; the SDK also adds the client id (&cid).
		mapHit.put("&tid", m_strTrackingId);

		Log.i(TAG, "hit " + mapHit);
	}
}
