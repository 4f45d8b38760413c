package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if an comment was successful downloaded.
 * 
 *
 */
public class OnCommentUpdateEvent
{
	/**
     * Constructor of the OnCommentUpdateEvent.
     */
	public OnCommentUpdateEvent()
	{
		
	}
}
