/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationListener: receives the fixes of the
 * device-location stand-in's LocationClient, not the real Play services.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener
{
	void onLocationChanged(Location _location);
}
