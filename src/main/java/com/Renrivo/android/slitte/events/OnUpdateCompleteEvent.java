package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.Globals;

/**
 * This event will be triggered if the download of the slitte data is done.
 *
 */
public class OnUpdateCompleteEvent
{
	/**
	 * Both fields are final, so each event reports exactly one data type and one outcome that
	 * cannot change after it has been posted.
	 */
	private final Globals.eDataTypes m_eDataType;
	
	private final boolean m_bSuccess;
	
	/**
	 * Constructor of the OnUpdateCompleteEvent.
	 * 
	 * @param _eDataType Type of the loaded data.
	 * @param _bSuccess true if the download was successful.
	 */
	public OnUpdateCompleteEvent(Globals.eDataTypes _eDataType, boolean _bSuccess)
	{
		m_eDataType = _eDataType;
		m_bSuccess = _bSuccess;
	}
	
	/**
	 * 
	 * @return Type of the loaded data.
	 */
	public Globals.eDataTypes getDataType()
	{
		return m_eDataType;
	}
	
	/**
	 * 
	 * @return true if the download was successful.
	 */
	public boolean isSuccess()
	{
		return m_bSuccess;
	}
}
