/*
 * Holds no data; its type alone carries the signal.
 */
package com.Renrivo.android.slitte.events;

public class OnOrderTimeSelectedEvent
{
	
	public OnOrderTimeSelectedEvent()
	{
		
	}
	
}
