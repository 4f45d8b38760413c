/*
 * Runs data requests one intent at a time on the IntentService worker thread, choosing the job by
 * the first matching extra in a fixed order. A data-type ordinal triggers a download through
 * SlitteDataConnector, followed by completion and full-progress events. A Settings parcel is saved
 * only when its push options changed, and is then mirrored into preferences. A device-name flag
 * sends device data and optionally a test push. An intercom flag loads threads and announces it.
 * While the service exists, it listens on the event bus so a stop-transfer event can interrupt the
 * connector.
 */
package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Intent;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Settings;
import com.Renrivo.android.slitte.events.OnInterComThreadsLoaded;
import com.Renrivo.android.slitte.events.OnSplashScreenProgressChangedEvent;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.TestpushManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

/**
 * Dieser Service wird über andere Aktivitäten/Fragmente/Services aufgerufen und kommuniziert mit dem SDC (SlitteDataConnector). Er lässt sich asynchron asusführen (gut für z.B. einen Refresh-Button in einer Activity)
 */
public class SlitteDataService extends IntentService
{
	/**
	 * Holds an eDataTypes ordinal, as written by DataIntentFactory.
	 */
	public static final String   SLITTE_DATA_TYPE = "SLITTE_DATA_TYPE";
	public static final String   SLITTE_SAVE_DEVICE_NAME = "SLITTE_SAVE_DEVICE_NAME";
	public static final String   SLITTE_SETTING = "SLITTE_SETTING";	
    public static final String   SLITTE_INTERCOM = "SLITTE_INTERCOM";
	/**
	 * Checked only together with SLITTE_SAVE_DEVICE_NAME.
	 */
	public static final String   SLITTE_SEND_TESTPUSH = "SLITTE_SEND_TESTPUSH";

	/**
	 * One connector per service instance. The worker thread and onStopTransfer both use it.
	 */
	private SlitteDataConnector m_sdcDataService;

	// ####################### Constructor ##########################

    public SlitteDataService()
	{
		super("SlitteDataService");
		Logger.enter();

		m_sdcDataService = new SlitteDataConnector();
    }

	@Override
    /**
	 * onCreate on Service created, do initialization here
	 */
    public void onCreate()
    {
    	Logger.enter();
        super.onCreate();

		// Registered for the service's whole lifetime, so a stop event can reach the connector
		// while an intent is being handled.
		EventBus.getInstance().register(this);
	}

	@Override
	/**
	 * This is the last method as shutdown, do any clearing up here
	 */
    public void onDestroy()
	{
    	Logger.enter();
        super.onDestroy();
	  
		EventBus.getInstance().unregister(this);
    }

	// ####################### Override Service ##########################
	@Override
	protected void onHandleIntent(Intent _intent)
	{
		Logger.enter();
		
		// Prüfen, ob Daten vorhanden -----------
		if (_intent != null)
		{
			if (_intent.hasExtra(SLITTE_DATA_TYPE))
			{
				// The ordinal is decoded with values(). A missing or non-int value falls back to
				// 0, the first constant, and the value must lie within the enum's range.
				Globals.eDataTypes eType = Globals.eDataTypes.values()[_intent.getIntExtra(SLITTE_DATA_TYPE, 0)];
				boolean bSuccess = true;

				try
				{
					// If this throws, the error is only logged, and both events below are still
					// posted.
					bSuccess = m_sdcDataService.getSlitteData(eType);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Logger.e(e.getMessage());
				}

				// Posten, um zurück zur Acitivy zu gelangen
				EventBus.getInstance().post(new OnUpdateCompleteEvent(eType, bSuccess));
                // Full progress is posted after every data request, whatever the outcome.
                EventBus.getInstance().post(new OnSplashScreenProgressChangedEvent(100));
				
			}
			else if (_intent.hasExtra(SLITTE_SETTING))
			{
				Settings oldSettings = new Settings();				
				Settings newSettings = (Settings)_intent.getParcelableExtra(SLITTE_SETTING);

				// hasPushChanged against a freshly constructed Settings decides whether anything
				// is sent. Unchanged push options cause no request and no preference writes.
				if (oldSettings != null && newSettings != null && oldSettings.hasPushChanged(newSettings))
				{					
					boolean bSucces = m_sdcDataService.saveSettings(newSettings);
									
					Logger.d("SLITTE_SETTING: " + bSucces);
					
					// Preferences are written only after a successful save, so a failed save
					// leaves the stored push options untouched.
					if(bSucces)
					{
						Preferences.setPreference(SlitteApp.getAppContext(), "push_news",newSettings.getPushNews());
						Preferences.setPreference(SlitteApp.getAppContext(), "push_events", newSettings.getUsePushEvents());
						Preferences.setPreference(SlitteApp.getAppContext(), "push_confirm", newSettings.getPushConfirm());
						Preferences.setPreference(SlitteApp.getAppContext(), "push_intercom", newSettings.getPushInterCom());											
					}					
				}
			}
			else if(_intent.hasExtra(SLITTE_SAVE_DEVICE_NAME))
			{
				m_sdcDataService.sendDeviceData();
				// The test push runs after the device data is sent, and only when the extra is
				// explicitly true.
				if(_intent.getBooleanExtra(SLITTE_SEND_TESTPUSH, false))
				{
					TestpushManager.getInstance().handleTestpush();
				}
			}
            else if(_intent.hasExtra(SLITTE_INTERCOM))
            {
                m_sdcDataService.getInterComThreads();
                // Posted once the call returns, with no success flag.
                EventBus.getInstance().post(new OnInterComThreadsLoaded());
            }
    	}
	}

	//################### Eventbus ###########################
	
	@Subscribe
	public void onStopTransfer(OnStopDataTransferEvent _event)
	{
		Logger.enter();
		
		// Lets another component halt the connector's current transfer without touching the intent
		// queue.
		m_sdcDataService.stopDataTransfer();
	}
	
	// Inner Class ##########################
    public static class DataIntentFactory
    {
        /**
         * Builds an intent that only sets SLITTE_DATA_TYPE, so onHandleIntent takes its first
         * branch. The ordinal written here is what values() decodes there.
         */
        public static Intent createDataRequestIntent(Globals.eDataTypes _eDataType)
        {
            Logger.enter();

            Intent intent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
            intent.putExtra(SlitteDataService.SLITTE_DATA_TYPE, _eDataType.ordinal());
            return intent;
        }
    }
}
