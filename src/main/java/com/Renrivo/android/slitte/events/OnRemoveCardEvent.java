package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if the last Card fails.
 * 
 *
 */
public class OnRemoveCardEvent
{
	/**
     * Constructor of the OnRemoveCardEvent.
     */
	public OnRemoveCardEvent()
	{
		
	}
    
}
