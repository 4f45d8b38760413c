package com.Renrivo.android.slitte.events;

import com.Renrivo.android.helpers.Logger;

/**
 * This event will be triggered if the progressbar should stopped
 * 
 *
 */
public class OnStopProgressBarEvent
{
	/**
	 * The no-argument constructor keeps -2 and 0, so a place ID of -2 marks an event built without
	 * arguments, unless a caller passes -2 itself.
	 */
	private int m_nPlaceID = -2;
	
	private int m_nExtraCharge = 0;
	
	/**
     * Constructor of the OnStopProgressBarEvent.
     */
	public OnStopProgressBarEvent()
	{
		Logger.enter();
	}
	
	/**
     * Constructor of the OnStopProgressBarEvent.
     * 
     * @param nPlaceId Returns the placeID.
     * @param nExtraCharge Returns the extra charge
     */
	public OnStopProgressBarEvent(int nPlaceId, int nExtraCharge)
	{
		// This form does not call Logger.enter, unlike the no-argument one.
		m_nPlaceID = nPlaceId;
		m_nExtraCharge = nExtraCharge;
	}

	/**
	 * 
	 * @return Returns the PlaceID.
	 */
	public int getPlaceID() {
		return m_nPlaceID;
	}
	
	/**
	 * 
	 * @return Returns the extra charge.
	 */
	public int getExtraCharge() {
		return m_nExtraCharge;
	}
	
}
