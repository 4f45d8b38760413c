package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered to stop the running data transfer.
 *
 */
public class OnStopDataTransferEvent
{
	/**
	 * Constructor of the OnStopDataTransferEvent.
	 */
	public OnStopDataTransferEvent()
	{
		
	}
}
