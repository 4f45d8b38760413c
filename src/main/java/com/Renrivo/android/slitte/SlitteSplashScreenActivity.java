package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.events.OnSplashScreenProgressChangedEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

/**
 * Start-Activity: lädt alle Daten der Location über den SlitteDataService und öffnet dann die SlitteActivity.
 * Die Intents von Push (SPLASH_INTENT_NOTIFICATION, SPLASH_INTENT_INTERCOM) und Widget (SPLASH_INTENT_QR_CODE) werden an die SlitteActivity weitergereicht.
 */
public class SlitteSplashScreenActivity extends Activity
{
	public static final String SPLASH_INTENT_NOTIFICATION = "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION";
	public static final String SPLASH_INTENT_INTERCOM = "com.Renrivo.android.slitte.SPLASH_INTENT_INTERCOM";
	public static final String SPLASH_INTENT_QR_CODE = "com.Renrivo.android.slitte.SPLASH_INTENT_QR_CODE";

	private ProgressBar m_pbProgress;
	private boolean m_bSlitteActivityStarted = false;

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);

		setContentView(R.layout.activity_splash);
		m_pbProgress = (ProgressBar) findViewById(R.id.pbSplashProgress);

		EventBus.getInstance().register(this);

		// bei jedem Start für Push anmelden (Sender-ID wie im C2DMReceiver); die ID kommt über C2DMReceiver.onRegistrered
		C2DMBaseReceiver.register(this, "YOUR_GCM_SENDER_ID");

		if (StaticMethods.hasNetworkConnection(this))
		{
			startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All));
		}
		else
		{
			// ohne Netz: Tabs aus der Datenbank bzw. aus R.string.taborder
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

		if (_event.getDataType() == Globals.eDataTypes.All)
		{
			startSlitteActivity();
		}
	}

	private void startSlitteActivity()
	{
		Logger.enter();

		if (m_bSlitteActivityStarted)
		{
			return;
		}
		m_bSlitteActivityStarted = true;

		Intent intent = new Intent(this, SlitteActivity.class);
		String strAction = getIntent().getAction();

		if (SPLASH_INTENT_NOTIFICATION.equals(strAction) || SPLASH_INTENT_INTERCOM.equals(strAction) || SPLASH_INTENT_QR_CODE.equals(strAction))
		{
			intent.setAction(strAction);
			intent.putExtras(getIntent());
		}

		startActivity(intent);
		finish();
	}
}
