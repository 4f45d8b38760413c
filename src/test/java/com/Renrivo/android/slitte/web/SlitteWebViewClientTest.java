package com.Renrivo.android.slitte.web;

import static com.Renrivo.android.slitte.web.WebTappTestSupport.client;
import static com.Renrivo.android.slitte.web.WebTappTestSupport.lastUrl;
import static com.Renrivo.android.slitte.web.WebTappTestSupport.navigate;
import static com.Renrivo.android.slitte.web.WebTappTestSupport.selectTab;
import static com.Renrivo.android.slitte.web.WebTappTestSupport.urls;
import static com.Renrivo.android.slitte.web.WebTappTestSupport.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.widget.TimePicker;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.slitte.BarcodeActivity;
import com.Renrivo.android.slitte.FullScreenImageActivity;
import com.Renrivo.android.slitte.FullScreenVideoActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.fragments.URLFragement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/**
 * The chayns JavaScript bridge: the page's chaynsCall navigations through the app's WebViewClient,
 * answered by ChaynsRequestHandler, and the calls back into the page.
 */
@Config(shadows = WebTappTestSupport.ShadowRecordingWebView.class)
public class SlitteWebViewClientTest extends SlitteServerTest
{
	/**
	 * Asserts that the next started activity has the given class and returns its intent for
	 * further checks; if nothing was started, getComponent fails with a NullPointerException.
	 */
	private static Intent nextStarted(Activity _activity, Class<?> _class)
	{
		Intent intent = shadowOf(_activity).getNextStartedActivity();
		assertEquals(_class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static JSONObject callbackArgument(String _strUrl, String _strFunction) throws Exception
	{
		// Strips the javascript:fn( prefix and the closing parenthesis and parses the rest as
		// JSON; e.g. javascript:onInfo({"a":1}) yields {"a":1}.
		assertTrue(_strUrl, _strUrl.startsWith("javascript:" + _strFunction + "(") && _strUrl.endsWith(")"));
		return new JSONObject(_strUrl.substring(("javascript:" + _strFunction + "(").length(), _strUrl.length() - 1));
	}

	@Test
	public void afterALoadThePageGetsItsOnActivateCallAndChaynsDocumentReady() throws Exception
	{
		SlitteTestSupport.logIn(SlitteTestSupport.ADMIN_TOKEN, SlitteTestSupport.ADMIN_ID);
		URLFragement poll = selectTab(SlitteTestSupport.startApp().get(), "Poll");
		List<String> alUrls = urls(poll);
		String strPageUrl = lastUrl(poll);
		// Cleared after the first load, so only the calls made by onPageFinished are counted.
		alUrls.clear();

		// ##onactivate=pollShown()## and ##documentready##: both calls when the page has loaded
		client(poll).onPageFinished(webView(poll), strPageUrl);
		// Exactly two loads, in this order: the page's onactivate function with the reasons
		// onLoad|onFocus, then ChaynsDocumentReady with the global info.
		assertEquals(2, alUrls.size());
		assertEquals("javascript:pollShown(\"onLoad|onFocus\")", alUrls.get(0));
		JSONObject globalInfo = callbackArgument(alUrls.get(1), "ChaynsDocumentReady");
		assertEquals("59141-10648", globalInfo.getJSONObject("AppInfo").getString("SiteID"));
		assertEquals("Poll", globalInfo.getJSONObject("AppInfo").getJSONObject("TappSelected").getString("InternalName"));
		assertEquals(SlitteTestSupport.ADMIN_ID, globalInfo.getJSONObject("AppUser").getString("FacebookID"));
	}

	@Test
	public void uiCommandsShowMediaAndScreensRunThePagesButtonsAndSelectTabs() throws Exception
	{
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		ShadowActivity shadowActivity = shadowOf(activity);
		URLFragement about = selectTab(activity, "About");

		// picture (also the older slitte://picture=), video, a URL in the app, an external link
		navigate(about, "chayns://chaynsCall(4,'images.example/ticker_background.jpg')");
		assertEquals("http://images.example/ticker_background.jpg", nextStarted(activity, FullScreenImageActivity.class).getStringExtra("INTENT_EXTRA_URL"));
		navigate(about, "slitte://picture=http://images.example/ticker_background.jpg");
		assertEquals("http://images.example/ticker_background.jpg", nextStarted(activity, FullScreenImageActivity.class).getStringExtra("INTENT_EXTRA_URL"));
		navigate(about, "chayns://chaynsCall(15,'videos.example/tour.mp4')");
		assertEquals("http://videos.example/tour.mp4", nextStarted(activity, FullScreenVideoActivity.class).getStringExtra("INTENT_EXTRA_URL"));
		navigate(about, "chayns://chaynsCall(31,'http://tapps.example/slitte/about.aspx','Das Team')");
		Intent web = nextStarted(activity, WebActivity.class);
		assertEquals("http://tapps.example/slitte/about.aspx", web.getStringExtra("INTENT_EXTRA_URL_EXTERN"));
		assertEquals("Das Team", web.getStringExtra("INTENT_EXTRA_TITLE"));
		navigate(about, "chayns://chaynsCall(9,'www.example.com')");
		assertEquals("http://www.example.com", shadowActivity.getNextStartedActivity().getDataString());

		// caption button: shown in the action bar, runs the page's function, hidden again
		navigate(about, "chayns://chaynsCall(5,'Speichern','save()')");
		// The caption button is found in the options menu by its title and clicked through the
		// shadow.
		shadowActivity.clickMenuItem(WebTappTestSupport.menuItem(activity, "Speichern").getItemId());
		assertEquals("javascript:save()", lastUrl(about));
		navigate(about, "chayns://chaynsCall(6)");
		// Command 6 removes the button, so no menu item has that title any more.
		assertNull(WebTappTestSupport.menuItem(activity, "Speichern"));

		// back button: the back key runs the page's function; without it, navigate back goes back in the page's history
		navigate(about, "chayns://chaynsCall(10,'closeDetail()')");
		activity.onBackPressed();
		assertEquals("javascript:closeDetail()", lastUrl(about));
		// Command 11 drops the page's back function before the history case is checked.
		navigate(about, "chayns://chaynsCall(11)");
		// With a page history to go back to, command 20 calls the WebView's goBack once and the
		// activity stays open.
		shadowOf(webView(about)).setCanGoBack(true);
		navigate(about, "chayns://chaynsCall(20)");
		assertEquals(1, shadowOf(webView(about)).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		// wait cursor, pull to refresh, vibration
		navigate(about, "chayns://chaynsCall(1,true)");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pbSlitteProgress).getVisibility());
		navigate(about, "chayns://chaynsCall(1,false)");
		assertEquals(View.GONE, activity.findViewById(R.id.pbSlitteProgress).getVisibility());
		navigate(about, "chayns://chaynsCall(0,false)");
		// Command 0 with false turns off pull to refresh on the tab's WebView.
		assertEquals(PullToRefreshBase.Mode.DISABLED, about.getWebView().getMode());
		navigate(about, "chayns://chaynsCall(19,300)");
		// Pattern {0, 300}: no delay, then 300 ms of vibration.
		assertArrayEquals(new long[] {0, 300}, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

		// select a tab with parameters (it loads with them), then the InterCom tab
		navigate(about, "chayns://chaynsCall(13,'About','?team=1')");
		// The tab's URL gets SiteID first, then the page's parameter appended with its ? turned
		// into &.
		assertEquals("http://tapps.example/slitte/about.aspx?SiteID=59141-10648&team=1", lastUrl(about));
		navigate(about, "chayns://chaynsCall(12)");
		// Command 12 moves the pager to index 3, which is expected to be the InterCom tab.
		assertEquals(3, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.vpSlittePager)).getCurrentItem());
	}

	@Test
	public void dataCommandsAnswerThePageWithItsCallback() throws Exception
	{
		SlitteTestSupport.logIn(SlitteTestSupport.ADMIN_TOKEN, SlitteTestSupport.ADMIN_ID);
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		URLFragement about = selectTab(activity, "About");

		// Command 18 loads the named callback with the global info as its JSON argument.
		navigate(about, "chayns://chaynsCall(18,'onInfo()')");
		JSONObject globalInfo = callbackArgument(lastUrl(about), "onInfo");
		assertEquals("About", globalInfo.getJSONObject("AppInfo").getJSONObject("TappSelected").getString("InternalName"));
		// The access token appears in the global info because the test logged in first.
		assertEquals(SlitteTestSupport.ADMIN_TOKEN, globalInfo.getJSONObject("AppUser").getString("FacebookAccessToken"));

		// UAC membership of the logged-in page admin (groups 1 and 3 on the server)
		navigate(about, "chayns://chaynsCall(17,'onMember',3)");
		// The membership answer is passed as a quoted string, 'true' or 'false', not as a JSON
		// boolean.
		assertEquals("javascript:onMember('true')", lastUrl(about));
		navigate(about, "chayns://chaynsCall(17,'onMember',2)");
		assertEquals("javascript:onMember('false')", lastUrl(about));

		// GET_SLITTE_DATA 5: the albums are loaded from the server again
		int iAlbumCalls = Collections.frequency(m_server.getCalls(), "POST portal.service.example/SlitteFBapp/Misc/GetAlbums");
		navigate(about, "chayns://chaynsCall(32,5)");
		SlitteTestSupport.runStartedServices();
		// The reload runs in a started service, which must be run before the calls are counted
		// again.
		assertEquals(iAlbumCalls + 1, Collections.frequency(m_server.getCalls(), "POST portal.service.example/SlitteFBapp/Misc/GetAlbums"));

		// save an event: the calendar's insert screen
		navigate(about, "chayns://chaynsCall(29,'Sommerfest','Biergarten','Mit Livemusik',1719000000,1719010800)");
		Intent calendar = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, calendar.getAction());
		assertEquals("Sommerfest", calendar.getStringExtra(CalendarContract.Events.TITLE));
		// The begin time arrives in seconds and reaches the calendar in milliseconds: 1719000000 ×
		// 1000.
		assertEquals(1719000000000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

		// QR code: as a PNG for the page's callback, or shown in BarcodeActivity
		navigate(about, "chayns://chaynsCall(33,'TABLE-12','onQRCode')");
		// With a callback, the PNG comes back as Base64 inside the quotes of the call, and
		// decoding it as a bitmap must give back the same text.
		String strPng = lastUrl(about).replaceAll("^javascript:onQRCode\\('(.*)'\\)$", "$1");
		byte[] abPng = Base64.decode(strPng, Base64.DEFAULT);
		assertEquals("TABLE-12", BarcodeUtils.decodeQRCode(BitmapFactory.decodeByteArray(abPng, 0, abPng.length)));
		// Without a callback name, the same code is shown in BarcodeActivity instead.
		navigate(about, "chayns://chaynsCall(33,'TABLE-12')");
		assertEquals("TABLE-12", nextStarted(activity, BarcodeActivity.class).getStringExtra(BarcodeActivity.INTENT_QR_CODE_DATA));

		// live position: every fix goes to the page
		navigate(about, "chayns://chaynsCall(14,'onGeo()')");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.0683);
		fix.setLongitude(7.0125);
		fix.setSpeed(1.5f);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		SlitteTestSupport.idle();
		// The arguments come in the order longitude, latitude, speed, each as a quoted string.
		assertEquals("javascript:onGeo(\"7.0125\",\"52.0683\",\"1.5\")", lastUrl(about));
	}

	@Test
	public void dialogPickerAndChooserCommandsCallThePageBackWithTheChoice() throws Exception
	{
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		ShadowActivity shadowActivity = shadowOf(activity);
		URLFragement about = selectTab(activity, "About");

		// dialog: the button's number, 0 when cancelled
		navigate(about, "chayns://chaynsCall(16,'onAnswer','Reservierung','Tisch für heute behalten?','Ja','Nein')");
		// The middle of the dialog's buttons is reported as 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.bDialogChaynsMiddle).performClick();
		assertEquals("javascript:onAnswer(2)", lastUrl(about));
		navigate(about, "chayns://chaynsCall(16,'onAnswer','Reservierung','Tisch für heute behalten?','Ja','Nein')");
		ShadowDialog.getLatestDialog().cancel();
		// The cancel result reaches the page only after the main looper is idled.
		SlitteTestSupport.idle();
		assertEquals("javascript:onAnswer(0)", lastUrl(about));

		// date picker: the chosen day in seconds, -1 when cancelled
		navigate(about, "chayns://chaynsCall(30,'onDate',1,1717000000)");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SlitteTestSupport.idle();
		// Accepting without any change returns the preset 1717000000 unchanged.
		assertEquals("javascript:onDate(1717000000)", lastUrl(about));
		navigate(about, "chayns://chaynsCall(30,'onDate',1,1717000000)");
		ShadowDialog.getLatestDialog().cancel();
		SlitteTestSupport.idle();
		assertEquals("javascript:onDate(-1)", lastUrl(about));

		// time picker: a time outside the page's limits (an hour before and after) is not taken
		navigate(about, "chayns://chaynsCall(30,'onTime',2,1717000000,1716996400,1717003600)");
		TimePicker picker = (TimePicker) ShadowDialog.getLatestDialog().findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
		int iHour = picker.getHour();
		// Three hours ahead lies outside the allowed span of 1716996400 to 1717003600 (the preset
		// ± 3600 s), so the picker keeps the old hour.
		picker.setHour((iHour + 3) % 24);
		assertEquals(iHour, picker.getHour());

		// picture choice: the picture's address, null when cancelled
		Uri picture = Uri.parse("content://media/external/images/media/7");
		navigate(about, "chayns://chaynsCall(21,'onPicture')");
		ShadowActivity.IntentForResult chooser = shadowActivity.getNextStartedActivityForResult();
		assertEquals(ChaynsRequestHandler.INTENT_IMAGE_CHOOSER, chooser.requestCode);
		shadowActivity.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
		SlitteTestSupport.idle();
		// The chosen URI reaches the page inside single quotes.
		assertEquals("javascript:onPicture('" + picture + "')", lastUrl(about));
		navigate(about, "chayns://chaynsCall(21,'onPicture')");
		shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		SlitteTestSupport.idle();
		assertEquals("javascript:onPicture(null)", lastUrl(about));

		// <input type=file> of the page: the WebView's callback gets the chosen file
		final Uri[] auChosen = new Uri[1];
		// The page's file input goes through the WebChromeClient, not the bridge, and its result
		// arrives under FILECHOOSER_RESULTCODE.
		about.getWebView().getWebChromeClient().openFileChooser(new ValueCallback<Uri>()
		{
			@Override
			public void onReceiveValue(Uri _uri)
			{
				auChosen[0] = _uri;
			}
		}, "image/*");
		ShadowActivity.IntentForResult fileChooser = shadowActivity.getNextStartedActivityForResult();
		assertEquals(HTML5WebView.FILECHOOSER_RESULTCODE, fileChooser.requestCode);
		shadowActivity.receiveResult(fileChooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals(picture, auChosen[0]);

		// the page asks for the location: it gets it only when the user says yes
		final boolean[] abAllowed = new boolean[2];	// [0] refused, [1] allowed
		GeolocationPermissions.Callback geoCallback = new GeolocationPermissions.Callback()
		{
			@Override
			public void invoke(String _strOrigin, boolean _bAllow, boolean _bRetain)
			{
				abAllowed[_bAllow ? 1 : 0] = true;
			}
		};
		about.getWebView().getWebChromeClient().onGeolocationPermissionsShowPrompt("https://about.example", geoCallback);
		SlitteTestSupport.idle();
		// Nothing reaches the callback until a button of the prompt is pressed.
		assertFalse(abAllowed[0] || abAllowed[1]);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SlitteTestSupport.idle();
		// The first prompt's answer is recorded in slot 0, the refused one; the second prompt's
		// other button then sets slot 1.
		assertTrue(abAllowed[0] && !abAllowed[1]);
		about.getWebView().getWebChromeClient().onGeolocationPermissionsShowPrompt("https://about.example", geoCallback);
		SlitteTestSupport.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		SlitteTestSupport.idle();
		assertTrue(abAllowed[1]);

		// QR scan: CameraActivity reads the code on the camera app's picture, the page gets its text
		ResolveInfo cameraApp = new ResolveInfo();
		cameraApp.activityInfo = new ActivityInfo();
		cameraApp.activityInfo.packageName = "com.example.camera";
		cameraApp.activityInfo.name = "com.example.camera.Capture";
		// Registering a camera app makes the capture intent resolvable, which the scan command
		// needs in order to start CameraActivity.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
		navigate(about, "chayns://chaynsCall(34,'onScan')");
		ShadowActivity.IntentForResult scan = shadowActivity.getNextStartedActivityForResult();
		assertEquals(CameraActivity.REQUEST_IMAGE_CAPTURE, scan.requestCode);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, scan.intent).setup().get();
		// The camera app's result is simulated with a bitmap holding a generated QR code;
		// CameraActivity decodes it, and its own result is then handed back to the main activity.
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", BarcodeUtils.createQRCode("TABLE-12", 240, 240)));
		shadowActivity.receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		// Unlike the other callbacks, this one is loaded with a trailing semicolon.
		assertEquals("javascript:onScan('TABLE-12');", lastUrl(about));
	}

	@Test
	public void malformedCallIsRefusedWithAHintAndAnUnknownCommandIsIgnored() throws Exception
	{
		URLFragement about = selectTab(SlitteTestSupport.startApp().get(), "About");
		int iUrls = urls(about).size();

		// A non-numeric command is not taken: navigate returns false and a toast says that no app
		// can handle it.
		assertFalse(navigate(about, "chayns://chaynsCall(abc,'onInfo')"));
		assertEquals(SlitteTestSupport.context().getString(R.string.no_app_found_to_handle_this), ShadowToast.getTextOfLatestToast());

		assertTrue(navigate(about, "chayns://chaynsCall(99,'onInfo')"));
		// An unknown number is taken but does nothing: no URL is loaded and no activity is
		// started.
		assertEquals(iUrls, urls(about).size());
		assertNull(shadowOf(about.getActivity()).getNextStartedActivity());
	}
}
