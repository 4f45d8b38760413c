package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if the permission request is done.
 *
 */
public class OnRequestPermissionsChangedEvent
{
	/**
	 * One flag covers the whole request. Receivers cannot tell which individual permission was
	 * refused.
	 */
	private final boolean m_bSuccess;
	
	/**
	 * Constructor of the OnRequestPermissionsChangedEvent.
	 * 
	 * @param _bSuccess true if the permissions were granted.
	 */
	public OnRequestPermissionsChangedEvent(boolean _bSuccess)
	{
		m_bSuccess = _bSuccess;
	}
	
	/**
	 * 
	 * @return true if the permissions were granted.
	 */
	public boolean isSuccess()
	{
		return m_bSuccess;
	}
}
