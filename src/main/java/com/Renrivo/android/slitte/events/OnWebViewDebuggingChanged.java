package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if the webview debugging setting was changed.
 *
 */
public class OnWebViewDebuggingChanged
{
	/**
	 * Constructor of the OnWebViewDebuggingChanged.
	 */
	public OnWebViewDebuggingChanged()
	{
		
	}
}
