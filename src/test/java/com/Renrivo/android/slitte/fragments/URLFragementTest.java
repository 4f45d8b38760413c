package com.Renrivo.android.slitte.fragments;

import static com.Renrivo.android.slitte.web.WebTappTestSupport.client;
import static com.Renrivo.android.slitte.web.WebTappTestSupport.fetch;
import static com.Renrivo.android.slitte.web.WebTappTestSupport.lastUrl;
import static com.Renrivo.android.slitte.web.WebTappTestSupport.selectTab;
import static com.Renrivo.android.slitte.web.WebTappTestSupport.urls;
import static com.Renrivo.android.slitte.web.WebTappTestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.Renrivo.android.sdk.LoginActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.WebTappTestSupport;
import com.facebook.Session;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * Web tabs: the tab's URL with its placeholders, reloading, and the tabs whose URL flags or type change that.
 */
@Config(shadows = WebTappTestSupport.ShadowRecordingWebView.class)
public class URLFragementTest extends SlitteServerTest
{
	@Test
	public void webTabLoadsItsUrlWithPlaceholdersFilledAndPullToRefreshLoadsItAgain() throws Exception
	{
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		ListView lvMenu = (ListView) activity.findViewById(R.id.lvSlitteLeftMenu);

		// "Über uns" from the left menu: the WebView gets the tab's URL with ##siteid## filled, and the server has its page
		lvMenu.performItemClick(null, 6, 6);
		SlitteTestSupport.idle();
		URLFragement about = WebTappTestSupport.currentTab(activity);
		String strUrl = "http://tapps.example/slitte/about.aspx?SiteID=59141-10648";
		// This list is read again further down, so it has to keep growing with later loads.
		List<String> alUrls = urls(about);
		assertEquals(Arrays.asList(strUrl), alUrls);
		String strPage = fetch(strUrl);
		assertTrue(strPage, strPage.contains("<h1>Über uns</h1>") && strPage.contains("<dt>SiteID</dt><dd>59141-10648</dd>"));

		// loaded once, the tab keeps its page when shown again (its URL has no ##refresh##); pulling it down loads it again
		client(about).onPageFinished(webView(about), strUrl);
		// Away to position 7 and back to 6; the count must stay at one load.
		lvMenu.performItemClick(null, 7, 7);
		lvMenu.performItemClick(null, 6, 6);
		SlitteTestSupport.idle();
		assertEquals(1, alUrls.size());
		// Pull-to-refresh loads the same URL again, giving two equal entries.
		about.onRefresh(about.getWebView());
		assertEquals(Arrays.asList(strUrl, strUrl), alUrls);
	}

	@Test
	public void infoExternAndCaptionButtonTabsDoWhatTheirUrlsSay() throws Exception
	{
		SlitteTestSupport.logIn(SlitteTestSupport.ADMIN_TOKEN, SlitteTestSupport.ADMIN_ID);
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		// The version is read at runtime, so the expected URL matches whatever build runs the
		// test.
		int iVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;

		// Info: the app builds the infotab URL itself (##norefresh## does not go out)
		String strInfoUrl = "http://infotab.example/slitte/InfoTab.aspx?SiteID=59141-10648&AppName=slitte&SysName=Android&Version="
				+ iVersion + "&KioskMode=0";
		assertEquals(strInfoUrl, lastUrl(selectTab(activity, "Info")));
		assertTrue(fetch(strInfoUrl).contains("<h1>Info</h1>"));

		// Browser "extern": when the page starts, it goes to the browser instead
		URLFragement shop = selectTab(activity, "Shop");
		// The hand-off to the browser is triggered by the page start; the intent's data is the
		// tab's URL.
		client(shop).onPageStarted(webView(shop), lastUrl(shop), null);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://tapps.example/slitte/shop.aspx?SiteID=59141-10648", browser.getDataString());

		// ##captionbutton=Senden,sendPoll()##: the flags are stripped; an action-bar button runs the page's function
		URLFragement poll = selectTab(activity, "Poll");
		// FBID is the logged-in admin's id, and Color is the app's colorsheme integer.
		assertEquals("http://tapps.example/slitte/poll.aspx?SiteID=59141-10648&FBID=" + SlitteTestSupport.ADMIN_ID + "&Color="
				+ activity.getResources().getInteger(R.integer.colorsheme), lastUrl(poll));
		// The action-bar button is found by its caption "Senden" and clicked by its item id.
		shadowOf(activity).clickMenuItem(WebTappTestSupport.menuItem(activity, "Senden").getItemId());
		assertEquals("javascript:sendPoll()", lastUrl(poll));
	}

	@Test
	public void facebookConnectTabLoadsItsPageOnlyAfterTheLogin() throws Exception
	{
		SlitteTestSupport.logIn(SlitteTestSupport.ADMIN_TOKEN, SlitteTestSupport.ADMIN_ID);
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		// The session is closed after startup, so the tab sees no open Facebook session even
		// though the login preferences are still stored.
		Session.getActiveSession().closeAndClearTokenInformation();

		// ##facebookconnect## without an open Facebook session: the login screen first, no page yet
		URLFragement raffle = selectTab(activity, "Raffle");
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// No URL may be loaded before the login.
		assertTrue(urls(raffle).isEmpty());

		// the login is done (LoginManager reports it): now the page loads
		EventBus.getInstance().post(new OnLoggedInEvent(true));
		// After the login the token appears in the URL as AccessToken.
		assertEquals("http://tapps.example/slitte/raffle.aspx?SiteID=59141-10648&AccessToken=" + SlitteTestSupport.ADMIN_TOKEN, lastUrl(raffle));
	}
}
