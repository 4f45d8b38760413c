/*
 * Mutable holder that pairs the boolean status and JSON result of a staff validation request with
 * the callback to notify; every member is a plain getter or setter with no checks.
 */
package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import org.json.JSONObject;

/**
 * Type which represents the result of a staff validation request
 *
 */
public class StaffValidation
{
	/**
	 * A boolean, false until setStatus is called.
	 */
	private boolean m_strStatus;
	private JSONObject m_result;
	private IValueCallback m_callback;
	
	public boolean getStatus()
	{
		return m_strStatus;
	}
	
	public void setStatus(boolean _strStatus)
	{
		m_strStatus = _strStatus;
	}
	
	public JSONObject getResult()
	{
		return m_result;
	}
	
	public void setResult(JSONObject _objResult)
	{
		m_result = _objResult;
	}
	
	public IValueCallback getCallback() 
	{
		return m_callback;
	}

	public void setCallback(IValueCallback _callback) 
	{
		this.m_callback = _callback;
	}
}
