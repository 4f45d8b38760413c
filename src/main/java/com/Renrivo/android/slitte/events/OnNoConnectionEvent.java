/*
 * Carries one final Globals.eRequestCodes value set at construction and read back through getCode.
 */
package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.Globals;

public class OnNoConnectionEvent
{
	
	private final Globals.eRequestCodes m_eCode;
	
	public OnNoConnectionEvent(Globals.eRequestCodes _eCode)
	{
		m_eCode = _eCode;
	}
	
	public Globals.eRequestCodes getCode()
	{
		return m_eCode;
	}
	
}
