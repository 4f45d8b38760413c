/*
 * Stand-in for the Facebook Android SDK 3.x Session: a sign-in stand-in, not the real SDK.
 * There is no Facebook app or web login on this device. The run or a test configures the one user that may sign in
 * (Session.setConfiguredUser(accessToken)); a session opens only for that user and then carries the user's access token.
 * With no user configured, opening fails and the session ends in the closed state CLOSED_LOGIN_FAILED.
 * As in the SDK, open(AccessToken, ...) opens a session with a token the app kept from an earlier login, without asking anyone,
 * and requestNewPublishPermissions grants an open session what it asks for (there is no permission dialog).
 * Who the token belongs to (id, name) is the server's answer (graph.facebook.com, see stubs/server), not the session's.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Session
{
	private static final String SAVE_KEY_STATE = "com.facebook.Session.state";
	private static final String SAVE_KEY_TOKEN = "com.facebook.Session.accessToken";

	private static Session m_activeSession = null;
	private static String m_strConfiguredAccessToken = null;

	private final ArrayList<StatusCallback> m_alCallbacks = new ArrayList<StatusCallback>();
	private SessionState m_state;
	private String m_strAccessToken;

	/**
	 * Richtet den Benutzer ein, der sich anmelden darf (sein Access-Token); null: kein Benutzer, jedes Öffnen schlägt fehl
	 */
	public static synchronized void setConfiguredUser(String _strAccessToken)
	{
		m_strConfiguredAccessToken = _strAccessToken;
	}

	public static synchronized Session getActiveSession()
	{
		return m_activeSession;
	}

	public static synchronized void setActiveSession(Session _session)
	{
		m_activeSession = _session;
	}

	/**
	 * Stellt eine mit saveSession gesicherte Session aus dem Bundle wieder her; null, wenn das Bundle keine enthält.
	 * _tokenCachingStrategy: der Stand-in hat keinen eigenen Token-Cache, die Aufrufer übergeben null.
	 */
	public static Session restoreSession(Context _context, Object _tokenCachingStrategy, StatusCallback _callback, Bundle _bundle)
	{
		if (_bundle == null || !_bundle.containsKey(SAVE_KEY_STATE))
		{
			return null;
		}

		Session session = new Session(SessionState.valueOf(_bundle.getString(SAVE_KEY_STATE)), _bundle.getString(SAVE_KEY_TOKEN));

		if (_callback != null)
		{
			session.addCallback(_callback);
		}
		return session;
	}

	/**
	 * Sichert Zustand und Token der Session im Bundle (UiLifecycleHelper.onSaveInstanceState)
	 */
	static void saveSession(Session _session, Bundle _bundle)
	{
		if (_session == null || _bundle == null)
		{
			return;
		}
		_bundle.putString(SAVE_KEY_STATE, _session.m_state.name());
		_bundle.putString(SAVE_KEY_TOKEN, _session.m_strAccessToken);
	}

	/**
	 * Neue Session: ist ein Benutzer eingerichtet, ist sein Token geladen (CREATED_TOKEN_LOADED), sonst CREATED
	 */
	public Session(Context _context)
	{
		String strToken = getConfiguredAccessToken();

		if (strToken != null)
		{
			m_state = SessionState.CREATED_TOKEN_LOADED;
			m_strAccessToken = strToken;
		}
		else
		{
			m_state = SessionState.CREATED;
			m_strAccessToken = null;
		}
	}

	private Session(SessionState _state, String _strAccessToken)
	{
		m_state = _state;
		m_strAccessToken = _strAccessToken;
	}

	public synchronized SessionState getState()
	{
		return m_state;
	}

	public synchronized boolean isOpened()
	{
		return m_state == SessionState.OPENED || m_state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public synchronized boolean isClosed()
	{
		return m_state == SessionState.CLOSED || m_state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public synchronized String getAccessToken()
	{
		return m_strAccessToken;
	}

	/**
	 * Öffnet die Session zum Lesen: für den eingerichteten Benutzer OPENED mit seinem Token, ohne Benutzer
	 * CLOSED_LOGIN_FAILED. Der Callback der Anfrage bleibt angemeldet und erfährt wie die übrigen jeden Zustandswechsel.
	 */
	public void openForRead(OpenRequest _request)
	{
		synchronized (this)
		{
			if (m_state != SessionState.CREATED && m_state != SessionState.CREATED_TOKEN_LOADED)
			{
				throw new UnsupportedOperationException("Session: openForRead in state " + m_state);
			}
		}

		if (_request != null && _request.m_callback != null)
		{
			addCallback(_request.m_callback);
		}

		String strToken = getConfiguredAccessToken();

		if (strToken != null)
		{
			// Unlike the SDK, no login activity runs and no OPENING state comes first; the
			// callbacks see OPENED at once.
			changeState(SessionState.OPENED, strToken, null);
		}
		else
		{
			changeState(SessionState.CLOSED_LOGIN_FAILED, null, new Exception("Login failed: no Facebook user is configured on this device"));
		}
	}

	/**
	 * Öffnet die Session mit einem vorhandenen Token (wie im SDK ohne Prüfung: ob er noch gilt, entscheidet der Server)
	 */
	public void open(AccessToken _accessToken, StatusCallback _callback)
	{
		synchronized (this)
		{
			if (m_state != SessionState.CREATED && m_state != SessionState.CREATED_TOKEN_LOADED)
			{
				throw new UnsupportedOperationException("Session: open in state " + m_state);
			}
		}

		if (_callback != null)
		{
			addCallback(_callback);
		}

		changeState(SessionState.OPENED, _accessToken.getToken(), null);
	}

	/**
	 * Weitere Berechtigungen: der Stand-in hat keinen Dialog und gewährt sie der geöffneten Session (OPENED_TOKEN_UPDATED);
	 * eine nicht geöffnete Session wirft wie im SDK eine UnsupportedOperationException
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest _request)
	{
		String strToken;

		synchronized (this)
		{
			if (!isOpened())
			{
				throw new UnsupportedOperationException("Session: requestNewPublishPermissions in state " + m_state);
			}
			strToken = m_strAccessToken;
		}

		if (_request != null && _request.m_callback != null)
		{
			addCallback(_request.m_callback);
		}

		changeState(SessionState.OPENED_TOKEN_UPDATED, strToken, null);
	}

	/**
	 * Schließt die Session und verwirft ihren Token (CLOSED); eine schon geschlossene Session bleibt, wie sie ist
	 */
	public void closeAndClearTokenInformation()
	{
		synchronized (this)
		{
			if (isClosed())
			{
				return;
			}
		}

		changeState(SessionState.CLOSED, null, null);
	}

	synchronized void addCallback(StatusCallback _callback)
	{
		if (!m_alCallbacks.contains(_callback))
		{
			m_alCallbacks.add(_callback);
		}
	}

	public synchronized void removeCallback(StatusCallback _callback)
	{
		m_alCallbacks.remove(_callback);
	}

	private void changeState(SessionState _state, String _strAccessToken, Exception _exception)
	{
		ArrayList<StatusCallback> alCallbacks;

		synchronized (this)
		{
			m_state = _state;
			m_strAccessToken = _strAccessToken;
			alCallbacks = new ArrayList<StatusCallback>(m_alCallbacks);
		}

		// Callbacks run at once on the calling thread, which can differ from the SDK's callback
		// timing. The copy lets a callback add or remove callbacks during the loop.
		for (StatusCallback callback : alCallbacks)
		{
			callback.call(this, _state, _exception);
		}
	}

	private static synchronized String getConfiguredAccessToken()
	{
		return m_strConfiguredAccessToken;
	}

	/**
	 * Meldet Zustandswechsel der Session
	 */
	public interface StatusCallback
	{
		void call(Session _session, SessionState _state, Exception _exception);
	}

	/**
	 * Anfrage zum Öffnen einer Session aus einer Activity
	 */
	public static class OpenRequest
	{
		private StatusCallback m_callback = null;

		/**
		 * _activity: der Stand-in zeigt keinen Login-Dialog, er entscheidet in openForRead
		 */
		public OpenRequest(Activity _activity)
		{
		}

		public OpenRequest setCallback(StatusCallback _callback)
		{
			m_callback = _callback;
			return this;
		}
	}

	/**
	 * Anfrage nach weiteren Berechtigungen aus einer Activity
	 */
	public static class NewPermissionsRequest
	{
		private StatusCallback m_callback = null;

		/**
		 * _activity, _permissions: der Stand-in zeigt keinen Dialog, er gewährt in requestNewPublishPermissions
		 */
		public NewPermissionsRequest(Activity _activity, List<String> _permissions)
		{
		}

		public NewPermissionsRequest setCallback(StatusCallback _callback)
		{
			m_callback = _callback;
			return this;
		}
	}
}
