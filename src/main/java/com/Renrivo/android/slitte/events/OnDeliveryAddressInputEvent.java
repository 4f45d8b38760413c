package com.Renrivo.android.slitte.events;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Place;

/**
 * Event which is called when a delivery address has been saved.
 *
 */
public class OnDeliveryAddressInputEvent
{
	private Place m_Place;

	/**
	 * Constructor of the OnDleiveryAddressInputEvent
	 * @param place The place of the delivery
	 */
	
	public OnDeliveryAddressInputEvent(Place place)
	{
		Logger.enter();
		// The place is kept by reference with no null check, so sender and receivers share the
		// same Place object.
		m_Place = place;
	}
	
	/**
	 * 
	 * @return Returns the Place object.
	 */
	public Place getPlace() {
		return m_Place;
	}
}
