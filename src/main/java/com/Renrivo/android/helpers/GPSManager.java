/*
 * Gets a one-shot device position from the platform location service, turns it into a TKWYAddress
 * and passes that address to the order manager and the event bus; it can also switch a fast live
 * update stream on a Play services LocationClient on or off. updateUserLocation registers one
 * listener on every enabled non-passive provider and arms a 10-second timer. Each fix goes to
 * setUserLocation on a background task, which drops fixes with accuracy of 1000 or worse and
 * otherwise stops the timer and listener and resolves the address. If the timer fires first, it
 * falls back to the last known GPS fix and tears everything down. m_Location, m_bHasLocation,
 * m_LocationManager and the timer are written from the calling thread, background tasks and the
 * timer thread.
 */
package com.Renrivo.android.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.TKWYAddress;
import com.Renrivo.android.slitte.events.OnAdressSelectedEvent;
import com.Renrivo.android.slitte.events.OnGPSAdressUpdateEvent;
import com.Renrivo.android.slitte.events.OnStopProgressBarEvent;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class GPSManager
{
    /**
     * Created lazily and set back to null by stopUserLocationListener, so each call to
     * updateUserLocation or getLiveLocationData after a stop fetches the service again.
     */
    private LocationManager m_LocationManager = null;
    private Context m_Context = null;
    private Activity m_Activity;
    /**
     * Must be supplied through the two-argument constructor whenever SlitteApp.isTKWY() is true,
     * because setUserLocation calls it on that path.
     */
    private PayBitSystemConnector m_pbscSystemConnector = null;
    private LocationListener m_LocationListener = null;
    /**
     * Created anew by each updateUserLocation call; its task fires once, 10000 ms later, unless
     * setUserLocation or stopUserLocationListener stops it first.
     */
    private Timer m_10SecTimer = null;
    /**
     * Last fix handed to setUserLocation, even a rejected inaccurate one; the timer task reads it
     * to decide on the last-known fallback and then clears it.
     */
    private Location m_Location = null;
    /**
     * Starts true, so hasLocation() reports true before any lookup; it turns false only when
     * updateUserLocation finds no permission or no usable provider, and true again on any fix.
     */
    private boolean m_bHasLocation = true;
    private com.google.android.gms.location.LocationListener
        m_liveLocationListener = null;

    /**
     * Keeps the application context for permission checks and the activity for
     * tkwySetDeliveryAddress.
     */
    public GPSManager(Activity _activity)
    {
        super();
        m_Activity = _activity;
        m_Context = _activity.getApplicationContext();
    }

    public GPSManager(Activity _activity,
        PayBitSystemConnector _Connector)
    {
        super();
        m_Activity = _activity;
        m_Context = _activity.getApplicationContext();
        m_pbscSystemConnector = _Connector;
    }

    /**
     * A non-null _listener replaces the stored one and a null one keeps it, so calling with null
     * and _on false removes updates for the listener given earlier. With _on true it asks for
     * high-accuracy updates every 500 ms. _client must be non-null whenever a listener is stored.
     */
    public void getLiveLocationData(
        com.google.android.gms.location.LocationListener _listener, boolean _on,
            LocationClient _client)
    {
        if (_listener != null)
        {
            m_liveLocationListener = _listener;
        }
        if (m_LocationManager == null)
        {
            m_LocationManager =
                (LocationManager) SlitteApp.getAppContext().getSystemService(
                    Context.LOCATION_SERVICE);
        }
        if (m_liveLocationListener != null && _on)
        {
            LocationRequest liveUpdate = LocationRequest.create();
            liveUpdate.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            liveUpdate.setInterval(500);
            liveUpdate.setFastestInterval(500);
            _client.requestLocationUpdates(liveUpdate, m_liveLocationListener);
        }
        else if (m_liveLocationListener != null)
        {
            _client.removeLocationUpdates(m_liveLocationListener);
        }
    }

    /**
     * Returns false after posting an empty OnGPSAdressUpdateEvent and a stop-progress event when
     * permission is missing or no provider can be used; otherwise returns true as soon as
     * listening starts, before any fix arrives.
     */
    public boolean updateUserLocation()
    {
        Logger.enter();
        boolean bResult = false;

        if (m_LocationManager == null)
        {
            m_LocationManager =
                (LocationManager) SlitteApp.getAppContext().getSystemService(
                    Context.LOCATION_SERVICE);
        }
        // Only built when none exists; stopUserLocationListener nulls it, so the next call makes a
        // fresh one.
        if (m_LocationListener == null)
        {
            m_LocationListener = new LocationListener()
            {
                @Override
                public void onStatusChanged(String provider,
                    int status, Bundle extras)
                {
                }

                @Override
                public void onProviderEnabled(String provider)
                {
                }

                @Override
                public void onProviderDisabled(String provider)
                {
                }

                @Override
                public void onLocationChanged(final Location location)
                {
                    Logger.enter();
                    m_bHasLocation = true;
                    String strProviderName = location.getProvider();
                    Logger.i("Fix von Provider: " + strProviderName);

                    // Address lookup does blocking geocoder and network I/O, so it runs off the
                    // callback thread.
                    TaskExecutor.executeAsynchronous(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setUserLocation(location);
                        }
                    });

                }
            };

        }

        // Needs fine-location permission and at least one of the GPS or network providers switched
        // on; either failing ends the lookup at once.
        if (m_Context.checkCallingOrSelfPermission(
            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            || (!m_LocationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER) && !m_LocationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)))
        {
            m_bHasLocation = false;
            m_Location = null;
            EventBus
            .getInstance().post(new OnGPSAdressUpdateEvent("", "", true, false));
            EventBus.getInstance()
            .post(new OnStopProgressBarEvent(-1, -1));
            return bResult;
        }

        List< String > allLocationProviderNames =
            m_LocationManager.getProviders(true);
        if (allLocationProviderNames.size() == 0)
        {
            m_bHasLocation = false;
            m_Location = null;
            EventBus
            .getInstance().post(new OnGPSAdressUpdateEvent("", "", true, false));
            EventBus.getInstance()
            .post(new OnStopProgressBarEvent(-1, -1));
            return bResult;
        }

        // All providers share one listener with a 3000 ms minimum interval and 0 m minimum
        // distance, so the first accurate fix from any provider ends the lookup.
        for (String strProviderName : allLocationProviderNames)
        {
            // the passive provider is skipped
            if (strProviderName.equals("passive"))
            {
                continue;
            }
            Logger.i("Providername: " + strProviderName);
            if (m_LocationManager != null && m_LocationListener != null)
            {
                m_LocationManager.requestLocationUpdates(strProviderName, 3000,
                    0, m_LocationListener);
            }

        }

        m_10SecTimer = new Timer();
        m_10SecTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                Location lastKnownLocation =
                    m_LocationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // The fallback uses only the GPS provider's last fix, and only when no fix at all
                // was recorded. For example, a network fix with accuracy 1500 sets m_Location, is
                // rejected, and then blocks this fallback.
                if (m_Location == null && lastKnownLocation != null)
                {
                    setUserLocation(lastKnownLocation);
                }
                stopUserLocationListener();
                // Cleared so the next lookup starts without a stale fix.
                m_Location = null;
            }
        }, 10000);

        return true;
    }

    /**
     * _location must be non-null because it is logged before any check. A fix of accuracy 1000 or
     * more is stored but otherwise ignored and the listeners keep running; 35.0 passes, 1000.0
     * does not. An accepted fix stops the timer and listener first so no further fix re-enters,
     * then geocodes and either hands the address to the connector (TKWY mode) or posts
     * OnAdressSelectedEvent.
     */
    public void setUserLocation(Location _location)
    {
        Logger.enter();
        Logger.i("New Location! " + "Longitude " + _location.getLongitude()
            + " Latitude: " + _location.getLatitude() + " Accuracy: "
            + _location.getAccuracy());

        m_Location = _location;

        if (m_Location == null || m_Location.getAccuracy() >= 1000)
        {
            return;
        }

        StaticMethods.stopTimer(m_10SecTimer);
        stopUserLocationListener();
        m_bHasLocation = true;

        TKWYAddress tkwyAddress = getAddressFromGPSPosition();

        if (tkwyAddress != null)
        {
            OrderArticleResManager.getInstance().setTKWYAddress(tkwyAddress);
            if (SlitteApp.isTKWY())
            {
                TaskExecutor.executeAsynchronous(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // GPS-Adresse setzen
                        Logger.enter();
                        m_pbscSystemConnector.setTKWYAddressFromGPS(true);
                        m_pbscSystemConnector
                            .tkwySetDeliveryAddress(m_Activity);
                    }
                });
            }
            else
            {
                EventBus.getInstance().post(new OnAdressSelectedEvent());
            }
        }

    }

    /**
     * The null checks make a repeated call skip unregistering, but every call posts
     * OnStopProgressBarEvent, so each accepted fix and each timeout ends with one.
     */
    public void stopUserLocationListener()
    {
        Logger.enter();
        StaticMethods.stopTimer(m_10SecTimer);
        if (m_LocationManager != null)
        {
            if (m_LocationListener != null)
            {
                m_LocationManager.removeUpdates(m_LocationListener);
                m_LocationListener = null;
            }
            m_LocationManager = null;
        }
        EventBus.getInstance()
        .post(new OnStopProgressBarEvent(-1, -1));
    }

    /**
     * Blocking HTTP GET to a web geocoding service with the coordinates in default double
     * formatting. On a network error the body stays empty, parsing fails and an empty JSONObject
     * is returned, so callers never get null.
     */
    public JSONObject getLocationInfo(double lat, double lng)
    {

        HttpGet httpGet =
            new HttpGet("http://maps.google.com/maps/api/geocode/json?latlng="
                + lat + "," + lng + "&sensor=true");
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        StringBuilder stringBuilder = new StringBuilder();

        try
        {
            response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            int b;
            while ((b = stream.read()) != -1)
            {
                stringBuilder.append((char) b);
            }
        }
        catch (ClientProtocolException e)
        {}
        catch (IOException e)
        {}

        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject = new JSONObject(stringBuilder.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Returns null when there is no position, when geocoding finds nothing, when no street and
     * zip/city can be split out, or when isTKWY() holds and the zip/city line is not the one
     * accepted value. Otherwise it fills in the TKWYAddress already held by
     * OrderArticleResManager, or a new one.
     */
    public TKWYAddress getAddressFromGPSPosition()
    {
        Logger.enter();
        TKWYAddress tkwyAddress = null;
        if (m_Location == null)
        {
            return null;
        }
        double dLatitude = m_Location.getLatitude();
        double dLongtitude = m_Location.getLongitude();
        List< Address > listAddresses = null;

        Geocoder geocoder =
            new Geocoder(SlitteApp.getAppContext(), Locale.getDefault());

        JSONObject jasonAdress = null;
        // The web fallback runs only when the Geocoder throws IOException; an empty result list
        // gets no fallback.
        try
        {
            listAddresses =
                /* getFromLocation() may sometimes fail */geocoder
                    .getFromLocation(dLatitude,
                        dLongtitude, 1);
        }
        catch (IOException ioException)
        {
            ioException.printStackTrace();
            JSONObject json = getLocationInfo(dLatitude, dLongtitude);

            try
            {
                // An empty results array makes getJSONObject(0) throw, leaving jasonAdress null so
                // the method returns null below.
                jasonAdress =
                    json.getJSONArray("results").getJSONObject(0);
                jasonAdress.getString("formatted_address");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        if (listAddresses == null || listAddresses.isEmpty())
        {
            if (jasonAdress != null)
            {
                String[] strAdressArray = null;
                try
                {
                    // Example: "Main Street 5, 12345 Town, Country" gives street "Main Street 5"
                    // and, after trim, "12345 Town", which splits on the space into zip "12345"
                    // and city "Town". A city with a space, "12345 New Town", keeps only "New".
                    strAdressArray =
                        jasonAdress.getString("formatted_address").split(",");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (strAdressArray == null || strAdressArray.length < 2)
                {
                    return tkwyAddress;
                }
                String strStreetAndNumber = strAdressArray[0];
                String strZipAndCity = strAdressArray[1].trim();
                Logger.i("Strasse: " + strStreetAndNumber);
                Logger.i("Stadt: " + strZipAndCity);
                if ((strZipAndCity == null)
                    || (SlitteApp.isTKWY() && !strZipAndCity
                        .equals("48683 Ahaus")))
                {
                    return tkwyAddress;
                }
                // The stored object is changed in place, so fields this method does not set keep
                // their earlier values.
                tkwyAddress =
                    OrderArticleResManager.getInstance().getTKWYAddress();

                if (tkwyAddress == null)
                {
                    tkwyAddress = new TKWYAddress();
                }
                tkwyAddress.setAddress(strStreetAndNumber);
                tkwyAddress.setGPSAddress(strStreetAndNumber);
                String[] straZipAndCity = strZipAndCity.split(" ");
                if (straZipAndCity.length >= 1)
                {
                    tkwyAddress.setZipCode(straZipAndCity[0]);
                }

                if (straZipAndCity.length >= 2)
                {
                    tkwyAddress.setCity(straZipAndCity[1]);
                }

                tkwyAddress.setLatitude(Double.toString(dLatitude));
                tkwyAddress.setLongitude(Double.toString(dLongtitude));

            }

        }
        else
        {
            Address addr = listAddresses.get(0);

            String strStreetAndNumber = addr.getAddressLine(0);
            String strZipAndCity = addr.getAddressLine(1);

            Logger.i("Strasse: " + strStreetAndNumber);
            Logger.i("Stadt: " + strZipAndCity);

            if ((strZipAndCity != null)
                && (!SlitteApp.isTKWY() || strZipAndCity.equals("48683 Ahaus")))
            {
                tkwyAddress =
                    OrderArticleResManager.getInstance().getTKWYAddress();

                if (tkwyAddress == null)
                {
                    tkwyAddress = new TKWYAddress();
                }
                tkwyAddress.setAddress(strStreetAndNumber);
                tkwyAddress.setGPSAddress(strStreetAndNumber);
                String[] straZipAndCity = strZipAndCity.split(" ");
                if (straZipAndCity.length >= 1)
                {
                    tkwyAddress.setZipCode(straZipAndCity[0]);
                }

                if (straZipAndCity.length >= 2)
                {
                    tkwyAddress.setCity(straZipAndCity[1]);
                }

                tkwyAddress.setLatitude(Double.toString(dLatitude));
                tkwyAddress.setLongitude(Double.toString(dLongtitude));
            }

            // Posted whenever the Geocoder returned a result, even if the address was rejected
            // above; the web fallback path posts nothing here.
            if (SlitteApp.isDeliverService())
            {
                EventBus.getInstance().post(new OnAdressSelectedEvent());
            }
        }
        return tkwyAddress;
    }

    public boolean hasLocation()
    {
        return m_bHasLocation;
    }
}
