/*
 * Carries a place ID, an int visibility value and an enable flag, all set in one constructor after
 * logging entry.
 */
package com.Renrivo.android.slitte.events;

import com.Renrivo.android.helpers.Logger;

public class OnTKWYChangeVisibilityEvent {
	
	private int m_nPlaceID = 0;
	
	private int m_nVisible = 0;
	
	private boolean m_bEnable = false;
	
	public OnTKWYChangeVisibilityEvent(int iPlaceId, int iVisible, boolean bEnable)
	{
		Logger.enter();
		m_nPlaceID = iPlaceId;
		m_nVisible = iVisible;
		m_bEnable = bEnable;
	}
	
	public int getPlaceID() {
		return m_nPlaceID;
	}
	
	/**
	 * Autoboxes the primitive field into a Boolean, so the result is never null.
	 */
	public Boolean getEnable() {
		return m_bEnable;
	}
	
	public int getVisibile() {
		return m_nVisible;
	}
}
