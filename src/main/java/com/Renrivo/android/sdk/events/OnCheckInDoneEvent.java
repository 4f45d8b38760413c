package com.Renrivo.android.sdk.events;

/**
 * This event will be triggered if the check in is done.
 *
 */
public class OnCheckInDoneEvent
{
	/**
	 * Constructor of the OnCheckInDoneEvent.
	 */
	public OnCheckInDoneEvent()
	{
		
	}
}
