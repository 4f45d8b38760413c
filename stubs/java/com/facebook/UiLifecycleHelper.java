/*
 * Stand-in for the Facebook Android SDK 3.x UiLifecycleHelper: ties the sign-in stand-in's active Session
 * (com.facebook.Session) to an activity's lifecycle, not the real SDK.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper
{
	private final Activity m_activity;
	private final Session.StatusCallback m_callback;

	public UiLifecycleHelper(Activity _activity, Session.StatusCallback _callback)
	{
		m_activity = _activity;
		m_callback = _callback;
	}

	/**
	 * Sorgt für eine aktive Session: aus dem gesicherten Zustand oder neu
	 */
	public void onCreate(Bundle _savedInstanceState)
	{
		Session session = Session.getActiveSession();

		if (session == null)
		{
			session = Session.restoreSession(m_activity, null, m_callback, _savedInstanceState);

			if (session == null)
			{
				session = new Session(m_activity);
			}
			Session.setActiveSession(session);
		}
	}

	/**
	 * Meldet den Callback an der aktiven Session an und öffnet sie, wenn der Token des Benutzers schon geladen ist
	 */
	public void onResume()
	{
		Session session = Session.getActiveSession();

		if (session != null)
		{
			if (m_callback != null)
			{
				session.addCallback(m_callback);
			}

			if (session.getState() == SessionState.CREATED_TOKEN_LOADED)
			{
				session.openForRead(null);
			}
		}
	}

	/**
	 * Ergebnis einer Login-Activity: der Stand-in entscheidet schon beim Öffnen der Session, es bleibt nichts abzuschließen
	 */
	public void onActivityResult(int _iRequestCode, int _iResultCode, Intent _data)
	{
	}

	public void onSaveInstanceState(Bundle _outState)
	{
		Session.saveSession(Session.getActiveSession(), _outState);
	}

	public void onPause()
	{
		Session session = Session.getActiveSession();

		if (session != null && m_callback != null)
		{
			session.removeCallback(m_callback);
		}
	}

	/**
	 * Nichts weiter abzumelden: den Callback nimmt schon onPause von der Session
	 */
	public void onDestroy()
	{
	}
}
