package com.Renrivo.android.slitte.events;

/**
 * This event will show a toast if it gets triggered
 * 
 */
public class OnShowToastEvent
{
	/**
	 * Public and not final, so any receiver can read or overwrite the message.
	 */
	public String Messages;
	/**
	 * 
	 * @param _message
	 *            will be shown in a toast
	 */
	public OnShowToastEvent(String _message)
	{
		Messages = _message;
		
	}
}
