package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if an address was selected.
 * 
 *
 */
public class OnAdressSelectedEvent
{
	/**
	 * Constructor of the OnAddressSelectedEvent.
	 */
	public OnAdressSelectedEvent()
	{
		
	}
}
