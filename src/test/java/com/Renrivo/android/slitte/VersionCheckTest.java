/*
 * Drives only the splash screen through the version check, with a fresh server for each test, so
 * the values a test sets in the VersionCheck section affect that test alone. runStart alternates
 * running the started services and the main looper until either an alert dialog is showing or the
 * splash has queued the next activity. opened then reads which activity that is. The tests cover
 * the intro text, the warning and stop limits and an unreachable version server.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.Renrivo.android.stubs.SlitteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The version gate at start: the splash asks the version server (ClientVersionChecker) before it opens
 * the main screen. The app is version 1; each test moves the server's limits (data file section VersionCheck).
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest
{
	/**
	 * Not static: started before and stopped after each test, not once per class.
	 */
	private SlitteServer m_server;

	@Before
	public void start() throws Exception
	{
		// The singletons are forgotten before the server starts, as SlitteServerTest's reset does
		// before each test.
		SlitteTestSupport.resetSingletons();
		m_server = SlitteTestSupport.startServer();
	}

	@After
	public void stop()
	{
		m_server.stop();
	}

	/** starts the launcher activity and runs the start until it shows a dialog (returned) or opens the main screen (null) */
	private static AlertDialog runStart(final Activity _splash) throws Exception
	{
		// Each polling round runs the services the splash has started, since the check's result
		// does not arrive without them.
		SlitteTestSupport.waitFor(() -> {
			SlitteTestSupport.runStartedServices();
			// peek leaves the queued activity in place, so opened() can still take it.
			return showingDialog() != null || shadowOf(_splash).peekNextStartedActivity() != null;
		});
		return showingDialog();
	}

	private static AlertDialog showingDialog()
	{
		// The latest dialog may already be dismissed; only one still showing counts.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return (dialog != null && dialog.isShowing()) ? dialog : null;
	}

	private static Activity newSplash()
	{
		// setup() takes the splash through create, start and resume, which begins the start.
		return Robolectric.buildActivity(SlitteSplashScreenActivity.class).setup().get();
	}

	private static String opened(Activity _splash) throws Exception
	{
		// Throws AssertionError if no activity starts within 100 rounds.
		return SlitteTestSupport.runUntilActivityStarted(_splash).getComponent().getClassName();
	}

	@Test
	public void okGoesOnAndShowsTheIntroTextOnce() throws Exception
	{
		// The text is sent with HTML entities; the expected message has them decoded.
		m_server.setData("VersionCheck", "IntroText", "Neu: Bestellen am Tisch f&uuml;r alle G&auml;ste");
		m_server.setData("VersionCheck", "IntroTextTS", 1717000000L);

		Activity splash = newSplash();
		AlertDialog dialog = runStart(splash);
		assertEquals("Neu: Bestellen am Tisch für alle Gäste", shadowOf(dialog).getMessage().toString());
		// The negative button closes the dialog and lets the start go on to the main screen.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(SlitteActivity.class.getName(), opened(splash));
		assertTrue(m_server.getCalls().contains("POST updates.example/iphonerep/versioncheck/versioncheck.aspx"));

		// the next start goes straight on
		Activity second = newSplash();
		// The intro text shows only once, so the second splash gets no dialog.
		assertNull(runStart(second));
		assertEquals(SlitteActivity.class.getName(), opened(second));
	}

	@Test
	public void warningShowsTheServersTextThenGoesOn() throws Exception
	{
		// The app is version 1, so a warning limit of 2 puts it below.
		m_server.setData("VersionCheck", "WarningBelow", 2);

		Activity splash = newSplash();
		AlertDialog dialog = runStart(splash);
		assertEquals("Bitte aktualisiere die App bald, diese Version wird nicht mehr lange unterstützt.", shadowOf(dialog).getMessage().toString());
		SlitteTestSupport.runStartedServices();
		// While the warning is open, running the services opens nothing: the start waits for the
		// button.
		assertNull(shadowOf(splash).peekNextStartedActivity());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(SlitteActivity.class.getName(), opened(splash));
	}

	@Test
	public void stopShowsTheServersTextAndGoesNoFurther() throws Exception
	{
		m_server.setData("VersionCheck", "StopBelow", 2);

		Activity splash = newSplash();
		AlertDialog dialog = runStart(splash);
		assertEquals("Diese Version wird nicht mehr unterstützt. Bitte lade die neue Version.", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SlitteTestSupport.runStartedServices();
		// The splash finishes itself and queues no next activity.
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).peekNextStartedActivity());
	}

	@Test
	public void unreachableVersionServerLetsTheAppGoOn() throws Exception
	{
		// Stopping the server makes the version request fail; @After stops it a second time.
		m_server.stop();

		Activity splash = newSplash();
		assertNull(runStart(splash));
		assertEquals(SlitteActivity.class.getName(), opened(splash));
	}
}
