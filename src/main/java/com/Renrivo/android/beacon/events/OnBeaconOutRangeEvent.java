/*
 * Posted when a tracked beacon stops being seen or when the scan stops.
 */
package com.Renrivo.android.beacon.events;

import com.Renrivo.android.beacon.models.SlitteBeacon;

public class OnBeaconOutRangeEvent extends BaseBeaconEvent
{
	public OnBeaconOutRangeEvent(SlitteBeacon _beacon)
	{
		super(_beacon);
	}
}
