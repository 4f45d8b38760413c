package com.Renrivo.android.slitte.events;

public class OnSplashScreenProgressChangedEvent
{
	private final int m_iProgress;
	
	/**Constructor of the OnSplashScreenProgressChangedEvent.*/
	public OnSplashScreenProgressChangedEvent(int _iProgress)
	{
		// Stored unchanged; no range is enforced, so any int is accepted.
		m_iProgress = _iProgress;
	}
	
	/**
	 * 
	 * @return Return the progress.
	 */
	public int getProgress()
	{
		return m_iProgress;
	}
	
}
