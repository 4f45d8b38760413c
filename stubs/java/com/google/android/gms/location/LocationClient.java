/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationClient: a device-location stand-in
 * on android.location.LocationManager (GPS and network providers), not the real Play services. connect() reports
 * onConnected to the callbacks on the main looper; location updates are LocationManager updates, so on a device the
 * providers and under Robolectric the shadow LocationManager (simulateLocation, setLastKnownLocation) drive it.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationClient implements GooglePlayServicesClient
{
	private final ConnectionCallbacks m_connectionCallbacks;
	private final OnConnectionFailedListener m_connectionFailedListener;
	private final LocationManager m_locationManager;
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final HashMap<LocationListener, ProviderListener> m_mapListeners = new HashMap<LocationListener, ProviderListener>();
	private boolean m_bConnecting = false;
	private boolean m_bConnected = false;

	public LocationClient(Context _context, ConnectionCallbacks _connectionCallbacks, OnConnectionFailedListener _connectionFailedListener)
	{
		m_connectionCallbacks = _connectionCallbacks;
		m_connectionFailedListener = _connectionFailedListener;
		m_locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Verbindet mit dem LocationManager des Geräts; das Ergebnis kommt über den Main-Looper (onConnected oder onConnectionFailed)
	 */
	@Override
	public synchronized void connect()
	{
		if (m_bConnected || m_bConnecting)
		{
			return;
		}
		m_bConnecting = true;

		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (LocationClient.this)
				{
					// disconnect() vor dem Verbinden
					if (!m_bConnecting)
					{
						return;
					}
					m_bConnecting = false;
					m_bConnected = m_locationManager != null;
				}

				if (m_locationManager != null)
				{
					// onDisconnected is never called in this stub; Play services calls it when the
					// connection drops.
					m_connectionCallbacks.onConnected(null);
				}
				else
				{
					m_connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
				}
			}
		});
	}

	/**
	 * Trennt und beendet alle angeforderten Location-Updates
	 */
	@Override
	public synchronized void disconnect()
	{
		for (ProviderListener providerListener : m_mapListeners.values())
		{
			m_locationManager.removeUpdates(providerListener);
		}
		m_mapListeners.clear();
		m_bConnecting = false;
		m_bConnected = false;
	}

	@Override
	public synchronized boolean isConnected()
	{
		return m_bConnected;
	}

	/**
	 * Fordert Updates beim GPS- (nur PRIORITY_HIGH_ACCURACY) und Netz-Provider an; sie kommen auf dem Main-Looper.
	 * Eine frühere Anforderung desselben Listeners wird ersetzt.
	 */
	public synchronized void requestLocationUpdates(LocationRequest _request, LocationListener _listener)
	{
		if (!m_bConnected)
		{
			throw new IllegalStateException("LocationClient not connected: call connect() and wait for onConnected()");
		}

		ProviderListener oldListener = m_mapListeners.remove(_listener);
		if (oldListener != null)
		{
			m_locationManager.removeUpdates(oldListener);
		}

		ProviderListener providerListener = new ProviderListener(_listener, _request.getFastestInterval());
		m_mapListeners.put(_listener, providerListener);

		for (String strProvider : getProviders(_request.getPriority()))
		{
			m_locationManager.requestLocationUpdates(strProvider, _request.getInterval(), 0, providerListener, Looper.getMainLooper());
		}
	}

	public synchronized void removeLocationUpdates(LocationListener _listener)
	{
		ProviderListener providerListener = m_mapListeners.remove(_listener);

		if (providerListener != null)
		{
			m_locationManager.removeUpdates(providerListener);
		}
	}

	/**
	 * Der neueste letzte bekannte Standort von GPS- und Netz-Provider, null wenn keiner einen hat
	 */
	public Location getLastLocation()
	{
		if (m_locationManager == null)
		{
			return null;
		}

		Location lastLocation = null;
		for (String strProvider : getProviders(LocationRequest.PRIORITY_HIGH_ACCURACY))
		{
			Location location = m_locationManager.getLastKnownLocation(strProvider);

			if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime()))
			{
				lastLocation = location;
			}
		}
		return lastLocation;
	}

	/**
	 * Die Provider des Geräts für die Priorität: GPS nur bei hoher Genauigkeit, das Netz immer
	 */
	private List<String> getProviders(int _iPriority)
	{
		List<String> alAllProviders = m_locationManager.getAllProviders();
		List<String> alProviders = new ArrayList<String>();

		// Every priority but PRIORITY_HIGH_ACCURACY gets the network provider, PRIORITY_NO_POWER
		// too, which in Play services requests no fixes of its own.
		if (_iPriority == LocationRequest.PRIORITY_HIGH_ACCURACY && alAllProviders.contains(LocationManager.GPS_PROVIDER))
		{
			alProviders.add(LocationManager.GPS_PROVIDER);
		}
		if (alAllProviders.contains(LocationManager.NETWORK_PROVIDER))
		{
			alProviders.add(LocationManager.NETWORK_PROVIDER);
		}
		return alProviders;
	}

	/**
	 * Reicht die Fixes der Provider an den Listener weiter, höchstens einen je schnellstem Intervall
	 */
	private static class ProviderListener implements android.location.LocationListener
	{
		private final LocationListener m_listener;
		private final long m_lFastestInterval;
		private long m_lLastDelivered = -1;

		ProviderListener(LocationListener _listener, long _lFastestInterval)
		{
			m_listener = _listener;
			m_lFastestInterval = _lFastestInterval;
		}

		@Override
		public void onLocationChanged(Location _location)
		{
			long lNow = SystemClock.elapsedRealtime();

			if (m_lLastDelivered >= 0 && lNow - m_lLastDelivered < m_lFastestInterval)
			{
				return;
			}
			m_lLastDelivered = lNow;
			m_listener.onLocationChanged(_location);
		}
	}
}
