package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if an ProCard was found.
 * 
 *
 */
public class OnProCardEvent
{
	/**
	 * Stays null when the no-argument constructor is used, so getRFID can return null.
	 */
	private String m_rfid = null;
	
	/**
     * Constructor of the OnProCardEvent.
     */
	public OnProCardEvent()
	{
		
	}
	
	/**
     * Constructor of the OnProCardEvent.
     * 
     * @param _rfid Return the RFID field of the ProCard.
     */
	public OnProCardEvent(String _rfid)
	{
		m_rfid = _rfid;
	}

	/**
	 * 
	 * @return Return the RFID field of the ProCard
	 */
	public String getRFID() {
		return m_rfid;
	}
	
}
