/*
 * Groups a place name, an int visibility value and the Place object itself, stored as passed after
 * logging entry.
 */
package com.Renrivo.android.slitte.events;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Place;

public class OnTKWYServiceSelectedEvent
{
	private String m_strPlaceName;
	
	private int m_iVisible;
	
	private Place m_pPlace;
	
	/**
	 * No null checks, so a null name or place comes back unchanged from the getters.
	 */
	public OnTKWYServiceSelectedEvent(String placeName, int visible, Place place)
	{
		Logger.enter();
		m_strPlaceName = placeName;
		m_iVisible = visible;
		m_pPlace = place;
	}
	
	
	public String getPlaceName() {
		return m_strPlaceName;
	}
	
	public int getVisibility() {
		return m_iVisible;
	}
	
	public Place getPlace() {
		return m_pPlace;
	}
}
