package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if an check in was successful.
 * 
 *
 */
public class OnShowCheckinItem
{
	/**
	 * Final and private; OnShowOrderItemEvent sets it through super and inherits isShow.
	 */
	private final boolean m_bShow;
	
	/**
     * Constructor of the OnShowCheckinItem.
     * 
     * @param _bShow Boolean for decide, if the object is shown.
     */
	public OnShowCheckinItem(boolean _bShow)
	{
		m_bShow = _bShow;
	}
	
	/**
	 * 
	 * @return Boolean for show the Check in.
	 */
	public boolean isShow() {
		return m_bShow;
	}
	
}
