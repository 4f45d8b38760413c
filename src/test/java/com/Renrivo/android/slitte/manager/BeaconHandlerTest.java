package com.Renrivo.android.slitte.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Beacons in range: the scan starts when Bluetooth is on, a known beacon goes to the history and, with a push
 * message, shows the welcome notification.
 */
public class BeaconHandlerTest extends SlitteServerTest
{
	/**
	 * The UUID shared by all beacons in these scans.
	 */
	private static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
	/** a beacon as AltBeacon's scan reports it */
	private static Beacon beacon(String _strUUID, int _iMajor, int _iMinor, String _strMac)
	{
		// Major and minor are passed to AltBeacon as decimal strings for id2 and id3.
		return new Beacon.Builder().setId1(_strUUID).setId2(String.valueOf(_iMajor)).setId3(String.valueOf(_iMinor))
				.setBluetoothAddress(_strMac).build();
	}

	@Test
	public void beaconsInRangeGoToTheHistoryAndAPushMessageShowsTheWelcomeNotificationThatOpensItsTab() throws Exception
	{
		final Context context = SlitteTestSupport.context();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth is off at startup, so the scan can only be bound by the state change below.
		shadowOf(adapter).setEnabled(false);
		SlitteTestSupport.startApp();
		BeaconManager altBeacon = BeaconManager.getInstanceForApplication(context);
		assertFalse(altBeacon.isAnyConsumerBound());

		// Bluetooth is switched on: the scan of the location's beacons starts
		shadowOf(adapter).setEnabled(true);
		// Switching the shadow adapter on sends no broadcast; the app reacts only to this intent.
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		SlitteTestSupport.idle();
		assertTrue(altBeacon.isAnyConsumerBound());

		// the scan finds the beer garden's beacon (no push message) and a beacon of someone else
		altBeacon.getRangingNotifier().didRangeBeaconsInRegion(Arrays.asList(beacon(UUID, 1514, 2, "00:11:22:33:44:02"),
				beacon(UUID, 1515, 2, "00:11:22:33:44:09")), null);
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				// The history is polled because the row does not appear right away.
				return DBBeaconHistoryManager.getInstance().getBeacons(-1).size() == 1;
			}
		});
		// The row's ID is 2, the minor of the known beacon.
		assertEquals(2, DBBeaconHistoryManager.getInstance().getBeacons(2).get(0).getID());
		// Pending services run first, so a notification they would post is already there; zero
		// means there is none.
		SlitteTestSupport.runStartedServices();
		final android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());

		// then the counter's beacon: history row and the welcome notification with its message
		altBeacon.getRangingNotifier().didRangeBeaconsInRegion(Arrays.asList(beacon(UUID, 1514, 1, "00:11:22:33:44:01")), null);
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				SlitteTestSupport.runStartedServices();
				// Both are polled together: the notification and the history row for minor 1.
				return shadowOf(nm).getNotification(NotificationManager.NOTI_WELCOME) != null
						&& DBBeaconHistoryManager.getInstance().getBeacons(1).size() == 1;
			}
		});
		Notification notification = shadowOf(nm).getNotification(NotificationManager.NOTI_WELCOME);
		assertEquals("Willkommen im Slitte! Bestell direkt am Tisch.", shadowOf(notification).getContentText());

		// tapping it runs the beacon's action: open the tab "Articles"
		notification.contentIntent.send();
		SlitteTestSupport.idle();
		Intent started = shadowOf((Application) context).getNextStartedActivity();
		// The splash screen gets the notification action, with the tab name as an extra.
		assertEquals(SlitteSplashScreenActivity.SPLASH_INTENT_NOTIFICATION, started.getAction());
		assertEquals("Articles", started.getStringExtra("tappname"));
	}
}
