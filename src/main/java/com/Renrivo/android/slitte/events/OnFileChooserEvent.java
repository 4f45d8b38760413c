package com.Renrivo.android.slitte.events;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * This event will be triggered if the web page opens the file chooser.
 *
 */
public class OnFileChooserEvent
{
	/**
	 * The event only carries this callback and does not call it. The receiver answers the page
	 * through this same object.
	 */
	private final ValueCallback<Uri> m_uploadMessage;
	
	/**
	 * Passed along with the callback, so the receiver can find the camera picture at this Uri.
	 */
	private final Uri m_imageUri;
	
	/**
	 * Constructor of the OnFileChooserEvent.
	 * 
	 * @param _uploadMessage Callback of the web page which gets the chosen file.
	 * @param _imageUri Uri where the camera saves the picture.
	 */
	public OnFileChooserEvent(ValueCallback<Uri> _uploadMessage, Uri _imageUri)
	{
		m_uploadMessage = _uploadMessage;
		m_imageUri = _imageUri;
	}
	
	/**
	 * 
	 * @return Callback of the web page which gets the chosen file.
	 */
	public ValueCallback<Uri> getUploadMessage()
	{
		return m_uploadMessage;
	}
	
	/**
	 * 
	 * @return Uri where the camera saves the picture.
	 */
	public Uri getImageUri()
	{
		return m_imageUri;
	}
}
