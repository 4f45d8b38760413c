package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if an event for a menu button came.
 * 
 */
public class OnHideInterComMenuBtnEvent
{
	/**
     * Constructor of the OnHideInterComMenuBtnEvent.
     */
	public OnHideInterComMenuBtnEvent()
	{
		
	}

}
