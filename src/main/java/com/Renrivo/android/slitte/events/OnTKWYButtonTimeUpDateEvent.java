package com.Renrivo.android.slitte.events;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Place;

/**
 * This event will only be triggered if a time button update for TKWY
 * happens.
 * 
 */
public class OnTKWYButtonTimeUpDateEvent
{
	/**
	 * The defaults of 0 and null are always replaced; the constructor stores each argument as
	 * given.
	 */
	private int m_nPlaceID = 0;

	private String m_strTimeText = null;

	private Place m_pPlace = null;

	private String m_strAdresse = null;

	/**
	 * Constructor of the OnTKWYButtonTimeUpDateEvent.
	 * 
	 * @param _nPlaceID
	 *            This is the placeID.
	 * @param _strTimeText
	 *            This is the time, which is shown on the infobox.
	 * @param _pPlace
	 *            This is the place
	 * @param _strAdresse
	 *            This is the address.
	 */
	public OnTKWYButtonTimeUpDateEvent(int _nPlaceID, String _strTimeText, Place _pPlace, String _strAdresse)
	{
		// Both a place ID and a Place object are passed, and nothing here checks that they refer
		// to the same place.
		Logger.enter();
		m_nPlaceID = _nPlaceID;
		m_strTimeText = _strTimeText;
		m_pPlace = _pPlace;
		m_strAdresse = _strAdresse;

	}

	/**
	 * 
	 * @return Returns the Place object.
	 */
	public Place getPlace()
	{
		return m_pPlace;
	}

	/**
	 * 
	 * @return Returns the address.
	 **/
	public String getAdress()
	{
		return m_strAdresse;
	}

	/**
	 * 
	 * @return The placeID is returned.
	 */
	public int getPlaceID()
	{
		return m_nPlaceID;
	}

	/**
	 * 
	 * @return Returns the time text.
	 */
	public String getTimeText()
	{
		return m_strTimeText;
	}
}
