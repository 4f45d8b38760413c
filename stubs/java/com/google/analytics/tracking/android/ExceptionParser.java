/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android) ExceptionParser: turns a caught exception
 * into the description of an exception hit; part of the analytics stand-in that only logs, not the real SDK.
 */
package com.google.analytics.tracking.android;

public interface ExceptionParser
{
	String getDescription(String _strThreadName, Throwable _throwable);
}
