/*
 * Pairs a status text with a boolean; the constructor's second argument b is what getStatusNONOK
 * returns.
 */
package com.Renrivo.android.slitte.events;

public class OnMinOrderAmountEvent
{
	private String m_strStatusText;
	private boolean m_bStatusNONOK;
	
	public OnMinOrderAmountEvent(String statusText, boolean b)
	{
		m_strStatusText = statusText;
		m_bStatusNONOK = b;
	}
	
	public String getStatusText() {
		return m_strStatusText;
	}
	
	public boolean getStatusNONOK()
	{
		return m_bStatusNONOK;
	}

}
