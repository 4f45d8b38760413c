/*
 * Tests the sideload update offer in the ticker header against a stub server whose Settings give
 * StoreData version 2. In the first test the offer is visible, a click downloads the APK and
 * starts a package-archive install intent for the stored file, and the offer hides. In the second
 * test, only the installer package differs, and the offer stays hidden. Each test resets the
 * singletons, starts its own server in start and stops it in stop.
 */
package com.Renrivo.android.slitte.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.stubs.SlitteServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The sideload update: the ticker's header offers a newer APK of the server (Settings StoreData.Version; the
 * app is version 1) unless the app came from the store; APKDownloader loads it and starts the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class TickerUpdateTest
{
	/**
	 * Server of the current test, created in start and stopped in stop.
	 */
	private SlitteServer m_server;

	@Before
	public void start() throws Exception
	{
		// Singletons are reset before the server starts, so state left by an earlier test in the
		// same process does not carry into this one.
		SlitteTestSupport.resetSingletons();
		m_server = SlitteTestSupport.startServer();
		m_server.setData("Settings", "StoreData", new JSONObject().put("Version", 2).put("URL", "market://details?id=com.Renrivo.android.Slitte5914110648"));
	}

	@After
	public void stop()
	{
		m_server.stop();
	}

	@Test
	public void newerVersionIsOfferedLoadedAndInstalled() throws Exception
	{
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		final View update = activity.findViewById(R.id.rlUpdateContainer);
		assertEquals(View.VISIBLE, update.getVisibility());

		update.performClick();
		final Application app = (Application) SlitteTestSupport.context();
		// Waits for both an activity started on the application context and the offer hidden;
		// peekNextStartedActivity leaves the intent queued for getNextStartedActivity below.
		SlitteTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && update.getVisibility() == View.GONE);

		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The stored file's name and the start of its text are checked, so the install intent
		// points at the downloaded file and not just at any path.
		assertEquals("59141-10648.apk", apk.getName());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("Slitte 59141-10648 version 2\n"));
	}

	@Test
	public void noOfferWhenInstalledFromTheStore() throws Exception
	{
		// The store's installer package is set for this app before it starts, and this alone keeps
		// the offer hidden.
		SlitteTestSupport.context().getPackageManager().setInstallerPackageName(SlitteTestSupport.context().getPackageName(), "com.android.vending");

		SlitteActivity activity = SlitteTestSupport.startApp().get();
		assertEquals(View.GONE, activity.findViewById(R.id.rlUpdateContainer).getVisibility());
	}
}
