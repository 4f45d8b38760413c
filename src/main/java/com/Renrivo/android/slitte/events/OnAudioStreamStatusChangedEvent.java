package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if the audio stream was started or stopped.
 *
 */
public class OnAudioStreamStatusChangedEvent
{
	/**
	 * Final, so the state of a posted event cannot change while several receivers read it.
	 */
	private final boolean m_bIsPlaying;
	
	/**
	 * Constructor of the OnAudioStreamStatusChangedEvent.
	 * 
	 * @param _bIsPlaying true if the stream is playing.
	 */
	public OnAudioStreamStatusChangedEvent(boolean _bIsPlaying)
	{
		m_bIsPlaying = _bIsPlaying;
	}
	
	/**
	 * 
	 * @return true if the stream is playing.
	 */
	public boolean isPlaying()
	{
		return m_bIsPlaying;
	}
}
