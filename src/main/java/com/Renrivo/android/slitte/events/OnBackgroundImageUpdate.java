package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if an background image exists.
 * 
 *
 */
public class OnBackgroundImageUpdate
{
	
	/**Constructor of the OnBackgroundImageUpdate*/
	public OnBackgroundImageUpdate()
	{
		
	}
	
}
