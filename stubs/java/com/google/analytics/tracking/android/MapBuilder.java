/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android) MapBuilder: builds the parameters of one hit
 * (Measurement Protocol names); part of the analytics stand-in that only logs, not the real SDK.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder
{
	private final HashMap<String, String> m_mapParams = new HashMap<String, String>();

	private MapBuilder(String _strHitType)
	{
		set("&t", _strHitType);
	}

	/**
	 * Zeitmessung: Kategorie, Dauer in ms, Name, Label
	 */
	public static MapBuilder createTiming(String _strCategory, Long _lIntervalInMillis, String _strName, String _strLabel)
	{
		return new MapBuilder("timing")
			.set("&utc", _strCategory)
			.set("&utt", _lIntervalInMillis != null ? String.valueOf(_lIntervalInMillis) : null)
			.set("&utv", _strName)
			.set("&utl", _strLabel);
	}

	/**
	 * Bildschirmaufruf; der Bildschirmname (&cd) kommt vom Tracker (Tracker.set)
	 */
	public static MapBuilder createAppView()
	{
		return new MapBuilder("appview");
	}

	public static MapBuilder createSocial(String _strNetwork, String _strAction, String _strTarget)
	{
		return new MapBuilder("social")
			.set("&sn", _strNetwork)
			.set("&sa", _strAction)
			.set("&st", _strTarget);
	}

	public static MapBuilder createException(String _strDescription, Boolean _bFatal)
	{
		return new MapBuilder("exception")
			.set("&exd", _strDescription)
			.set("&exf", _bFatal != null ? (_bFatal ? "1" : "0") : null);
	}

	public static MapBuilder createEvent(String _strCategory, String _strAction, String _strLabel, Long _lValue)
	{
		return new MapBuilder("event")
			.set("&ec", _strCategory)
			.set("&ea", _strAction)
			.set("&el", _strLabel)
			.set("&ev", _lValue != null ? String.valueOf(_lValue) : null);
	}

	/**
	 * Setzt einen Parameter; null entfernt ihn
	 */
	public MapBuilder set(String _strKey, String _strValue)
	{
		if (_strValue != null)
		{
			m_mapParams.put(_strKey, _strValue);
		}
		else
		{
			m_mapParams.remove(_strKey);
		}
		return this;
	}

	public Map<String, String> build()
	{
		return new HashMap<String, String>(m_mapParams);
	}
}
