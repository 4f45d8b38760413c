/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesClient (connect/disconnect and
 * its callbacks), implemented by the device-location stand-in's LocationClient, not the real Play services.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient
{
	/** verbindet; das Ergebnis kommt später über ConnectionCallbacks.onConnected oder OnConnectionFailedListener */
	void connect();

	void disconnect();

	boolean isConnected();

	interface ConnectionCallbacks
	{
		void onConnected(Bundle _connectionHint);

		/** die Verbindung ist ohne disconnect() abgerissen */
		void onDisconnected();
	}

	interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult _result);
	}
}
