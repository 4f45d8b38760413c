/*
 * Carries a delivery-address validation result and a times-ready flag, both set in the
 * constructors after logging entry.
 */
package com.Renrivo.android.slitte.events;

import com.Renrivo.android.helpers.Logger;

public class OnDeliveryAddressValidationEvent
{
	private boolean m_bIsValidate = false;

	private boolean m_bIsTimesReady = false;

	/**
	 * Leaves m_bIsTimesReady at its default false, so isTimesReady reports false for events built
	 * this way.
	 */
	public OnDeliveryAddressValidationEvent(boolean bIsValidate)
	{
		Logger.enter();
		m_bIsValidate = bIsValidate;
	}

	public OnDeliveryAddressValidationEvent(boolean bIsValidate, boolean bIsTimesReady)
	{
		Logger.enter();
		m_bIsValidate = bIsValidate;
		m_bIsTimesReady = bIsTimesReady;
	}
	
	public boolean isTimesReady() {
		return m_bIsTimesReady;
	}
	
	public boolean isValidate() {
		return m_bIsValidate;
	}
}
