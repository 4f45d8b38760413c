/*
 * Sends a one-time test push request after each app upgrade and reports whether the push arrived
 * within four minutes. handleTestpush compares the version code saved in preferences with the
 * installed one and, when the installed one is newer, starts a daemon timer and sends the request
 * on a background task. If onTestpushReceived runs first, it cancels the timer, marks success and
 * sends positive feedback. Otherwise the Timeout task sends feedback with the flag still false.
 * The timer and the flag are static, so every caller of the singleton shares them.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.Timer;
import java.util.TimerTask;

public class TestpushManager
{
    //region Private Fields

    private static TestpushManager INSTANCE;
    /**
     * At most one timer is kept here: a new request or an arriving push stops it and clears it.
     */
    private static Timer m_timer;
    /**
     * Reset to false after every feedback send, so each round counts as failed until the push
     * arrives.
     */
    private static boolean m_bSuccess = false;
    private SlitteDataConnector m_sdc;
    private static final long TIMEOUT = 240000; // 4 minutes

    //endregion

    //region Constructor

    private TestpushManager()
    {
        Logger.enter();
        m_sdc = new SlitteDataConnector();
    }

    public static TestpushManager getInstance()
    {
        // Created on the first call; later calls return the same object and therefore the same
        // data connector.
        if (INSTANCE == null)
        {
            INSTANCE = new TestpushManager();
        }

        return INSTANCE;
    }

    //endregion

    //region Logic

    public void handleTestpush()
    {
        int iLastVersion = 0;
        
        // The default of 0 makes a fresh install count as older than the installed version, so the
        // first run always sends a request.
        iLastVersion = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_TESTPUSH_LAST_VERSION", iLastVersion);
        int iCurrentVersion = StaticMethods.getVersionCode(SlitteApp.getAppContext());

        // Example: saved 41 and installed 42 sends the request and stores 42; the next call
        // compares 42 < 42, which is false, so nothing is sent.
        if (iLastVersion < iCurrentVersion)
        {
            sendTestpushRequest();
            // Stored right after the request is dispatched rather than after feedback, so the test
            // runs once per version whatever its outcome.
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_TESTPUSH_LAST_VERSION", iCurrentVersion);
        }
    }
    
    private void sendTestpushRequest()
    {
        Logger.enter();
        // Stops a leftover timer so its Timeout cannot report on this new request.
        if (m_timer != null)
        {
            StaticMethods.stopTimer(m_timer);
            m_timer = null;
        }

        m_timer = TestpushTimerFactory.createTimer();
        // Armed before the request goes out, so even a push that arrives quickly finds a timer to
        // cancel.
        m_timer.schedule(new Timeout(), TIMEOUT);

        TaskExecutor.executeAsynchronous(new Runnable()
        {
            @Override
            public void run()
            {
                m_sdc.sendTestpush();
            }
        });
    }

    public void onTestpushReceived()
    {
        Logger.enter();
        if (m_timer != null)
        {
            StaticMethods.stopTimer(m_timer);
            m_timer = null;
        }

        // Set before the feedback call so the report carries true; sendTestpushFeedback resets it
        // afterwards.
        m_bSuccess = true;

        sendTestpushFeedback();
    }

    private void sendTestpushFeedback()
    {
        Logger.enter();
        m_sdc.sendTestpushFeedback(m_bSuccess);
        m_bSuccess = false;
    }

    //endregion

    //region Timeout

    private class Timeout extends TimerTask
    {
        @Override
        public void run()
        {
            // Runs on the timer thread after TIMEOUT ms; the flag is still false here, so this
            // reports failure.
            sendTestpushFeedback();
        }
    }

    //endregion

    private static class TestpushTimerFactory
    {
        //region Factory

        public static Timer createTimer()
        {
            // The second argument makes the timer thread a daemon, so a pending timeout does not
            // keep the process alive.
            return new Timer("TestpushTimer", true);
        }

        //endregion
    }
}
