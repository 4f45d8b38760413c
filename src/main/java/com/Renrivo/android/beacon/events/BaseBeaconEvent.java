/*
 * Carries the beacon that a bus event refers to; the range events extend it.
 */
package com.Renrivo.android.beacon.events;

import com.Renrivo.android.beacon.models.SlitteBeacon;

public class BaseBeaconEvent
{
	private SlitteBeacon m_beacon;
	
	public BaseBeaconEvent(SlitteBeacon _beacon)
	{
		m_beacon = _beacon;
	}

	public SlitteBeacon getBeacon()
	{
		return m_beacon;
	}
}
