/*
 * Pairs a card ID with a password, both set once in the constructor; the card dialog builds one
 * for its value callback.
 */
package com.Renrivo.android.slitte.data.model;

public class TobitCardAssign
{
	private String m_sCardID;
	private String m_sPassword;
		
	public TobitCardAssign(String _cardID, String _password)
	{
		m_sCardID = _cardID;
		m_sPassword = _password;
	}
	
	public String getCardID()
	{
		return m_sCardID;
	}
	
	public String getPassword()
	{
		return m_sPassword;
	}
}
