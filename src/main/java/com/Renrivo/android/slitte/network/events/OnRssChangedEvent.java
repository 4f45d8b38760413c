package com.Renrivo.android.slitte.network.events;

import java.util.Collection;

public class OnRssChangedEvent
{
	// Namen der Tapps, deren RSS-Daten sich geaendert haben
	private final Collection<String> m_alTappNames;
	
	public OnRssChangedEvent(Collection<String> _alTappNames)
	{
		// Stored as given without a copy, so later changes by the sender show through.
		m_alTappNames = _alTappNames;
	}
	
	public Collection<String> getTappNames()
	{
		return m_alTappNames;
	}
}
