package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if the order was completed.
 * 
 *
 */
public class OnSendOrderCompleteEvent {

	/** Constructor of the OnSendOrderCompleteEvent */
	public OnSendOrderCompleteEvent()
	{
		
	}
}
