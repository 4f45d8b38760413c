/*
 * Holds a person's card type and balance figures, built either from explicit values or from a JSON
 * object. Only the JSON constructor records a load time, so callers can ask whether the data is
 * more than five minutes old and call resetTimeStamp to force a reload.
 */
package com.Renrivo.android.slitte.data.model;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonData
{
	private String m_strRfid = null;
	private String m_strPersonId = null;
	private String m_strCardType = null;
	private int m_iAccountBalance = 0;
	private int m_iAmountAvailable = 0;
	private int m_iDispo = 0;
	/**
	 * Milliseconds at the last JSON load. It stays 0 for the value constructor, so such objects
	 * always count as stale: now minus 0 is far above 300000.
	 */
	private long m_lastLoadTimeStamp = 0;

	public PersonData(String _personID, String _strCardType, int _accountBalance, int _amountAvailable, int _dispo)
	{
		super();
		
		m_strPersonId = _personID;
		m_strCardType = _strCardType;
		m_iAccountBalance = _accountBalance;
		m_iAmountAvailable = _amountAvailable;
		m_iDispo = _dispo;
	}
	
	public PersonData(JSONObject _jsonPersonData)
	{
		super();
		
		try 
		{
			// String keys are read only when present and not JSON null, so missing keys leave the
			// field null.
			if(_jsonPersonData.has("RFID") && !_jsonPersonData.isNull("RFID"))
    		{
    			m_strRfid = _jsonPersonData.getString("RFID");
    		}
			
			if(_jsonPersonData.has("PersonID") && !_jsonPersonData.isNull("PersonID"))
    		{
    			m_strPersonId = _jsonPersonData.getString("PersonID");
    		}
			
			if(_jsonPersonData.has("CardType") && !_jsonPersonData.isNull("CardType"))
    		{
    			m_strCardType = _jsonPersonData.getString("CardType");
    		}
			
			// Numeric keys are checked only with has. A JSON null or non-numeric value makes
			// getInt throw, so parsing stops at that key, later fields keep their defaults, and
			// the timestamp stays 0.
			if(_jsonPersonData.has("AccountBalance"))
    		{
    			m_iAccountBalance = _jsonPersonData.getInt("AccountBalance");
    		}
			
			if(_jsonPersonData.has("AmountAvailable"))
    		{
    			m_iAmountAvailable = _jsonPersonData.getInt("AmountAvailable");
    		}
			
			if(_jsonPersonData.has("Dispo"))
    		{
    			m_iDispo = _jsonPersonData.getInt("Dispo");
    		}
			
			m_lastLoadTimeStamp = Calendar.getInstance().getTimeInMillis();
			
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	public String getRfid()
	{
		return m_strRfid;
	}
	
	public String getPersonId()
	{
		return m_strPersonId;
	}
	
	public String getCardType()
	{
		return m_strCardType;
	}
	
	public int getAccountBalance()
	{
		return m_iAccountBalance;
	}
	
	public int getAmountAvailable()
	{
		return m_iAmountAvailable;
	}
	
	/**
	 * @return true if the data was loaded more than five minutes ago
	 */
	public boolean isTimeStampDeprecated()
	{
		// 300000 ms is five minutes. Data loaded at t=1000000 is stale from t=1300001 onward.
		return (Calendar.getInstance().getTimeInMillis() - m_lastLoadTimeStamp) > 300000L;
	}
	
	public void resetTimeStamp()
	{
		// With 0 stored, the next isTimeStampDeprecated call returns true, whatever the current
		// time.
		m_lastLoadTimeStamp = 0;
	}
}
