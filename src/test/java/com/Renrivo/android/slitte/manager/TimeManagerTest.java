package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertEquals;

import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.stubs.SlitteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Time: TimeManager asks the time server (NTPManager) and keeps the difference to the device's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeManagerTest
{
	@Test
	public void theTimeServersDifferenceIsKeptAndStaysWhenTheServerDoesNotAnswer() throws Exception
	{
		// an earlier answer found the device's clock an hour behind
		Preferences.setPreference(SlitteTestSupport.context(), "PREF_NTP_SERVERDIFF", 3600L);

		// no time server: the kept difference still counts
		long lTime = TimeManager.getInstance().getUTCTime();
		// getUTCTime counts seconds, so 3600 is the kept hour; the delta of one lets a second tick
		// between the two readings.
		assertEquals(System.currentTimeMillis() / 1000 + 3600, lTime, 1);
		assertEquals(3600L, Preferences.getPreference(SlitteTestSupport.context(), "PREF_NTP_SERVERDIFF", 0L));

		// the time server (the machine's clock, as the device's) answers: the new difference is kept
		SlitteServer server = SlitteTestSupport.startServer();
		try
		{
			assertEquals(System.currentTimeMillis() / 1000, TimeManager.getInstance().getUTCTime(), 1);
			// The server answers with the machine's clock, which is also the device's, so the new
			// difference is 0 within a second.
			assertEquals(0L, Preferences.getPreference(SlitteTestSupport.context(), "PREF_NTP_SERVERDIFF", 3600L), 1);
		}
		finally
		{
			server.stop();
		}
	}
}
