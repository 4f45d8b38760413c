package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if the play/pause button of the stream is shown or hidden.
 *
 */
public class OnShowPlayPauseButton
{
	/**
	 * Fixed at construction; true means the button is shown and false means it is hidden.
	 */
	private final boolean m_bShow;
	
	/**
	 * Constructor of the OnShowPlayPauseButton.
	 * 
	 * @param _bShow true if the button is shown.
	 */
	public OnShowPlayPauseButton(boolean _bShow)
	{
		m_bShow = _bShow;
	}
	
	/**
	 * 
	 * @return true if the button is shown.
	 */
	public boolean isShow()
	{
		return m_bShow;
	}
}
