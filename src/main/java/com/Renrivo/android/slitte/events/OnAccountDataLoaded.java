package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if the account data was loaded or removed.
 *
 */
public class OnAccountDataLoaded
{
	/**
	 * Constructor of the OnAccountDataLoaded.
	 */
	public OnAccountDataLoaded()
	{
		
	}
}
