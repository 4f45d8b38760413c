package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if the order item for showing.
 * 
 *
 */
public class OnShowOrderItemEvent extends OnShowCheckinItem
{
    /**
     * Constructor of the OnShowOrderItemEvent.
     * 
     * @param _bShow boolean for show the new order.
     */
	public OnShowOrderItemEvent(boolean _bShow)
	{
		// Reuses the check-in event's show flag; isShow is inherited unchanged.
		super(_bShow);
	}

}
