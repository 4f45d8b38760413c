package com.Renrivo.android.slitte;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Booking;
import com.Renrivo.android.slitte.data.model.Location;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.data.model.Settings;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.json.JsonLocationDataModel;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.network.data.TerminalProfileData;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application der App: hält den App-Context und den globalen Zustand (Settings, Location, Karte, Kiosk-Modus, ...)
 */
public class SlitteApp extends Application
{
	// Preferences, aus denen die vom Server geladenen Daten gelesen werden (JSON)
	public static final String PREF_SETTINGS = "PREF_SETTINGS";
	public static final String PREF_LOCATION = "PREF_LOCATION";
	public static final String PREF_LOCATION_DATA = "PREF_LOCATION_DATA";
	public static final String PREF_TERMINAL_PROFILE_DATA = "PREF_TERMINAL_PROFILE_DATA";

	// Settings.getOrderTypeId(): 1 = Bestellung am Tisch
	private static final int ORDER_TYPE_TKWY = 2;
	private static final int ORDER_TYPE_DELIVER_SERVICE = 3;
	private static final int ORDER_TYPE_ORDER_LOCATION = 4;

	private static final String STORE_INSTALLER = "com.android.vending";

	private static Context m_context = null;

	private static Settings m_settings = null;
	private static String m_strSettingsJSON = null;
	private static Location m_location = null;
	private static String m_strLocationJSON = null;
	private static JsonLocationDataModel m_locationData = null;
	private static String m_strLocationDataJSON = null;
	private static TerminalProfileData m_terminalProfileData = null;
	private static String m_strTerminalProfileDataJSON = null;

	private static PersonData m_personData = null;
	private static ArrayList<Booking> m_alProBookings = null;

	private static Activity m_currentActivity = null;
	private static GPSManager m_gpsManager = null;
	private static Activity m_gpsManagerActivity = null;

	private static boolean m_bKioskMode = false;
	private static boolean m_bActivityInForground = false;
	private static boolean m_bPlayStream = false;
	private static boolean m_bNfcIntentFromAccount = false;
	private static boolean m_bShowBeaconNoti = false;
	private static boolean m_bDeleteBeaconNoti = false;

	// ####################### Override Application ##########################

	@Override
	public void onCreate()
	{
		super.onCreate();
		Logger.enter();

		// Must be set first: every static getter reads m_context, so none of them works before
		// onCreate.
		m_context = getApplicationContext();
		m_bKioskMode = Preferences.getPreference(m_context, "PREFERENCES_KIOSK_MODE_IS_ACTIVE", false);

		// Status des Audio-Streams (AudioStreamService) mitführen
		EventBus.getInstance().register(this);

		// Bluetooth eingeschaltet: nach den Beacons der Location suchen
		registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context _context, Intent _intent)
			{
				// A missing extra reads as ERROR. Only the transition to STATE_ON triggers a
				// beacon update; turning Bluetooth off does nothing here.
				if (_intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON)
				{
					BeaconHandler.getInstance().updateBeacons();
				}
			}
		}, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

		// die Activity im Vordergrund merken (GPSManager braucht eine Activity)
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks()
		{
			@Override
			public void onActivityCreated(Activity _activity, Bundle _savedInstanceState)
			{
			}

			@Override
			public void onActivityStarted(Activity _activity)
			{
			}

			@Override
			public void onActivityResumed(Activity _activity)
			{
				// Not cleared on pause or stop, so this may still point to an activity in the
				// background until it is destroyed.
				m_currentActivity = _activity;
			}

			@Override
			public void onActivityPaused(Activity _activity)
			{
			}

			@Override
			public void onActivityStopped(Activity _activity)
			{
			}

			@Override
			public void onActivitySaveInstanceState(Activity _activity, Bundle _outState)
			{
			}

			@Override
			public void onActivityDestroyed(Activity _activity)
			{
				if (m_currentActivity == _activity)
				{
					m_currentActivity = null;
				}
				// Drops the GPSManager together with its activity, so no destroyed activity stays
				// referenced. The next getGPSManager call builds a new one.
				if (m_gpsManagerActivity == _activity)
				{
					m_gpsManager = null;
					m_gpsManagerActivity = null;
				}
			}
		});
	}

	// ####################### App ##########################

	public static Context getAppContext()
	{
		return m_context;
	}

	/**
	 * Name der App (Name der Location), wird bei Requests als "appname" mitgeschickt
	 */
	public static String getAppName()
	{
		return m_context.getString(R.string.location_name);
	}

	/**
	 * SiteID der Location: "<site_id1>-<site_id2>"
	 */
	public static String getSiteID()
	{
		// Example: site_id1 "12345" and site_id2 "67890" give "12345-67890".
		return m_context.getString(R.string.site_id1) + "-" + m_context.getString(R.string.site_id2);
	}

	/**
	 * Sprache des Geräts, z.B. "English" oder "Deutsch"
	 */
	public static String getDeviceLanguage()
	{
		return Locale.getDefault().getDisplayLanguage();
	}

	public static boolean isInstalledFromStore()
	{
		Logger.enter();
		String strInstaller = m_context.getPackageManager().getInstallerPackageName(m_context.getPackageName());
		// The installer name can be null, for example for sideloaded apps. Calling equals on the
		// constant handles that and returns false.
		return STORE_INSTALLER.equals(strInstaller);
	}

	/**
	 * WebView-Debugging nur in einem debuggable Build
	 */
	public static boolean canWebViewDebugging()
	{
		// Tests the debuggable bit of the flags mask; all other flags are ignored.
		return (m_context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isProductDevice()
	{
		return Preferences.getPreference(m_context, "PREF_IS_PRODUCT_DEVICE", false);
	}

	public static boolean isActivityInForground()
	{
		return m_bActivityInForground;
	}

	public static void setIsActivityInForground(boolean _bInForground)
	{
		m_bActivityInForground = _bInForground;
	}

	// ####################### Settings ##########################

	/**
	 * Die Settings der Location aus der Preference PREF_SETTINGS (von Settings.saveSettings geschrieben);
	 * neu gelesen, sobald sich die Preference ändert.
	 *
	 * @return Settings oder null, wenn noch keine geladen sind
	 */
	public static synchronized Settings getSettings()
	{
		String strJSON = Preferences.getPreference(m_context, PREF_SETTINGS, (String) null);

		// A removed preference clears the cache. A parse failure leaves m_settings null, so every
		// later call parses and logs again until the preference changes.
		if (strJSON == null)
		{
			m_settings = null;
			m_strSettingsJSON = null;
		}
		else if (m_settings == null || !strJSON.equals(m_strSettingsJSON))
		{
			Logger.enter("load settings");
			try
			{
				m_settings = new Settings(new JSONObject(strJSON));
			}
			catch (JSONException e)
			{
				Logger.e("getSettings: " + e.getMessage());
				m_settings = null;
			}
			// Settings(JSON) speichert sich selbst wieder in PREF_SETTINGS
			m_strSettingsJSON = Preferences.getPreference(m_context, PREF_SETTINGS, (String) null);
		}
		return m_settings;
	}

	/**
	 * Ist der angemeldete Benutzer in der UAC-Gruppe mit diesem Namen?
	 */
	public static boolean isInUACGroup(String _strGroupName)
	{
		Logger.enter();
		Settings settings = getSettings();
		return settings != null && settings.isInUACGroup(-1, _strGroupName);
	}

	/**
	 * Ist der angemeldete Benutzer in der UAC-Gruppe mit dieser ID?
	 *
	 * @param _bOnlyActive true: die Gruppe muss zusätzlich aktiv sein (z.B. Admin-Modus der Gruppe 1 eingeschaltet)
	 */
	public static boolean isInUACGroup(int _iGroupID, boolean _bOnlyActive)
	{
		Logger.enter();
		Settings settings = getSettings();

		// Group membership is checked first. With _bOnlyActive, a group with this ID must also be
		// listed in getUACGroups() and be active.
		if (settings == null || !settings.isInUACGroup(_iGroupID, null))
		{
			return false;
		}

		if (!_bOnlyActive)
		{
			return true;
		}

		for (Settings.UACGroup group : settings.getUACGroups())
		{
			if (group.getGroupID() == _iGroupID && group.isActive())
			{
				return true;
			}
		}
		return false;
	}

	public static boolean isTKWY()
	{
		return getOrderTypeId() == ORDER_TYPE_TKWY;
	}

	public static boolean isDeliverService()
	{
		return getOrderTypeId() == ORDER_TYPE_DELIVER_SERVICE;
	}

	public static boolean isOrderLocation()
	{
		return getOrderTypeId() == ORDER_TYPE_ORDER_LOCATION;
	}

	private static int getOrderTypeId()
	{
		Settings settings = getSettings();
		// 0 matches none of the order-type constants, so without Settings every
		// isTKWY/isDeliverService/isOrderLocation returns false.
		return settings != null ? settings.getOrderTypeId() : 0;
	}

	/**
	 * Konto (Pay by App) nur anzeigen, wenn die Location die Tobit-Karte akzeptiert und Pay by App nicht abgeschaltet hat
	 */
	public static boolean checkAccountVisibility()
	{
		Logger.enter();
		Settings settings = getSettings();
		// The card flag must be exactly 1; any other value hides the account.
		return settings != null && settings.getAcceptsTobitCard() == 1 && !settings.hasDisablePayByApp();
	}

	// ####################### Location ##########################

	/**
	 * Die Location aus der Preference PREF_LOCATION (JSON wie Location(JSONObject)),
	 * sonst aus den Ressourcen der App (locationid, location_name).
	 */
	public static synchronized Location getLocation()
	{
		String strJSON = Preferences.getPreference(m_context, PREF_LOCATION, (String) null);

		// Reloads when nothing is cached or the stored JSON differs from the cached one, including
		// a change to or from null. Once a fallback Location is cached, unparsable JSON is not
		// parsed again until the preference changes.
		if (m_location == null || (strJSON == null ? m_strLocationJSON != null : !strJSON.equals(m_strLocationJSON)))
		{
			Logger.enter("load location");
			m_location = null;

			if (strJSON != null)
			{
				try
				{
					m_location = new Location(new JSONObject(strJSON));
				}
				catch (JSONException e)
				{
					Logger.e("getLocation: " + e.getMessage());
				}
			}

			// Never returns null: if the preference is missing or unparsable, the Location is
			// built from the app resources instead.
			if (m_location == null)
			{
				m_location = new Location();
				m_location.setLocationId(m_context.getResources().getInteger(R.integer.locationid));
				m_location.setLocationName(m_context.getString(R.string.location_name));
			}
			m_strLocationJSON = strJSON;
		}
		return m_location;
	}

	/**
	 * Die Location-Daten (Geo-Position, Facebook-ID, ChaynsPro-Lizenz) aus der Preference PREF_LOCATION_DATA
	 *
	 * @return JsonLocationDataModel oder null, wenn keine geladen sind
	 */
	public static synchronized JsonLocationDataModel getLocationData()
	{
		String strJSON = Preferences.getPreference(m_context, PREF_LOCATION_DATA, (String) null);

		if (strJSON == null)
		{
			m_locationData = null;
			m_strLocationDataJSON = null;
		}
		else if (m_locationData == null || !strJSON.equals(m_strLocationDataJSON))
		{
			Logger.enter("load location data");
			try
			{
				m_locationData = new JsonLocationDataModel(new JSONObject(strJSON));
			}
			catch (Exception e)
			{
				Logger.e("getLocationData: " + e.getMessage());
				m_locationData = null;
			}
			m_strLocationDataJSON = strJSON;
		}
		return m_locationData;
	}

	/**
	 * Slitte Pro (Personal bucht auf Gästekarten), wenn die Location eine ChaynsPro-Lizenz hat
	 */
	public static boolean isSlittePro()
	{
		JsonLocationDataModel locationData = getLocationData();
		// Any licence value above 0 counts. Missing location data means not Pro.
		return locationData != null && locationData.getChaynsProLicence() > 0;
	}

	/**
	 * Terminal-Profil des Geräts (Pro) aus der Preference PREF_TERMINAL_PROFILE_DATA
	 * (JSON mit dem Objekt "TerminalProfileData", wie TerminalProfileData(JSONObject) es liest)
	 *
	 * @return TerminalProfileData oder null, wenn keins gespeichert ist
	 */
	public static synchronized TerminalProfileData getTerminalProfileData()
	{
		String strJSON = Preferences.getPreference(m_context, PREF_TERMINAL_PROFILE_DATA, (String) null);

		if (strJSON == null)
		{
			m_terminalProfileData = null;
			m_strTerminalProfileDataJSON = null;
		}
		else if (m_terminalProfileData == null || !strJSON.equals(m_strTerminalProfileDataJSON))
		{
			Logger.enter("load terminal profile");
			try
			{
				m_terminalProfileData = new TerminalProfileData(new JSONObject(strJSON));
			}
			catch (JSONException e)
			{
				Logger.e("getTerminalProfileData: " + e.getMessage());
				m_terminalProfileData = null;
			}
			m_strTerminalProfileDataJSON = strJSON;
		}
		return m_terminalProfileData;
	}

	/**
	 * GPSManager für die Activity im Vordergrund (neu angelegt, wenn die Activity gewechselt hat)
	 */
	public static synchronized GPSManager getGPSManager()
	{
		Logger.enter();
		// Without a resumed activity, no manager is created; the last one is returned, which may
		// be null.
		if (m_currentActivity == null)
		{
			Logger.e("getGPSManager: no activity");
			return m_gpsManager;
		}

		// A GPSManager is bound to one activity, so it is rebuilt whenever another activity has
		// been resumed since.
		if (m_gpsManager == null || m_gpsManagerActivity != m_currentActivity)
		{
			m_gpsManager = new GPSManager(m_currentActivity, PayBitSystemConnector.getInstance());
			m_gpsManagerActivity = m_currentActivity;
		}
		return m_gpsManager;
	}

	// ####################### Karte / Kiosk-Modus ##########################

	public static PersonData getPersonData()
	{
		return m_personData;
	}

	public static void setPersonData(PersonData _personData)
	{
		m_personData = _personData;
	}

	public static ArrayList<Booking> getAllProBookings()
	{
		// Returns the stored list itself; changes by the caller affect the shared state.
		return m_alProBookings;
	}

	public static void setAllProBookings(ArrayList<Booking> _alBookings)
	{
		m_alProBookings = _alBookings;
	}

	public static boolean isKioskMode()
	{
		return m_bKioskMode;
	}

	public static void setIsKioskMode(boolean _bKioskMode)
	{
		m_bKioskMode = _bKioskMode;
	}

	/**
	 * Prüft das im Kiosk-Modus hinterlegte Konto (Prefs user_name / password) im Hintergrund:
	 * PayBitSystemConnector.updatePersonData() lädt die PersonData der Karte.
	 * Bei Erfolg ist die Netto-Zahlung für den Kiosk-Modus aktiv. Der Callback läuft im UI-Thread.
	 */
	public static void checkKioskAccount(final Activity _activity, final IValueCallback<Boolean> _callback)
	{
		Logger.enter();
		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				// Succeeds only if the update reports success and PersonData was actually set. On
				// failure the net-payment preferences are left as they were, not reset.
				final boolean bOK = PayBitSystemConnector.getInstance().updatePersonData() && getPersonData() != null;

				if (bOK)
				{
					Preferences.setPreference(m_context, "net_payment_activated", true);
					Preferences.setPreference(m_context, "net_payment_activated_for_kiosk_mode", true);
				}

				TaskExecutor.executeSynchronous(new Runnable()
				{
					@Override
					public void run()
					{
						// A null callback is allowed; the check then only updates the preferences.
						if (_callback != null)
						{
							_callback.callback(bOK);
						}
					}
				});
			}
		});
	}

	public static void setNfcIntentFromAccount(boolean _bFromAccount)
	{
		m_bNfcIntentFromAccount = _bFromAccount;
	}

	/**
	 * @return ob das Konto-Tab gerade auf eine Karte zum Zuordnen wartet
	 */
	public static boolean isNfcIntentFromAccount()
	{
		return m_bNfcIntentFromAccount;
	}

	// ####################### Geräte ##########################

	public static boolean isBluetoothOn()
	{
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Devices without a Bluetooth adapter report false.
		return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
	}

	/**
	 * Meldet den Listener am Gyroskop an (falls das Gerät eins hat)
	 */
	public static void registerSensorManager(SensorEventListener _listener)
	{
		Logger.enter();
		SensorManager sensorManager = (SensorManager) m_context.getSystemService(Context.SENSOR_SERVICE);
		Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

		// Without a gyroscope the listener is not registered and receives no events.
		if (gyroscope != null)
		{
			sensorManager.registerListener(_listener, gyroscope, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public static void unregisterSensorListener(SensorEventListener _listener)
	{
		Logger.enter();
		SensorManager sensorManager = (SensorManager) m_context.getSystemService(Context.SENSOR_SERVICE);
		// Removes the listener from all sensors it is registered for, not only the gyroscope.
		sensorManager.unregisterListener(_listener);
	}

	/**
	 * Läuft gerade der Audio-Stream (AudioStreamService)?
	 */
	public static boolean isPlayStream()
	{
		return m_bPlayStream;
	}

	@Subscribe
	public void onAudioStreamStatusChanged(OnAudioStreamStatusChangedEvent _event)
	{
		Logger.enter();
		// The subscriber is this instance, but the flag is static so isPlayStream() can read it
		// without one.
		m_bPlayStream = _event.isPlaying();
	}

	// ####################### Beacon-Notification ##########################

	public static boolean isShownBeaconNoti()
	{
		return m_bShowBeaconNoti;
	}

	public static void setShowBeaconNoti(boolean _bShow)
	{
		m_bShowBeaconNoti = _bShow;
	}

	public static boolean isDeleteBeaconNoti()
	{
		return m_bDeleteBeaconNoti;
	}

	public static void setDeleteBeaconNoti(boolean _bDelete)
	{
		m_bDeleteBeaconNoti = _bDelete;
	}
}
