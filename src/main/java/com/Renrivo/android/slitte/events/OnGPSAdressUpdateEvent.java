/*
 * Bundles four values for one address view update: a text for a text view, a text for a button,
 * whether that button is enabled, and an init-update flag.
 */
package com.Renrivo.android.slitte.events;

import com.Renrivo.android.helpers.Logger;

public class OnGPSAdressUpdateEvent 
{
	String m_strvOrderTKWYAddressForTextView = null;

	String m_strOrderTKWYAddressForButton = null;

	boolean m_bOrderTKWYAddressButtonEnable = false;
	
	boolean m_bOrderTKWYInitViewUpdate = false;
	
	
	/**
	 * Stores the arguments in order without copying or null checks, so null strings pass straight
	 * through to the getters.
	 */
	public OnGPSAdressUpdateEvent(String _strvOrderTKWYAddressForTextView, String _strOrderTKWYAddressForButton, boolean _bOrderTKWYAddressButtonEnable, boolean _bOrderTKWYInitViewUpdate)
	{
		Logger.enter();
		m_strvOrderTKWYAddressForTextView = _strvOrderTKWYAddressForTextView;
		m_strOrderTKWYAddressForButton = _strOrderTKWYAddressForButton;
		m_bOrderTKWYAddressButtonEnable = _bOrderTKWYAddressButtonEnable;
		m_bOrderTKWYInitViewUpdate = _bOrderTKWYInitViewUpdate;
	}
	
	public String getOrderTKWYAddressForTextView()
	{
		return m_strvOrderTKWYAddressForTextView;
	}
	
	public String getOrderTKWYAddressForButton()
	{
		return m_strOrderTKWYAddressForButton;
	}
	
	public boolean isOrderTKWYAddressButtonEnable()
	{
		return m_bOrderTKWYAddressButtonEnable;
	}
	
	/**
	 * Returns the fourth constructor argument; despite the get prefix it is a boolean flag, not a
	 * value to fetch.
	 */
	public boolean getUpdateInit()
	{
		return m_bOrderTKWYInitViewUpdate;
	}
}
