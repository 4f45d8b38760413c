package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if the url is in progress.
 */
public class OnURLProgressChanged
{
	private int m_progress = 0;
	
	/**
	 * Constructor of an OnURLProgressChanged.
	 * 
	 * @param _progress
	 *            Document progress is passed.
	 */
	public OnURLProgressChanged(int _progress)
	{
		// Stored as given; the value is not clamped or range-checked here.
		m_progress = _progress;
	}
	
	public int getProgress()
	{
		return m_progress;
	}
	
}
