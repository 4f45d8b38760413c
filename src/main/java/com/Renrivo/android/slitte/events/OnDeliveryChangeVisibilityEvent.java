/*
 * Carries a delivery service type and a visibility value as two plain ints, set once after logging
 * entry.
 */
package com.Renrivo.android.slitte.events;

import com.Renrivo.android.helpers.Logger;

public class OnDeliveryChangeVisibilityEvent
{
	int m_iDeliverserviceType = 0;
	
	int m_iVisiblity = 0;
	
	public OnDeliveryChangeVisibilityEvent(int iDeliverserviceType, int iVisiblity)
	{
		Logger.enter();
		m_iDeliverserviceType = iDeliverserviceType;
		// Stored exactly as passed with no range check, so any int reaches getVisibility.
		m_iVisiblity = iVisiblity;
	}
	
	public int getDeliverserviceType() {
		return m_iDeliverserviceType;
	}
	
	public int getVisibility() {
		return m_iVisiblity;
	}
}
