package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if an address was found.
 *
 */
public class OnAddressFoundEvent
{
	private String m_address = null;
	
	/**
	 * Constructor of the OnAddressFoundEvent.
	 * 
	 * @param _address The address that was found.
	 */
	public OnAddressFoundEvent(String _address)
	{
		// The address is stored as given, with no check, so a null passes straight through to
		// getAddress.
		m_address = _address;
	}

	/**
	 * 
	 * @return The address was found.
	 */
	public String getAddress() {
		return m_address;
	}
	
}
