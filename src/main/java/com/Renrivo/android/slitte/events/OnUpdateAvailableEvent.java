package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if an update is available
 * 
 *
 */
public class OnUpdateAvailableEvent
{
    /**
     * Constructor of the OnUpdateAvailableEvent.
     */
	public OnUpdateAvailableEvent()
	{
		
	}
}
