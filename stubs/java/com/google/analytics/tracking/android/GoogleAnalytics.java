/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android) GoogleAnalytics: hands out one Tracker per
 * tracking id; part of the analytics stand-in that only logs, not the real SDK.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;

public class GoogleAnalytics
{
	private static GoogleAnalytics m_instance = null;

	private final HashMap<String, Tracker> m_mapTrackers = new HashMap<String, Tracker>();

	private GoogleAnalytics()
	{
	}

	/**
	 * _context: der Stand-in sendet nichts und braucht ihn nicht
	 */
	public static synchronized GoogleAnalytics getInstance(Context _context)
	{
		if (m_instance == null)
		{
			m_instance = new GoogleAnalytics();
		}
		return m_instance;
	}

	/**
	 * Der Tracker für die Tracking-ID, beim ersten Aufruf angelegt
	 */
	public synchronized Tracker getTracker(String _strTrackingId)
	{
		Tracker tracker = m_mapTrackers.get(_strTrackingId);

		if (tracker == null)
		{
			tracker = new Tracker(_strTrackingId);
			m_mapTrackers.put(_strTrackingId, tracker);
		}
		return tracker;
	}
}
