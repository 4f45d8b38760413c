package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if an kiosk account was found.
 * 
 *
 */
public class OnCheckKioskModeAccount
{
	
	/** Constructor of the OnCheckKioskModeAccount. */
	public OnCheckKioskModeAccount()
	{
		
	}
	
}
