/*
 * Carries one active flag, set once in the constructor and read through getActive.
 */
package com.Renrivo.android.slitte.events;

public class OnProgressBarActiveEvent 
{
	private boolean m_active = false;
	
	public OnProgressBarActiveEvent(boolean _active)
	{
		m_active = _active;
	}
	
	public boolean getActive()
	{
		return m_active;
	}

}
