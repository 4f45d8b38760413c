package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Album;

/**
 * This event will be triggered if an image of an album was downloaded.
 * 
 */
public class OnAlbumImageDownloadEvent {
	
	/**
	 * All three fields are final, so an event's image type, album and result never change after
	 * construction.
	 */
	final FileManager.eImageTypes m_eImageType;
	
	final Album m_Album;
	
	final boolean m_bSuccess;
	
	/**
	 * Constructor of the OnAlbumImageDownloadEvent.
	 * 
	 * @param albumimage This is the type of the image.
	 * @param _Album This is the album of the category.
	 * @param _bSuccess Returns, if the download was successful.
	 */
	public OnAlbumImageDownloadEvent(FileManager.eImageTypes albumimage, Album _Album, boolean _bSuccess)
	{
		m_eImageType = albumimage;
		m_Album = _Album;
		// The success flag travels with the type and album so a receiver can tell a failed
		// download of that image from a finished one.
		m_bSuccess = _bSuccess;
	}

	
	/**
	 * 
	 * @return It returns the typ of the image.
	 */
	public FileManager.eImageTypes getImageType()
	{
		return m_eImageType;
	}
	
	/**
	 * 
	 * @return Returns the Album of the category.
	 */
	public Album getAlbum()
	{
		return m_Album;
	}
	
	/**
	 * 
	 * @return Returns if the download was sucessfull.
	 */
	public boolean isSuccess()
	{
		return m_bSuccess;
	}
	
}
