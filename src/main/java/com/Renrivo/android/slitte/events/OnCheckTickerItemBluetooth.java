package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if the tickerItem for the bluetooth
 * will be checked.
 * 
 *
 */
public class OnCheckTickerItemBluetooth
{
	/**
     * Constructor of the OnCheckTickerItemBluetooth.
     */
	public OnCheckTickerItemBluetooth()
	{
		
	}    
}
