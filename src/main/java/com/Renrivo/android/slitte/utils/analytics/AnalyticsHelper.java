package com.Renrivo.android.slitte.utils.analytics;

import android.content.Context;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

/**
 * Helperclass to manage the analytics tracking with google analytics
 *
 * <p/>
 * This class implements a singleton pattern.
 *
 */
public class AnalyticsHelper {

    /**
     * Single shared instance; setEnableAnalytics resets it to null when the switch changes, so the
     * next getTracker call builds a new one.
     */
    private static AnalyticsHelper INSTANCE = null;
    private static boolean m_enableAnalytics;

    private GoogleAnalytics m_analytics;
    private Tracker m_android;
    private Tracker m_global;
    private ArrayList<Tracker> m_Trackers = new ArrayList<Tracker>();

    /**
     * Creates the trackers, if analytics is enabled.
     */
    public AnalyticsHelper(Context _context) {
        // When analytics is disabled no trackers are created, m_Trackers stays empty, every send
        // method below does nothing and getAndroidTracker returns null.
        if (m_enableAnalytics) {
            m_analytics = GoogleAnalytics.getInstance(_context);
            m_android = m_analytics.getTracker("UA-XXXXXXXX-1");
            m_global = m_analytics.getTracker("UA-XXXXXXXX-7");

            m_Trackers.add(m_android);
            m_Trackers.add(m_global);
        }
    }

    /**
     * Instance accessor. If the instance is not yet <br/>created, a new
     * AnalyticsHelper will be created, otherwise <br/>the existing instance is
     * returned.
     *
     * @return The current instance
     */
    public static AnalyticsHelper getTracker(Context _context) {

        // The instance is built with the context of the first caller after creation or reset;
        // later callers' contexts are not used.
        if (INSTANCE == null) {
            INSTANCE = new AnalyticsHelper(_context);
        }
        return INSTANCE;
    }

    public static void setEnableAnalytics(boolean _value) {
        if (_value != m_enableAnalytics) {
            // the trackers are made with the instance: the next one follows the switch
            INSTANCE = null;
        }
        m_enableAnalytics = _value;
    }

    public Tracker getAndroidTracker() {
        return m_android;
    }

    public void logTime(String _strCat, long _lTimeInNano, String _strName, String _strLabel) {
        for (Tracker tracker : m_Trackers) {
            // Integer division turns nanoseconds into milliseconds and drops the remainder, e.g.
            // 2,500,000 ns is sent as 2 ms.
            tracker.send(MapBuilder
                    .createTiming(_strCat, // Timing category (required)
                            _lTimeInNano / 1000000L, // Timing interval in milliseconds
                            // (required)
                            _strName, // Timing name
                            _strLabel) // Timing label
                    .build());
        }
    }

    public void sendView(String _viewName) {
        for (Tracker tracker : m_Trackers) {
            // The screen name is stored on the tracker itself, not in the hit, so it stays set for
            // hits sent after this one.
            tracker.set("&cd", _viewName);
            tracker.send(MapBuilder.createAppView().build());
        }
    }

    public void sendSocial(String _networkName, String _networkAction, String _target) {
        for (Tracker tracker : m_Trackers) {
            tracker.send(MapBuilder.createSocial(_networkName, _networkAction, _target).build());
        }
    }

    public void sendException(String _decription, boolean _fatal) {
        for (Tracker tracker : m_Trackers) {
            tracker.send(MapBuilder.createException(_decription, _fatal).build());
        }
    }

    public void sendEvent(String _category, String _action, String _label, long _value) {
        for (Tracker tracker : m_Trackers) {
            tracker.send(MapBuilder.createEvent(_category, _action, _label, _value).build());
        }
    }

    public void set(int _dimension, String _value) {
        for (Tracker tracker : m_Trackers) {
            // Each custom dimension value travels with an app-view hit on every tracker.
            tracker.send(MapBuilder.createAppView().set(Fields.customDimension(_dimension), _value).build());
        }
    }
}
