package com.Renrivo.android.sdk.events;

/**
 * This event will be triggered if the permission request is done.
 *
 */
public class OnPermissionRequestDone
{
	/**
	 * Fixed at construction; false means the permissions were not granted.
	 */
	private final boolean m_bSuccess;
	
	/**
	 * Constructor of the OnPermissionRequestDone.
	 * 
	 * @param _bSuccess true if the permissions were granted.
	 */
	public OnPermissionRequestDone(boolean _bSuccess)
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
