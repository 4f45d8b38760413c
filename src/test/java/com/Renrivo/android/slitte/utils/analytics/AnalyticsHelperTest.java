package com.Renrivo.android.slitte.utils.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.stubs.SlitteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Analytics: the location's Settings (AllowGoogleAnalytics) switch AnalyticsHelper on and off; its hits go to
 * the analytics stand-in, which logs them (tag "Analytics").
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest
{
	private SlitteServer m_server;

	@Before
	public void start() throws Exception
	{
		// Reset, so the helper reads each start's Settings anew.
		SlitteTestSupport.resetSingletons();
		m_server = SlitteTestSupport.startServer();
	}

	@After
	public void stop()
	{
		m_server.stop();
	}

	/** was the request to this portal function timed by a hit? */
	private static boolean timed(String _strFunction)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
		{
			// utl holds the timed request's label. The comma after the name keeps "GetTabs" from
			// matching a longer name that starts with it.
			if (item.msg.contains("&utl=" + _strFunction + ","))
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void settingsSwitchTheHitsOnAndOff() throws Exception
	{
		// allowed: the requests after GetSettings are timed
		m_server.setData("Settings", "AllowGoogleAnalytics", 1);
		SlitteTestSupport.startApp();
		assertTrue(timed("GetTabs"));

		// no longer allowed: the next start's requests send nothing
		m_server.setData("Settings", "AllowGoogleAnalytics", 0);
		// Clear the log, so hits from the first start do not count.
		ShadowLog.clear();
		SlitteTestSupport.startApp();
		assertFalse(timed("GetTabs"));
	}
}
