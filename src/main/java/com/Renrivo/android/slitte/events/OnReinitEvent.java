package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if an settings event receive.
 * 
 *
 */
public class OnReinitEvent
{
	/**
     * Constructor of the OnReinitEvent.
     */
	public OnReinitEvent()
	{
		
	}
}
