/*
 * Gives the current UTC time in seconds, corrected by an offset from an NTP server. The singleton
 * constructor sets the NTP client's host and port. Each call asks for the server time and, when it
 * comes from the server, stores the offset in preferences. The last stored offset (0 if none) is
 * then added to the device clock.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.NTPLibrary.NTPManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

public class TimeManager
{
    private static TimeManager INSTANCE;
    private static final String NTP_HOST = "time-server.example";
    private static final int NTP_PORT = 123;

    private TimeManager()
    {
        NTPManager.getInstance().setHost("pool.ntp.org");
        NTPManager.getInstance().setPort(NTP_PORT);
    }

    public static TimeManager getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new TimeManager();
        }

        return INSTANCE;
    }

    public long getUTCTime()
    {
        Logger.enter();
        // Only a SERVER answer refreshes the stored offset; otherwise the last saved offset is
        // used, so a failed query does not discard an earlier correction.
        if (NTPManager.getInstance().getTime() == NTPManager.NTPSTATE.SERVER)
        {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_NTP_SERVERDIFF", NTPManager.getInstance().getModel()
                    .getDiff());
        }
        // Seconds since the epoch plus the offset; for example 1000500 ms gives 1000 s, and with
        // an offset of 3 the result is 1003.
        long retval = (System.currentTimeMillis() / 1000)
                + Preferences.getPreference(SlitteApp.getAppContext(), "PREF_NTP_SERVERDIFF", 0L);

        Logger.e("UTC Time: " + retval);

        return retval;
    }
}
