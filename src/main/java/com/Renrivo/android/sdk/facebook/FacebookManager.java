package com.Renrivo.android.sdk.facebook;

import com.Renrivo.android.helpers.Logger;
import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Hilfen rund um die Facebook-Session
 */
public class FacebookManager
{
//***************************************************************************
//***************************************************************************

	/**
	 * Callback für Sessions ohne eigene Auswertung: protokolliert nur die Zustandswechsel
	 */
	public static final Session.StatusCallback DEFAULT_CALLBACK = new Session.StatusCallback()
	{
		@Override
		public void call(Session _session, SessionState _state, Exception _exception)
		{
			Logger.enter();
			Logger.d("Facebook session state: " + _state);

			// Only the exception message is logged. The callback never rethrows and never changes
			// the session.
			if (_exception != null)
			{
				Logger.e("Facebook session error: " + _exception.getMessage());
			}
		}
	};

//***************************************************************************
//***************************************************************************

	/**
	 * Öffnet eine neue Session ohne geladenen Token mit dem alten Access-Token aus einem früheren Login
	 * 
	 * @param _session die Session (noch nicht geöffnet)
	 * @param _strOldAccessToken gespeicherter Token, null oder leer: nichts zu tun
	 * @param _callback meldet die Zustandswechsel der Session
	 */
	public static void reuseOldAccessToken(Session _session, String _strOldAccessToken, Session.StatusCallback _callback)
	{
		Logger.enter();

		// nur wenn die Session keinen eigenen Token hat (CREATED_TOKEN_LOADED öffnet der Aufrufer selbst)
		if (_strOldAccessToken == null || _strOldAccessToken.length() == 0 || _session.getState() != SessionState.CREATED)
		{
			// A session in any state other than CREATED is left alone, so a second call on an
			// opening or open session does nothing.
			return;
		}

		// Only the token string is known, so the other four arguments stay null. State changes go
		// to the given callback.
		_session.open(AccessToken.createFromExistingAccessToken(_strOldAccessToken, null, null, null, null), _callback);
	}
}
