package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.events.OnSplashScreenProgressChangedEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

/**
 * Start-Activity: lädt alle Daten der Location über den SlitteDataService und öffnet dann die SlitteActivity.
 * Die Intents von Push (SPLASH_INTENT_NOTIFICATION, SPLASH_INTENT_INTERCOM) und Widget (SPLASH_INTENT_QR_CODE) werden an die SlitteActivity weitergereicht.
 * Vorher prüft der ClientVersionChecker die Version: STOP hält die App an, WARNING und ein neuer Intro-Text werden angezeigt.
 */
public class SlitteSplashScreenActivity extends Activity implements IClientVersionChecker
{
	public static final String SPLASH_INTENT_NOTIFICATION = "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION";
	public static final String SPLASH_INTENT_INTERCOM = "com.Renrivo.android.slitte.SPLASH_INTENT_INTERCOM";
	public static final String SPLASH_INTENT_QR_CODE = "com.Renrivo.android.slitte.SPLASH_INTENT_QR_CODE";

	private ProgressBar m_pbProgress;
	/**
	 * All three flags are read only by startSlitteActivity. SlitteActivity opens once, and only
	 * after the data load and the version check have both finished.
	 */
	private boolean m_bSlitteActivityStarted = false;
	private boolean m_bDataLoaded = false;
	private boolean m_bVersionChecked = false;

	// der zuletzt gezeigte Intro-Text der Versionsprüfung
	private static final String PREF_VERSIONCHECK_INTROTEXT = "PREF_VERSIONCHECK_INTROTEXT";

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);

		setContentView(R.layout.activity_splash);
		m_pbProgress = (ProgressBar) findViewById(R.id.pbSplashProgress);

		// Registered before the data service starts so that no progress or completion event is
		// missed. Unregistered in onDestroy.
		EventBus.getInstance().register(this);

		// bei jedem Start für Push anmelden (Sender-ID wie im C2DMReceiver); die ID kommt über C2DMReceiver.onRegistrered
		C2DMBaseReceiver.register(this, "YOUR_GCM_SENDER_ID");

		// Versionsprüfung (Netzwerk, daher im Hintergrund); ohne Netz meldet sie UNKNOWN
		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				// The checker reports on this background thread. callbackClientVersionCheckResult
				// moves the result to the UI thread.
				new ClientVersionChecker(SlitteSplashScreenActivity.this).checkVersion(SlitteSplashScreenActivity.this);
			}
		});

		if (StaticMethods.hasNetworkConnection(this))
		{
			startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All));
		}
		else
		{
			// ohne Netz: Tabs aus der Datenbank bzw. aus R.string.taborder
			m_bDataLoaded = true;
			// With no network the data counts as loaded. startSlitteActivity still returns early
			// until the version check has gone on.
			startSlitteActivity();
		}
	}

	@Override
	protected void onDestroy()
	{
		Logger.enter();
		EventBus.getInstance().unregister(this);

		super.onDestroy();
	}

	@Subscribe
	public void onSplashScreenProgressChanged(OnSplashScreenProgressChangedEvent _event)
	{
		Logger.enter();
		m_pbProgress.setProgress(_event.getProgress());
	}

	@Subscribe
	public void onUpdateComplete(OnUpdateCompleteEvent _event)
	{
		Logger.enter();

		// Only the completion of the full load ends the splash screen. Completion events for
		// single data types are ignored here.
		if (_event.getDataType() == Globals.eDataTypes.All)
		{
			m_bDataLoaded = true;
			startSlitteActivity();
		}
	}

	@Override
	public void callbackClientVersionCheckResult(final ClientVersionChecker.eVersionCheckStati _eVersionCheckStatus, final String _strMessage)
	{
		Logger.enter();
		// The dialogs and the flags are only touched on the UI thread, because the result comes
		// from the background check.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				onVersionChecked(_eVersionCheckStatus, _strMessage);
			}
		});
	}

	private void onVersionChecked(ClientVersionChecker.eVersionCheckStati _eVersionCheckStatus, String _strMessage)
	{
		Logger.enter();

		// Every outcome that lets the app go on shares this listener. It sets the version flag and
		// tries the start.
		DialogInterface.OnClickListener oclGoOn = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface _dialog, int _iWhich)
			{
				m_bVersionChecked = true;
				startSlitteActivity();
			}
		};

		switch (_eVersionCheckStatus)
		{
			case STOP:
			{
				// diese Version ist gesperrt: Text zeigen, die App geht nicht weiter
				DialogManager.showOkDialog(this, _strMessage, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface _dialog, int _iWhich)
					{
						// STOP never sets m_bVersionChecked, so SlitteActivity is not started even
						// when the data is already loaded.
						finish();
					}
				}, false);
			}break;
			case WARNING:
			{
				DialogManager.showOkDialog(this, _strMessage, oclGoOn, false);
			}break;
			case OK:
			{
				// den Intro-Text nur einmal zeigen
				if (_strMessage != null && !_strMessage.equals(Preferences.getPreference(this, PREF_VERSIONCHECK_INTROTEXT, (String) null)))
				{
					// The text is stored when it is shown. A null text, or the same text as last
					// time, goes on without a dialog.
					Preferences.setPreference(this, PREF_VERSIONCHECK_INTROTEXT, _strMessage);
					DialogManager.showOkDialog(this, _strMessage, oclGoOn, false);
				}
				else
				{
					// The listener ignores its arguments, so null and 0 are enough.
					oclGoOn.onClick(null, 0);
				}
			}break;
			default:
			{
				// ERROR, UNKNOWN: ohne Antwort des Servers geht es weiter
				Logger.e("Versionsprüfung " + _eVersionCheckStatus + ": " + _strMessage);
				oclGoOn.onClick(null, 0);
			}
		}
	}

	private void startSlitteActivity()
	{
		Logger.enter();

		// This is called from both the data path and the version path. Whichever finishes last
		// does the start, and m_bSlitteActivityStarted blocks a second one.
		if (m_bSlitteActivityStarted || !m_bDataLoaded || !m_bVersionChecked)
		{
			return;
		}
		m_bSlitteActivityStarted = true;

		Intent intent = new Intent(this, SlitteActivity.class);
		String strAction = getIntent().getAction();

		// Only these three actions are passed on, together with all their extras. Any other launch
		// opens SlitteActivity plainly.
		if (SPLASH_INTENT_NOTIFICATION.equals(strAction) || SPLASH_INTENT_INTERCOM.equals(strAction) || SPLASH_INTENT_QR_CODE.equals(strAction))
		{
			intent.setAction(strAction);
			intent.putExtras(getIntent());
		}

		startActivity(intent);
		// Finished so that Back does not return to the splash screen.
		finish();
	}
}
