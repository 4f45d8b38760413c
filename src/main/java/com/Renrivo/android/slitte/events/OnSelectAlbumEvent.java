package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if an event for choosing an album was created.
 * 
 *
 */
public class OnSelectAlbumEvent
{
	
	/**
	 * Final; the album is identified by a plain string, not an Album object.
	 */
	private final String m_strSelectedAlbum;
	
	
	public OnSelectAlbumEvent(String _strSelectedAlbum)
	{
		m_strSelectedAlbum = _strSelectedAlbum;
	}
	
	/**
	 * 
	 * @return It returns the selected album of the category.
	 */
	public String getSelectedAlbum()
	{
		return m_strSelectedAlbum;
	}
	
}
