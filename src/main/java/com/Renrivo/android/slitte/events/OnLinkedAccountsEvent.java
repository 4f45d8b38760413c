/*
 * Carries a single final linked flag fixed at construction and read back through isLinked.
 */
package com.Renrivo.android.slitte.events;

public class OnLinkedAccountsEvent 
{
	private final boolean m_bIsLinked;
	
	
	public OnLinkedAccountsEvent(boolean _bIsLinked)
	{
		m_bIsLinked = _bIsLinked;
	}
	
	public boolean isLinked()
	{
		return m_bIsLinked;
	}
	
}
