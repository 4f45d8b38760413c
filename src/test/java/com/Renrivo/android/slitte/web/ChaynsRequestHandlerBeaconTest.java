/*
 * Checks the page's beacon commands by calling the WebViewClient directly and parsing the JSON
 * each command hands to the callback "cb". The app is started with Bluetooth on, so it binds to
 * the beacon library at once. The pager is moved to item 6 and that fragment's WebView is used for
 * every call. The history is seeded with one sighting, and the monitoring status is changed step
 * by step through the adapter, the app preference and the stored beacon list.
 */
package com.Renrivo.android.slitte.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.fragments.URLFragement;
import com.Renrivo.android.slitte.utils.Preferences;

import org.altbeacon.beacon.BeaconManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The page's beacon commands: chaynsCall 39 GET_BEACONS, 36 GET_BEACONHISTORY, 46 BEACON_MONITORING_STATUS.
 */
public class ChaynsRequestHandlerBeaconTest extends SlitteServerTest
{
	/** the page calls chaynsCall(_strArgs); returns what the app hands to its callback "cb" */
	private static String call(WebView _webView, String _strArgs)
	{
		// Calling shouldOverrideUrlLoading directly runs the command synchronously, so the last
		// loaded URL is this command's answer.
		_webView.getWebViewClient().shouldOverrideUrlLoading(_webView, "chayns://chaynsCall(" + _strArgs + ")");
		String strUrl = shadowOf(_webView).getLastLoadedUrl();
		// On failure the message shows the URL that was loaded; the callback must be named cb, as
		// every call here passes.
		assertTrue(strUrl, strUrl.startsWith("javascript:cb(") && strUrl.endsWith(")"));
		// For example "javascript:cb([])" gives "[]".
		return strUrl.substring("javascript:cb(".length(), strUrl.length() - 1);
	}

	@Test
	public void thePageReadsTheBeaconsTheirHistoryAndTheMonitoringStatus() throws Exception
	{
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		// Bluetooth is on: the app scans for the location's beacons from its start
		assertTrue(BeaconManager.getInstanceForApplication(activity).isAnyConsumerBound());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpSlittePager);
		pager.setCurrentItem(6, false);
		SlitteTestSupport.idle();
		// After idle the fragment at item 6 exists; instantiateItem hands back that fragment,
		// whose pull-to-refresh view wraps the WebView.
		WebView webView = ((URLFragement) pager.getAdapter().instantiateItem(pager, 6)).getWebView().getRefreshableView();

		// the location's beacons from the server
		JSONArray jaBeacons = new JSONArray(call(webView, "39,'cb'"));
		// The beacons come from the server's data in its order, the second with Minor 2.
		assertEquals(2, jaBeacons.length());
		assertEquals("Theke", jaBeacons.getJSONObject(0).getString("Name"));
		assertEquals("Biergarten", jaBeacons.getJSONObject(1).getString("Name"));
		assertEquals(2, jaBeacons.getJSONObject(1).getInt("Minor"));

		// the history: all sightings, or those of one beacon
		DBBeaconHistoryManager.getInstance().addBeacon(DBBeaconManager.getInstance().getBeacons().get(0));
		JSONArray jaHistory = new JSONArray(call(webView, "36,'cb'"));
		assertEquals(1, jaHistory.length());
		// The single entry belongs to beacon ID 1, stamped within 2 seconds of now.
		assertEquals(1, jaHistory.getJSONObject(0).getInt("ID"));
		assertEquals(System.currentTimeMillis() / 1000, jaHistory.getJSONObject(0).getLong("Timestamp"), 2);
		// The third argument 2 asks for a beacon with no sighting, so the list is empty.
		assertEquals(0, new JSONArray(call(webView, "36,'cb',2")).length());

		// the monitoring status: running, Bluetooth off, beacons switched off in the app, no beacons at the location
		assertEquals(0, new JSONObject(call(webView, "46,'cb'")).getInt("Status"));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		assertEquals(5, new JSONObject(call(webView, "46,'cb'")).getInt("Status"));
		Preferences.setPreference(activity, "PREF_ENABLE_BLUETOOTH", false);
		// Bluetooth is still off here, yet the status is 3, so the app's own switch wins over the
		// adapter's state.
		assertEquals(3, new JSONObject(call(webView, "46,'cb'")).getInt("Status"));
		Preferences.setPreference(activity, "PREF_ENABLE_BLUETOOTH", true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// With the preference and Bluetooth restored, an empty beacon list is the only cause left
		// for the status.
		DBBeaconManager.getInstance().setBeacons(new JSONArray());
		assertEquals("No beacons configured for location", new JSONObject(call(webView, "46,'cb'")).getString("StatusDescription"));
	}
}
