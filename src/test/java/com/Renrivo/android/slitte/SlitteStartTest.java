/*
 * Starts the app through the splash screen against the server replacement and checks which tabs
 * the main screen shows: those the server sends and, with no active network, only those of
 * taborder. tabTitles reads the titles from the pager's adapter in page order, and SlitteTabsTest
 * uses it too. The first test also selects every tab to prove its fragment builds a view, then
 * draws the window into a PNG.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;


import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The start of the app. Also the README's start command: it prints the tabs shown and saves target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlitteStartTest extends SlitteServerTest
{
	/**
	 * Titles in pager order, index 0 to count minus one; the left menu is expected to hold the
	 * same number of rows.
	 */
	public static ArrayList<String> tabTitles(SlitteActivity _activity)
	{
		ViewPager pager = (ViewPager) _activity.findViewById(R.id.vpSlittePager);
		ArrayList<String> alTitles = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
		{
			// getPageTitle returns a CharSequence, so toString is needed for the list to equal a
			// list of Strings.
			alTitles.add(pager.getAdapter().getPageTitle(i).toString());
		}
		return alTitles;
	}

	@Test
	public void startLoadsTheLocationsTabsFromTheServerAndShowsThem() throws Exception
	{
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		ArrayList<String> alTitles = tabTitles(activity);
		System.out.println("Tabs shown: " + alTitles);

		// the data file's tabs by SortID: the seven of taborder plus the RSS and eTickets tabs; "Admin" and "Intern" are for UAC group 3 only
		assertEquals(Arrays.asList("AKTUELL", "FOTOS", "TERMINE", "INTERCOM", "BESTELLEN", "KONTO", "ÜBER UNS", "PRESSE", "ETICKETS"), alTitles);
		assertEquals(alTitles.size(), ((ListView) activity.findViewById(R.id.lvSlitteLeftMenu)).getAdapter().getCount());
		// Proves the tabs came from the server's answer and not only from the built-in taborder.
		assertTrue(m_server.getCalls().contains("POST portal.service.example/SlitteFBapp/Misc/GetTabs"));

		// selecting each tab shows its fragment
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpSlittePager);
		// setCurrentItem without smooth scrolling, then idle, so the page change and its fragment
		// transaction have run before the view is checked.
		for (int i = alTitles.size() - 1; i >= 0; i--)
		{
			pager.setCurrentItem(i, false);
			SlitteTestSupport.idle();
			// For a page the adapter already holds, instantiateItem returns that fragment; the
			// tab's title is the failure message.
			assertNotNull(alTitles.get(i), ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView());
		}

		// The path is relative to the working directory, and FileOutputStream fails if target/ is
		// not there.
		saveScreen(activity, new File("target/start-screen.png"));
	}

	@Test
	public void firstStartWithoutNetworkShowsTheTabsOfTaborder() throws Exception
	{
		ConnectivityManager cm = (ConnectivityManager) SlitteTestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app cannot ask the server, so it falls back to taborder's
		// seven tabs, without PRESSE and ETICKETS.
		shadowOf(cm).setActiveNetworkInfo(null);

		SlitteActivity activity = SlitteTestSupport.startApp().get();

		assertEquals(Arrays.asList("AKTUELL", "FOTOS", "TERMINE", "INTERCOM", "BESTELLEN", "KONTO", "ÜBER UNS"), tabTitles(activity));
	}

	/**
	 * createBitmap throws on a zero width or height, so this needs the window laid out, which
	 * setup() in startApp does; the native graphics mode on the class makes the drawing produce
	 * real pixels.
	 */
	private static void saveScreen(SlitteActivity _activity, File _file) throws Exception
	{
		View root = _activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(_file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
