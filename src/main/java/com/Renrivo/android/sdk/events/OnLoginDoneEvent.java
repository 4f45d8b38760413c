package com.Renrivo.android.sdk.events;

import com.Renrivo.android.sdk.models.User;

/**
 * This event will be triggered if the login is done.
 *
 */
public class OnLoginDoneEvent
{
	/**
	 * Both fields are fixed at construction. Receivers should check this flag before using the
	 * user, which is null after a failed login.
	 */
	private final boolean m_bSuccess;
	
	private final User m_user;
	
	/**
	 * Constructor of the OnLoginDoneEvent.
	 * 
	 * @param _bSuccess true if the login was successful.
	 * @param _user The logged in user, null if the login failed.
	 */
	public OnLoginDoneEvent(boolean _bSuccess, User _user)
	{
		m_bSuccess = _bSuccess;
		m_user = _user;
	}
	
	/**
	 * 
	 * @return true if the login was successful.
	 */
	public boolean isSuccess()
	{
		return m_bSuccess;
	}
	
	/**
	 * 
	 * @return The logged in user, null if the login failed.
	 */
	public User getUser()
	{
		return m_user;
	}
}
