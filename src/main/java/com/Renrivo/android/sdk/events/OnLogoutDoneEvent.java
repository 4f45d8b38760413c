package com.Renrivo.android.sdk.events;

/**
 * This event will be triggered if the logout is done.
 *
 */
public class OnLogoutDoneEvent
{
	/**
	 * Constructor of the OnLogoutDoneEvent.
	 */
	public OnLogoutDoneEvent()
	{
		
	}
}
