/*
 * Holds a status string and error text for a money transfer; the no-argument constructor leaves
 * both null until the setters run.
 */
package com.Renrivo.android.slitte.data.model;

public class TransferMoneyStatus
{
	private String m_strStatus; 
	private String m_strErrorInfo;
	
	public TransferMoneyStatus()
	{
		
	}
	
	public TransferMoneyStatus( String _strStatus, String _strErrorInfo )
	{
		m_strStatus = _strStatus;
		m_strErrorInfo = _strErrorInfo;
	}
	
	public String getStatus()
	{
		return m_strStatus;
	}
	
	public void setStatus( String _strStatus )
	{
		m_strStatus = _strStatus;
	}
	
	public String getErrorInfo()
	{
		return m_strErrorInfo;
	}
	
	public void setErrorInfo( String _strErrorInfo )
	{
		m_strErrorInfo = _strErrorInfo;
	}
}
