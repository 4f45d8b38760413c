/*
 * Writes log lines through android.util.Log, always under the fixed tag "Slitte". Each line is
 * prefixed with the caller's simple class and method name, taken from the current stack trace.
 * Every public method funnels into log with a priority, and enter marks method entry at VERBOSE.
 */
package com.Renrivo.android.helpers;

import android.util.Log;

/**
 * Schreibt Log-Ausgaben über android.util.Log; als Tag dient die aufrufende Klasse, die Methode steht vor der Meldung
 */
public class Logger
{
	private static final String TAG = "Slitte";

	public static void enter()
	{
		log(Log.VERBOSE, "enter");
	}

	public static void enter(String _strMessage)
	{
		log(Log.VERBOSE, "enter: " + _strMessage);
	}

	public static void e(String _strMessage)
	{
		log(Log.ERROR, _strMessage);
	}

	public static void e(String _strMessage, Throwable _throwable)
	{
		log(Log.ERROR, _strMessage + Log.getStackTraceString(_throwable));
	}

	public static void w(String _strMessage)
	{
		log(Log.WARN, _strMessage);
	}

	public static void i(String _strMessage)
	{
		log(Log.INFO, _strMessage);
	}

	public static void d(String _strMessage)
	{
		log(Log.DEBUG, _strMessage);
	}

	/**
	 * Schreibt den aktuellen Speicherverbrauch ins Log
	 */
	public static void logHeap()
	{
		Runtime runtime = Runtime.getRuntime();
		log(Log.DEBUG, "Heap: " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB of " + runtime.maxMemory() / 1024 + " KB");
	}

	private static void log(int _iPriority, String _strMessage)
	{
		// [0] getStackTrace, [1] log, [2] Logger-Methode, [3] Aufrufer
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		String strCaller = "";

		// Frame 3 is the caller only when log is reached through exactly one public Logger method.
		// With a shorter trace the prefix stays empty. Example: com.x.Device.isRooted gives
		// "Device.isRooted: ".
		if (trace.length > 3)
		{
			String strClass = trace[3].getClassName();
			strCaller = strClass.substring(strClass.lastIndexOf('.') + 1) + "." + trace[3].getMethodName() + ": ";
		}

		Log.println(_iPriority, TAG, strCaller + _strMessage);
	}
}
