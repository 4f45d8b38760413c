package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if a notification should be shown.
 *
 */
public class OnShowNotificationEvent
{
	/**
	 * Set once in the constructor and never changed; the message is passed on as given, null
	 * included.
	 */
	private final String m_strMessage;
	
	/**
	 * Constructor of the OnShowNotificationEvent.
	 * 
	 * @param _strMessage Message of the notification.
	 */
	public OnShowNotificationEvent(String _strMessage)
	{
		m_strMessage = _strMessage;
	}
	
	/**
	 * 
	 * @return Message of the notification.
	 */
	public String getMessage()
	{
		return m_strMessage;
	}
}
