/*
 * Posted the first time a matching beacon MAC is seen while scanning.
 */
package com.Renrivo.android.beacon.events;

import com.Renrivo.android.beacon.models.SlitteBeacon;

public class OnBeaconInRangeEvent extends BaseBeaconEvent
{
	public OnBeaconInRangeEvent(SlitteBeacon _beacon)
	{
		super(_beacon);
	}
}
