/*
 * Connects push messaging with the app's service. register() asks the Google services package for
 * a registration. C2DMBroadcastReceiver passes incoming intents to runIntentInService, which takes
 * a shared partial wake lock and starts the service class it is given. onHandleIntent then routes
 * each REGISTRATION or RECEIVE intent on the worker thread and releases the lock. Registration
 * replies become a stored status plus optional user messages, and payloads go to handlePayload;
 * every reaction is one of the abstract methods a subclass implements.
 */
package com.Renrivo.android.C2DMLibrary;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.Renrivo.android.helpers.Logger;

/**
 * Basis-Service fuer Push (C2DM/GCM): bekommt die vom C2DMBroadcastReceiver weitergereichten Intents
 * REGISTRATION und RECEIVE und ruft dafuer die Callbacks der App-Klasse auf.
 */
public abstract class C2DMBaseReceiver extends IntentService
{
	public enum eC2DMRegStati
	{
		REGISTERED, NO_PUSH, C2DM_REG_TRY_AGAIN, ACCOUNT_MISSING, AUTHENTICATION_FAILED, TOO_MANY_REGISTRATIONS
	}

	public static final String INTENT_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	public static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String GSF_PACKAGE = "com.google.android.gsf";

	public static final String EXTRA_APPLICATION_PENDING_INTENT = "app";
	public static final String EXTRA_SENDER = "sender";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	// JSON der Push-Nachricht ({"T":..,"B":..,"aps":{..}}), vom Server als data.payload gesendet
	public static final String EXTRA_PAYLOAD = "payload";

	public static final String ERR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	public static final String ERR_ACCOUNT_MISSING = "ACCOUNT_MISSING";
	public static final String ERR_AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";
	public static final String ERR_TOO_MANY_REGISTRATIONS = "TOO_MANY_REGISTRATIONS";

	private static final String WAKELOCK_KEY = "C2DM_LIB";

	/**
	 * One lock for the whole process, shared by every start and every handled intent; it is
	 * created lazily and only touched while holding the class monitor.
	 */
	private static PowerManager.WakeLock s_wakeLock = null;

	private final String m_strSenderId;

	/**
	 * The sender ID is also passed to IntentService as the name of its worker thread.
	 */
	public C2DMBaseReceiver(String _strSenderId)
	{
		super(_strSenderId);
		m_strSenderId = _strSenderId;
	}

	/**
	 * Meldet die App bei Google fuer Push an; die Antwort kommt als REGISTRATION-Intent ueber den C2DMBroadcastReceiver
	 */
	public static void register(Context _context, String _strSenderId)
	{
		Logger.enter();
		Intent registrationIntent = new Intent(INTENT_REGISTER);
		registrationIntent.setPackage(GSF_PACKAGE);
		// The broadcast PendingIntent, built from an empty intent, is what tells the Google
		// service which app is registering.
		registrationIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT, PendingIntent.getBroadcast(_context, 0, new Intent(), 0));
		registrationIntent.putExtra(EXTRA_SENDER, _strSenderId);
		// startService returns null when no service matches, i.e. the Google services package is
		// absent; this is only logged, and no REGISTRATION reply will follow.
		if (_context.startService(registrationIntent) == null)
		{
			Logger.w("C2DM: Google-Dienst (" + GSF_PACKAGE + ") nicht gefunden");
		}
	}

	/**
	 * Haelt das Geraet wach und startet den Push-Service der App mit dem Intent (aus dem C2DMBroadcastReceiver)
	 */
	static void runIntentInService(Context _context, Intent _intent, String _strServiceClassName)
	{
		Logger.enter();
		// Lazy creation and acquire run under the same class monitor as the release in
		// onHandleIntent, so two threads never create two locks.
		synchronized (C2DMBaseReceiver.class)
		{
			if (s_wakeLock == null)
			{
				PowerManager pm = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
				s_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
			}
			// Each acquire is matched by one release after the intent is handled, keeping the CPU
			// awake from the broadcast until the service has finished with it.
			s_wakeLock.acquire();
		}
		// The broadcast intent itself is redirected with an explicit component, so the service
		// receives the original action and extras.
		_intent.setClassName(_context, _strServiceClassName);
		_context.startService(_intent);
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time; actions other than
	 * REGISTRATION and RECEIVE are ignored but still release the wake lock.
	 */
	@Override
	protected final void onHandleIntent(Intent _intent)
	{
		Logger.enter();
		try
		{
			Context context = getApplicationContext();
			String strAction = _intent.getAction();
			if (INTENT_REGISTRATION.equals(strAction))
			{
				handleRegistration(context, _intent);
			}
			else if (INTENT_RECEIVE.equals(strAction))
			{
				handlePayload(context, _intent.getStringExtra(EXTRA_PAYLOAD));
			}
		}
		finally
		{
			// Releasing in finally means an exception in a subclass callback still lets the device
			// sleep; isHeld guards against releasing a lock with no acquire left.
			synchronized (C2DMBaseReceiver.class)
			{
				if (s_wakeLock != null && s_wakeLock.isHeld())
				{
					s_wakeLock.release();
				}
			}
		}
	}

	private void handleRegistration(Context _context, Intent _intent)
	{
		Logger.enter();
		String strRegistrationId = _intent.getStringExtra(EXTRA_REGISTRATION_ID);
		String strError = _intent.getStringExtra(EXTRA_ERROR);
		String strRemoved = _intent.getStringExtra(EXTRA_UNREGISTERED);

		// An unregistered extra takes precedence over an error, and an error over a registration
		// ID, so only the first matching branch handles a reply.
		if (strRemoved != null)
		{
			onUnregistered(_context);
		}
		else if (strError != null)
		{
			Logger.e("C2DM Registrierung fehlgeschlagen (" + m_strSenderId + "): " + strError);
			if (ERR_SERVICE_NOT_AVAILABLE.equals(strError))
			{
				// beim naechsten Start erneut versuchen
				setC2DMStatusInPrefs(_context, eC2DMRegStati.C2DM_REG_TRY_AGAIN);
			}
			else if (ERR_ACCOUNT_MISSING.equals(strError))
			{
				setC2DMStatusInPrefs(_context, eC2DMRegStati.ACCOUNT_MISSING);
				showPushErrorMessage(_context, getAccountMissingMessage());
			}
			else if (ERR_AUTHENTICATION_FAILED.equals(strError))
			{
				setC2DMStatusInPrefs(_context, eC2DMRegStati.AUTHENTICATION_FAILED);
				showPushErrorMessage(_context, getAuthenticationFailedMessage());
			}
			else if (ERR_TOO_MANY_REGISTRATIONS.equals(strError))
			{
				setC2DMStatusInPrefs(_context, eC2DMRegStati.TOO_MANY_REGISTRATIONS);
				showPushErrorMessage(_context, getTooManyRegistrationsMessage());
			}
			else
			{
				// INVALID_SENDER, PHONE_REGISTRATION_ERROR, INVALID_PARAMETERS: kein Push auf diesem Geraet
				dontUsePush(_context);
			}
		}
		else if (onRegistrered(_context, strRegistrationId))
		{
			// The status is written only when the subclass accepts the ID; if onRegistrered
			// returns false the previous status stays.
			setC2DMStatusInPrefs(_context, eC2DMRegStati.REGISTERED);
		}
	}

	/**
	 * @param _strPayLoad JSON der Push-Nachricht (Extra EXTRA_PAYLOAD)
	 */
	protected abstract void handlePayload(Context _context, String _strPayLoad);

	public abstract void setC2DMStatusInPrefs(Context _context, eC2DMRegStati _eC2dmRegStatus);

	protected abstract void dontUsePush(Context _context);

	/**
	 * @return true, wenn die Registrierungs-ID gueltig war und uebernommen wurde
	 */
	public abstract boolean onRegistrered(Context _context, String _strRegistrationId);

	public abstract void onUnregistered(Context _context);

	protected abstract void showPushErrorMessage(Context _context, String _strErrorMessage);

	protected abstract String getAccountMissingMessage();

	protected abstract String getAuthenticationFailedMessage();

	protected abstract String getTooManyRegistrationsMessage();
}
