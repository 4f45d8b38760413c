package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if the interCom can be shown.
 * 
 *
 */
public class OnShowInterComEvent
{
	
	/**
	 * Final, so each event fixes one show-or-hide decision at construction rather than toggling
	 * it.
	 */
	private final boolean m_bShowInterCom;
	
	/**
     * Constructor of the OnShowInterComEvent.
     * 
     * @param _bShowInterCom Boolean for decide, if the intercom should be shown.
     */
	public OnShowInterComEvent(boolean _bShowInterCom)
	{
		m_bShowInterCom = _bShowInterCom;
	}
	
	/**
	 * 
	 * @return Boolean for decied, if the intercom should be shown.
	 */
	public boolean isShowInterCom() {
		return m_bShowInterCom;
	}
	
}
