package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if the login is done.
 *
 */
public class OnLoggedInEvent
{
	/**
	 * A single flag: a failed login carries no reason, so receivers can only branch on it.
	 */
	private final boolean m_bSuccess;
	
	/**
	 * Constructor of the OnLoggedInEvent.
	 * 
	 * @param _bSuccess true if the login was successful.
	 */
	public OnLoggedInEvent(boolean _bSuccess)
	{
		m_bSuccess = _bSuccess;
	}
	
	/**
	 * 
	 * @return true if the login was successful.
	 */
	public boolean isSuccess()
	{
		return m_bSuccess;
	}
}
