package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if an imageEvent was shown.
 * 
 *
 */
public class OnShowImageEvent
{
	
	private final String m_strImageURL;
	
    /**
     * Constructor of the OnShowImageEvent.
     * 
     * @param _strImageURL The path of the image which should be shown is passt to the object.
     */
	public OnShowImageEvent(String _strImageURL)
	{
		// The URL string is stored as given, with no format or null check.
		m_strImageURL = _strImageURL;
	}

	/**
	 * 
	 * @return Returns the path of the image.
	 */
	public String getImageURL() {
		return m_strImageURL;
	}
	
}
