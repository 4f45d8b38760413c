package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if a picture was chosen for the web page.
 *
 */
public class OnChoosePictureEvent
{
	/**
	 * Set once and final. Receivers must check it for null before using it as a URL.
	 */
	private final String m_strURL;
	
	/**
	 * Constructor of the OnChoosePictureEvent.
	 * 
	 * @param _strURL URL of the chosen picture, null if nothing was chosen.
	 */
	public OnChoosePictureEvent(String _strURL)
	{
		m_strURL = _strURL;
	}
	
	/**
	 * 
	 * @return URL of the chosen picture, null if nothing was chosen.
	 */
	public String getURL()
	{
		return m_strURL;
	}
}
