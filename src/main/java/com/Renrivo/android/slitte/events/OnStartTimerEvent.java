package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if an onstarttimer event was sent.
 * 
 *
 */
public class OnStartTimerEvent {

	/**
	 * The 0 default is always replaced by the constructor's block time.
	 */
	int m_nBlockTime = 0;
	
	/**
	 * Constructor of the OnStartTimerEvent.
	 * 
	 * @param _nBlockTime This is the blocktime of the timer.
	 */
	public OnStartTimerEvent(int _nBlockTime)
	{
		m_nBlockTime = _nBlockTime;
	}
	
	public int getBlockTime() {
		return m_nBlockTime;
	}
	
}
