package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.Renrivo.android.database.manager.DBInterComManager;
import com.Renrivo.android.SAXParser.ShadowSaxXml;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.sdk.LoginActivity;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteStartTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.URLFragement;
import com.Renrivo.android.slitte.json.intercom.JsonInterComThreadModel;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Login, logout, Facebook permissions and check-in.
 */
public class LoginManagerTest extends SlitteServerTest
{
	@Before
	public void reset() throws Exception
	{
		SlitteTestSupport.resetSingletons();
		// the device stands at the location (the last fix the app saved)
		Preferences.setPreference(SlitteTestSupport.context(), StaticMethods.PREF_LOCATION_LAT, "52.0684");
		// The check-in test later changes the latitude to move away from the location and back.
		Preferences.setPreference(SlitteTestSupport.context(), StaticMethods.PREF_LOCATION_LONG, "7.0126");
	}

	@After
	public void noFacebookUser()
	{
		// Clearing the configured user after each test keeps a user set by one test from being
		// used by the next.
		Session.setConfiguredUser(null);
	}

	private static String pref(String _strKey)
	{
		// Returns null when the key was never stored or was removed, which the failed-login and
		// logout assertions check for.
		return Preferences.getPreference(SlitteTestSupport.context(), _strKey, (String) null);
	}

	/** the check-in item in the ticker's list header */
	private static View checkInItem(SlitteActivity _activity)
	{
		ViewPager pager = (ViewPager) _activity.findViewById(R.id.vpSlittePager);
		ListView lvTicker = (ListView) pager.findViewById(R.id.lvFragmentTickerList);
		ListAdapter adapter = lvTicker.getAdapter();
		// Only header positions are visited, and the first header view that contains
		// rlFBCheckInContainer gives the item.
		for (int i = 0; i < lvTicker.getHeaderViewsCount(); i++)
		{
			View item = adapter.getView(i, null, lvTicker).findViewById(R.id.rlFBCheckInContainer);
			if (item != null)
			{
				return item;
			}
		}
		// The test fails here when no header holds the item, instead of going on with null.
		throw new AssertionError("no check-in item");
	}

	/** the web view of the tab at _iPosition (a URL tab) */
	private static WebView webViewOfTab(SlitteActivity _activity, int _iPosition)
	{
		ViewPager pager = (ViewPager) _activity.findViewById(R.id.vpSlittePager);
		// The page is selected and idle() runs before instantiateItem is asked for the fragment;
		// the cast to URLFragement makes any other tab type fail with ClassCastException.
		pager.setCurrentItem(_iPosition);
		SlitteTestSupport.idle();
		return ((URLFragement) pager.getAdapter().instantiateItem(pager, _iPosition)).getWebView().getRefreshableView();
	}

	/** the page calls chayns://chaynsCall(...) */
	private static void chaynsCall(WebView _webView, String _strCall)
	{
		shadowOf(_webView).getWebViewClient().shouldOverrideUrlLoading(_webView, "chayns://chaynsCall(" + _strCall + ")");
		SlitteTestSupport.idle();
	}

	/** opens the login screen the app started and presses its button; returns it after it finished */
	private static LoginActivity pressLogin(Activity _activity) throws Exception
	{
		// The intent is taken from the activity's queue of started activities, so each call uses
		// up exactly one login start.
		Intent intent = shadowOf(_activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

		// The login screen is built with the app's own intent so it sees the same extras, and
		// setup() brings it to resumed before its button is clicked.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		login.findViewById(com.Renrivo.android.sdk.R.id.btnLogin).performClick();
		// Waits until the login screen is finishing, whether or not the login worked; callers
		// check the preferences to tell the outcomes apart.
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return login.isFinishing();
			}
		});
		return login;
	}

	/** the services started since the last call, by class name and extras */
	private static ArrayList<String> startedServices()
	{
		ArrayList<String> alServices = new ArrayList<String>();
		Intent intent;
		// getNextStartedService removes each intent it returns, so a later call lists only the
		// services started after this one; each entry is the short class name followed by the
		// extras Bundle as text.
		while ((intent = shadowOf((Application) SlitteTestSupport.context()).getNextStartedService()) != null)
		{
			alServices.add(intent.getComponent().getShortClassName() + intent.getExtras());
		}
		return alServices;
	}

	@Test
	public void facebookConnectFromThePageLogsInStoresTheUserReloadsAndAnswersThePage() throws Exception
	{
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		assertEquals(View.GONE, checkInItem(activity).getVisibility());

		WebView webView = webViewOfTab(activity, 6);
		// Runs the services that the start and the tab selection queued before the login begins.
		SlitteTestSupport.runStartedServices();
		Session.setConfiguredUser(SlitteTestSupport.USER_TOKEN);
		// Command 8 from the page starts the login screen, which pressLogin then drives.
		chaynsCall(webView, "8");
		pressLogin(activity);

		// the server's account of the token
		assertEquals(SlitteTestSupport.USER_ID, pref("facebook_id"));
		assertEquals(SlitteTestSupport.USER_TOKEN, pref("facebook_access_token"));
		assertEquals("Ben", pref("facebook_firstname"));
		assertEquals("Becker", pref("facebook_lastname"));

		// tabs, InterCom and QR code load again; the ticker offers the check-in; the page gets facebookLogin(...)
		String strServices = startedServices().toString();
		// Extras appear as key=value inside the Bundle text, so the tabs reload is matched by the
		// ordinal of eDataTypes.Tabs.
		assertTrue(strServices, strServices.contains("SLITTE_DATA_TYPE=" + Globals.eDataTypes.Tabs.ordinal()));
		assertTrue(strServices, strServices.contains("SLITTE_INTERCOM="));
		assertTrue(strServices, strServices.contains("QRCodeUpdateService"));
		assertEquals(View.VISIBLE, checkInItem(activity).getVisibility());
		// The page's callback gets the id, the full name, an empty string and "0" as double-quoted
		// values inside one single-quoted argument.
		assertEquals("javascript:facebookLogin('\"" + SlitteTestSupport.USER_ID + "\",\"Ben Becker\",\"\",\"0\"')", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void failedLoginWithoutFacebookUserOrWithAnUnknownTokenStoresNothing() throws Exception
	{
		SlitteActivity activity = SlitteTestSupport.startApp().get();

		// no Facebook user on the device: the session does not open (as NFC and ordering start the login)
		LoginManager.getInstance().login(activity);
		// login is called straight on the manager here, with no page involved, and pressLogin
		// still waits for the screen to finish.
		pressLogin(activity);
		assertNull(pref("facebook_id"));

		// a token the server does not know: /me answers 400
		Session.setConfiguredUser("EAAFbUnknownToken");
		LoginManager.getInstance().login(activity);
		pressLogin(activity);
		// The /me call shows the token reached the server, and after its 400 answer every identity
		// preference stays unset and the check-in item stays hidden.
		assertTrue(m_server.getCalls().contains("GET graph.facebook.com/me"));
		assertNull(pref("facebook_id"));
		assertNull(pref("facebook_access_token"));
		assertEquals(View.GONE, checkInItem(activity).getVisibility());
	}

	@Test
	public void logoutClearsTheIdentityAndTheInterComTables() throws Exception
	{
		SlitteTestSupport.logIn(SlitteTestSupport.ADMIN_TOKEN, SlitteTestSupport.ADMIN_ID);
		Preferences.setPreference(SlitteTestSupport.context(), "facebook_firstname", "Anna");
		Preferences.setPreference(SlitteTestSupport.context(), "net_payment_activated", true);
		Preferences.setPreference(SlitteTestSupport.context(), "PREFERENCES_USER_IS_PAGE_ADMIN", true);
		// One unread thread is stored so that the count dropping from 1 to 0 proves logout clears
		// the InterCom tables.
		DBInterComManager.getInstance().updateOrAddInterComThread(new JsonInterComThreadModel(new JSONObject("{\"ThreadUID\":\"7f3a\","
				+ "\"Subject\":\"Reservierung\",\"LastDate\":1717300000,\"ReadFlag\":false,\"Name\":\"Anna Albers\",\"Messages\":[]}")));
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		assertEquals(View.VISIBLE, checkInItem(activity).getVisibility());
		assertEquals(1, DBInterComManager.getInstance().getUnreadInterComThreadsCount());
		// Drains the services queued by the start, so the list read after logout holds only what
		// logout started.
		startedServices();

		LoginManager.getInstance().logout();
		SlitteTestSupport.idle();

		for (String strKey : new String[] {"facebook_access_token", "facebook_id", "facebook_firstname"})
		{
			assertNull(strKey, pref(strKey));
		}
		assertFalse(Preferences.getPreference(SlitteTestSupport.context(), "net_payment_activated", false));
		// With a default of true this passes only if logout stored false for the admin flag,
		// because a removed key would return the default.
		assertFalse(Preferences.getPreference(SlitteTestSupport.context(), "PREFERENCES_USER_IS_PAGE_ADMIN", true));
		assertEquals(0, DBInterComManager.getInstance().getUnreadInterComThreadsCount());
		assertEquals(View.GONE, checkInItem(activity).getVisibility());
		String strServices = startedServices().toString();
		assertTrue(strServices, strServices.contains("QRCodeUpdateService") && strServices.contains("SLITTE_DATA_TYPE=" + Globals.eDataTypes.Tabs.ordinal()));
	}

	@Test
	@Config(shadows = ShadowSaxXml.class)
	public void aLoginThatInsertsTabsBeforeTheShownOneKeepsEachPageWithItsTabAndTheTickerOffersTheCheckIn() throws Exception
	{
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpSlittePager);
		// Showing eTickets first means the tabs added by the login are inserted before the current
		// item.
		EventBus.getInstance().post(new OnSelectTapEvent("etickets", null));
		SlitteTestSupport.runStartedServices();

		// the page admin logs in (as NFC and ordering start it): the tabs of her group come before eTickets
		Session.setConfiguredUser(SlitteTestSupport.ADMIN_TOKEN);
		LoginManager.getInstance().login(activity);
		pressLogin(activity);
		SlitteTestSupport.runStartedServices();
		// The group's tab now has a lower index than the current item while eTickets is still
		// shown, so the current index moved with the insertion.
		assertTrue(SlitteStartTest.tabTitles(activity).indexOf("VERWALTUNG") < pager.getCurrentItem());
		assertEquals("ETICKETS", pager.getAdapter().getPageTitle(pager.getCurrentItem()));

		// every tab opens and shows its own page
		for (int i = pager.getAdapter().getCount() - 1; i >= 0; i--)
		{
			pager.setCurrentItem(i);
			SlitteTestSupport.idle();
			Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, i);
			assertTrue(fragment.isAdded());
			assertEquals(pager.getAdapter().getPageTitle(i), ((Tab) fragment.getArguments().getParcelable(Tab.TAB_ARGS_PARCEL)).getText().toUpperCase());
		}
		assertEquals(View.VISIBLE, checkInItem(activity).getVisibility());
	}

	@Test
	public void logoutFromTheMenuRemovesTheGroupTabs() throws Exception
	{
		SlitteTestSupport.logIn(SlitteTestSupport.ADMIN_TOKEN, SlitteTestSupport.ADMIN_ID);
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		assertTrue(SlitteStartTest.tabTitles(activity).contains("VERWALTUNG"));
		// The menu item with id 4, the one clicked below to log out, is visible only while a user
		// is logged in.
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(4).isVisible());

		assertTrue(shadowOf(activity).clickMenuItem(4));
		SlitteTestSupport.runStartedServices();
		assertNull(pref("facebook_access_token"));
		assertFalse(SlitteStartTest.tabTitles(activity).contains("VERWALTUNG"));
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(4).isVisible());
	}

	@Test
	public void thePageAsksForPermissionsAndGetsTheResult() throws Exception
	{
		SlitteTestSupport.logIn(SlitteTestSupport.USER_TOKEN, SlitteTestSupport.USER_ID);
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		WebView webView = webViewOfTab(activity, 6);

		// cmd 40: the page's function gets the result
		chaynsCall(webView, "40,'publish_actions','onPermissions()'");
		// The third argument names the callback, and the result goes inside its parentheses: true
		// while the session is open.
		assertEquals("javascript:onPermissions(true)", shadowOf(webView).getLastLoadedUrl());

		// cmd 7: the tab's page is loaded again with the ExecCommand
		chaynsCall(webView, "7,'publish_actions','ExecCommand=checkin'");
		// For command 7 the third argument is added to the tab's URL as one more query parameter.
		assertEquals("http://tapps.example/slitte/about.aspx?SiteID=59141-10648&ExecCommand=checkin", shadowOf(webView).getLastLoadedUrl());

		// logged out, the session is closed: refused
		LoginManager.getInstance().logout();
		// After logout the same request is answered with false.
		chaynsCall(webView, "40,'publish_actions','onPermissions()'");
		assertEquals("javascript:onPermissions(false)", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void checkInFromTheTickerHeaderPostsItForTheUserAndHidesTheItem() throws Exception
	{
		SlitteTestSupport.logIn(SlitteTestSupport.USER_TOKEN, SlitteTestSupport.USER_ID);
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		final View item = checkInItem(activity);
		assertEquals(View.VISIBLE, item.getVisibility());

		item.performClick();
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return item.getVisibility() == View.GONE;
			}
		});
		JSONArray jaCheckIns = m_server.getCheckIns(SlitteTestSupport.USER_ID);
		// The stub server keeps check-ins per user id, so exactly one must exist for this user,
		// and its coordinates are compared within 1e-6.
		assertEquals(1, jaCheckIns.length());
		assertEquals("151400000000001", jaCheckIns.getJSONObject(0).getString("place"));
		assertEquals(52.0683, jaCheckIns.getJSONObject(0).getJSONObject("coordinates").getDouble("latitude"), 1e-6);

		// a ticker update offers it again, but only near the location (MaxCheckindistance 200 m)
		Preferences.setPreference(SlitteTestSupport.context(), StaticMethods.PREF_LOCATION_LAT, "52.0783");
		// The ticker reload is started as a data request and run with runStartedServices before
		// the visibility is checked.
		activity.startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
		SlitteTestSupport.runStartedServices();
		assertEquals(View.GONE, item.getVisibility());
		Preferences.setPreference(SlitteTestSupport.context(), StaticMethods.PREF_LOCATION_LAT, "52.0684");
		activity.startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
		SlitteTestSupport.runStartedServices();
		assertEquals(View.VISIBLE, item.getVisibility());
	}
}
