/*
 * Reads the kiosk-mode and system-UI flags from preferences, relaunches the splash screen activity
 * in a new task when either calls for it, and then stops itself at once.
 */
package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.utils.Preferences;

public class ActivityStartService extends Service
{
    // ####################### Override Service ##########################

    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.enter();
        return null;
    }

    @Override
    public int onStartCommand(Intent _intent, int _flags, int _startId)
    {
        Logger.enter();

        boolean bKioskModeActive = Preferences.getPreference(getApplicationContext(), "PREFERENCES_KIOSK_MODE_IS_ACTIVE", false);
        boolean bIsSystemUIVisible = Preferences.getPreference(getApplicationContext(), "PREFERENCES_KIOSK_MODE_IS_SYSTEM_UI_VISIBLE", true);

        // Either condition is enough, so hiding the system UI relaunches the app even with kiosk
        // mode off. With the defaults (false, true), nothing is started.
        if (bKioskModeActive || !bIsSystemUIVisible)
        {
            Intent intent = new Intent(this, SlitteSplashScreenActivity.class);
            // A new-task flag is required because the activity is started from a service context,
            // not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // The service does its one job per start command and does not stay running.
        stopSelf();

        return super.onStartCommand(_intent, _flags, _startId);
    }
}
