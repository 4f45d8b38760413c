package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if the check in was done.
 *
 */
public class OnCheckedInEvent
{
	/**
	 * Constructor of the OnCheckedInEvent.
	 */
	public OnCheckedInEvent()
	{
		
	}
}
