/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android) Fields: the parameter names of hits;
 * part of the analytics stand-in that only logs, not the real SDK.
 */
package com.google.analytics.tracking.android;

public class Fields
{
	/**
	 * Parametername der benutzerdefinierten Dimension _iIndex (Measurement Protocol: &cd1, &cd2, ...)
	 */
	public static String customDimension(int _iIndex)
	{
		return "&cd" + _iIndex;
	}
}
