package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if the web page switches the NFC reading on or off.
 *
 */
public class OnNFCEvent
{
	/**
	 * True switches reading on and false switches it off. The event holds no other state.
	 */
	private final boolean m_bEnabled;
	
	/**
	 * Constructor of the OnNFCEvent.
	 * 
	 * @param _bEnabled true if NFC reading is switched on.
	 */
	public OnNFCEvent(boolean _bEnabled)
	{
		m_bEnabled = _bEnabled;
	}
	
	/**
	 * 
	 * @return true if NFC reading is switched on.
	 */
	public boolean isEnabled()
	{
		return m_bEnabled;
	}
}
