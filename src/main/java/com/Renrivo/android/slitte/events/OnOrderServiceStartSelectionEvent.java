package com.Renrivo.android.slitte.events;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Place;

import java.util.ArrayList;

/**
 * This event will be triggered if the start ordering service was selected.
 * 
 *
 */
public class OnOrderServiceStartSelectionEvent
{
	//ArrayList of the places
	private ArrayList<Place> m_alPlaces = null;

	/**
     * Constructor of the OnOrderServiceStartSelectionEvent.
     * 
     * @param _alPlaces The ArrayList of places to update.
     */
	public OnOrderServiceStartSelectionEvent(ArrayList<Place> _alPlaces)
	{
		Logger.enter();
		// The list is kept by reference, not copied; changes the sender makes later show through
		// getListPlaces, and null is stored as given.
		m_alPlaces = _alPlaces;
	}

	/**
	 * 
	 * @return The list of places passed with the OnOrderServiceStartSelectionEvent.
	 */
	public ArrayList<Place> getListPlaces()
	{
		return m_alPlaces;
	}
}
