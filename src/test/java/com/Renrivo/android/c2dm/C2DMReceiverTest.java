/*
 * Drives the push flow by handing C2DMBroadcastReceiver the registration and receive intents
 * directly, then running the services they started, so each helper returns with that work done.
 * Results are read in three places: the stored preferences (registration id and status),
 * m_server's device and test-push records, and the shadowed NotificationManager, message manager
 * and alert dialogs. Before each test the singletons and the static foreground flag are reset. How
 * a push is handled depends on that flag: with an activity in front it becomes a dialog, otherwise
 * a stored notification.
 */
package com.Renrivo.android.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.C2DMLibrary.C2DMBroadcastReceiver;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

/**
 * Push: registration, a push in the background and in front, the test push. Google's part is handing the
 * app the REGISTRATION and RECEIVE intents, as the device would.
 */
public class C2DMReceiverTest extends SlitteServerTest
{
	@Before
	public void reset() throws Exception
	{
		// Resets the singletons so that pushes stored by an earlier test cannot show up here as
		// prev/next entries or in the list sizes asserted.
		SlitteTestSupport.resetSingletons();
		// a new process: no activity in front (the flag is static)
		SlitteApp.setIsActivityInForground(false);
	}

	static void setDeviceId(String _strUdid)
	{
		// The app reports this ANDROID_ID as the device's id. Each test uses its own value, so
		// m_server's device and test-push records of different tests don't mix.
		Settings.Secure.putString(SlitteTestSupport.context().getContentResolver(), Settings.Secure.ANDROID_ID, _strUdid);
	}

	/** Google's answer to the registration, through the app's broadcast receiver */
	static void registration(String _strExtra, String _strValue) throws Exception
	{
		new C2DMBroadcastReceiver().onReceive(SlitteTestSupport.context(), new Intent(C2DMBaseReceiver.INTENT_REGISTRATION).putExtra(_strExtra, _strValue));
		// Runs the services the receiver started, so the registration is handled before the caller
		// asserts on preferences or the server.
		SlitteTestSupport.runStartedServices();
	}

	/** a push message as Google delivers it */
	static void push(String _strPayload) throws Exception
	{
		new C2DMBroadcastReceiver().onReceive(SlitteTestSupport.context(), new Intent(C2DMBaseReceiver.INTENT_RECEIVE).putExtra("payload", _strPayload));
		SlitteTestSupport.runStartedServices();
	}

	static Notification waitForNotification(final int _iId, final String _strText) throws Exception
	{
		final NotificationManager nm = (NotificationManager) SlitteTestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits on both the id and the text because the id is reused. A later push replaces the
		// notification under the same id, so checking the id alone could pass on the previous
		// notification.
		SlitteTestSupport.waitFor(() -> shadowOf(nm).getNotification(_iId) != null
				&& _strText.equals(shadowOf(nm).getNotification(_iId).extras.getString(Notification.EXTRA_TEXT)));
		return shadowOf(nm).getNotification(_iId);
	}

	static String pref(String _strKey)
	{
		// With a null default, an unset key reads as null; unregistering instead leaves an empty
		// string.
		return Preferences.getPreference(SlitteTestSupport.context(), _strKey, (String) null);
	}

	@Test
	public void theAppRegistersAtStartAndSendsTheRegistrationIdWithItsDeviceData() throws Exception
	{
		setDeviceId("udid-register");
		// Setting up the splash screen is what starts the REGISTER service intent. It is the first
		// started service and carries the sender extra.
		SlitteSplashScreenActivity splash = Robolectric.buildActivity(SlitteSplashScreenActivity.class).setup().get();

		Intent register = shadowOf(splash.getApplication()).getAllStartedServices().get(0);
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));

		// Starts the main activity from the splash screen's next intent, then delivers the id. The
		// id ends up in the preferences and, with SysName Android, in m_server's record for this
		// device id.
		Robolectric.buildActivity(SlitteActivity.class, SlitteTestSupport.runUntilActivityStarted(splash)).setup();
		registration("registration_id", "APA91-device-1");

		assertEquals("APA91-device-1", pref("C2DMRegistrationID"));
		assertEquals("REGISTERED", pref("C2DMRegistrationStatus"));
		assertEquals("APA91-device-1", m_server.getDevice("udid-register").getString("DeviceToken"));
		assertEquals("Android", m_server.getDevice("udid-register").getString("SysName"));
	}

	@Test
	public void registrationErrorsEmptyIdsAndUnregisteringSetTheStatus() throws Exception
	{
		// Status transitions traced in order: an empty registration_id gives C2DM_REG_TRY_AGAIN,
		// ACCOUNT_MISSING is stored as it comes, INVALID_SENDER maps to NO_PUSH, and unregistered
		// empties the id and sets NO_PUSH.
		registration("registration_id", "");
		assertEquals("C2DM_REG_TRY_AGAIN", pref("C2DMRegistrationStatus"));

		registration("error", "ACCOUNT_MISSING");
		assertEquals("ACCOUNT_MISSING", pref("C2DMRegistrationStatus"));

		registration("error", "INVALID_SENDER");
		assertEquals("NO_PUSH", pref("C2DMRegistrationStatus"));

		// A real id is registered first so that the unregister step has something to clear.
		registration("registration_id", "APA91-device-2");
		registration("unregistered", "com.Renrivo.android.Slitte5914110648");
		assertEquals("", pref("C2DMRegistrationID"));
		assertEquals("NO_PUSH", pref("C2DMRegistrationStatus"));
	}

	@Test
	public void backgroundPushesAreStoredAndShownWithPrevNextAndDeleteAndTappingOpensTheirTab() throws Exception
	{
		Context context = SlitteTestSupport.context();
		// Sound, vibration and text-to-speech are switched on before the first push, because the
		// notifications checked below are built with them.
		Preferences.setPreference(context, "PREFERENCES_PUSH_SETTINGS_NEWS_SOUND", true);
		Preferences.setPreference(context, "PREFERENCES_PUSH_SETTINGS_NEWS_VIBRATE", true);
		Preferences.setPreference(context, "PREFERENCES_PUSH_SETTINGS_INTERCOM_TEXT2SPEECH", true);

		// a news push: a ticker row, sound and vibration as set, tapping opens the splash screen
		push("{\"T\":\"1;7001\",\"aps\":{\"alert\":\"Neue Karte\",\"sound\":\"a.caf\"}}");
		Notification news = waitForNotification(6515, "Neue Karte");
		assertEquals("Neue Karte", DBNewsManager.getInstance().getNews(7001L).getMessage());
		// The sound URI ends in the id of the raw resource, so the check compares against
		// R.raw.new_notification itself.
		assertTrue(news.sound.toString().endsWith("/" + R.raw.new_notification));
		// The pattern {0, 100} means no delay, then 100 ms of vibration.
		assertTrue(Arrays.equals(new long[] {0, 100}, news.vibrate));
		Intent tap = shadowOf(news.contentIntent).getSavedIntent();
		assertEquals(SlitteSplashScreenActivity.SPLASH_INTENT_NOTIFICATION, tap.getAction());
		assertEquals(7001, tap.getLongExtra("id", -1));
		// With only one stored news item the notification has no actions; the prev/next pair
		// appears once a second item is stored.
		assertNull(news.actions);

		// a second one: prev and next over the stored two; "next" of the last one stays on it
		push("{\"T\":\"1;7002\",\"aps\":{\"alert\":\"Zweite Nachricht\",\"sound\":\"a.caf\"}}");
		news = waitForNotification(6515, "Zweite Nachricht");
		assertEquals(2, news.actions.length);
		// actions[1] carries index 1, the position of the second, newest item that is on screen.
		assertEquals(1, shadowOf(news.actions[1].actionIntent).getSavedIntent().getIntExtra("intent_extra_notification_id", -1));

		// Calls the prev receiver with the action's saved intent, as a tap would. The news
		// notification is rebuilt under the same id 6515 with the first item's text.
		new ShowPrevNotificationBroadcastReceiver().onReceive(context, shadowOf(news.actions[0].actionIntent).getSavedIntent());
		news = waitForNotification(6515, "Neue Karte");

		// an InterCom push: its own list and notification, the text spoken
		push("{\"T\":\"IntercomNoti\",\"aps\":{\"alert\":\"Hallo\",\"sound\":\"i.caf\"}}");
		// InterCom pushes use id 14210, apart from 6515 for news, and their text is prefixed with
		// "Intercom: ". The same prefixed text is what gets spoken.
		Notification intercom = waitForNotification(14210, "Intercom: Hallo");
		assertEquals("Intercom: Hallo", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		// deleting each notification clears its own list only
		send(intercom.deleteIntent);
		// Sending the InterCom deleteIntent empties only the InterCom list; the two news items
		// stay until the news deleteIntent is sent.
		assertEquals(0, C2DMMessageManager.getInstance().getAllInterComNotifications().size());
		assertEquals(2, C2DMMessageManager.getInstance().getAllNotifications().size());
		send(news.deleteIntent);
		assertEquals(0, C2DMMessageManager.getInstance().getAllNotifications().size());

		// tapping the InterCom notification opens the app at the InterCom tab
		SlitteSplashScreenActivity splash = Robolectric.buildActivity(SlitteSplashScreenActivity.class, shadowOf(intercom.contentIntent).getSavedIntent()).setup().get();
		SlitteActivity activity = Robolectric.buildActivity(SlitteActivity.class, SlitteTestSupport.runUntilActivityStarted(splash)).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpSlittePager);
		assertEquals("INTERCOM", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
	}

	/**
	 * Delivers a PendingIntent's saved intent straight to
	 * ClearNotificationCounterBroadcastReceiver, so it only suits the notifications'
	 * deleteIntents.
	 */
	private static void send(PendingIntent _pendingIntent)
	{
		new ClearNotificationCounterBroadcastReceiver().onReceive(SlitteTestSupport.context(), shadowOf(_pendingIntent).getSavedIntent());
	}

	@Test
	public void aPushWithTheAppInFrontShowsADialogAndNoNotification() throws Exception
	{
		// startApp leaves an activity in front, so the push is shown as a dialog instead of being
		// stored.
		SlitteTestSupport.startApp();
		push("{\"T\":\"1;7003\",\"aps\":{\"alert\":\"Happy Hour ab 18 Uhr\",\"sound\":\"a.caf\"}}");

		SlitteTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Happy Hour ab 18 Uhr", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// a push without a type is shown the same way
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		push("{\"aps\":{\"alert\":\"Heute geschlossen\",\"sound\":\"a.caf\"}}");
		// Checks the text as well as isShowing, so the wait only ends on the second push's dialog.
		SlitteTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "Heute geschlossen".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		NotificationManager nm = (NotificationManager) SlitteTestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification shown and none stored: a push that arrives with the app in front leaves
		// both the NotificationManager and the message list empty.
		assertEquals(0, shadowOf(nm).size());
		assertEquals(0, C2DMMessageManager.getInstance().getAllNotifications().size());
	}

	@Test
	public void theTestPushIsRequestedOncePerVersionAndItsArrivalReported() throws Exception
	{
		setDeviceId("udid-testpush");
		SlitteTestSupport.startApp();
		registration("registration_id", "APA91-device-3");
		// Waits for m_server to hold a test-push record for this device, which appears after the
		// registration.
		SlitteTestSupport.waitFor(() -> m_server.getTestpush("udid-testpush") != null);

		// Google delivers the server's test push
		push("{\"T\":\"testpush\",\"aps\":{\"alert\":\"\"}}");
		// Asserted straight after push() without waiting, so the success report has to reach
		// m_server while push() runs the started services.
		assertTrue(m_server.getTestpush("udid-testpush").getBoolean("Success"));

		// a new registration in the same version asks for no second one
		registration("registration_id", "APA91-device-4");
		assertEquals("APA91-device-4", m_server.getDevice("udid-testpush").getString("DeviceToken"));
		// The sleep gives a second request time to arrive. Requested still being 1 shows that none
		// did.
		Thread.sleep(200);
		assertEquals(1, m_server.getTestpush("udid-testpush").getInt("Requested"));
	}

	@Test
	public void theTestPushIsRequestedAfterTheServerHasTheNewToken() throws Exception
	{
		setDeviceId("udid-testpush-token");
		SlitteTestSupport.startApp();
		registration("registration_id", "APA91-device-5");
		SlitteTestSupport.waitFor(() -> m_server.getTestpush("udid-testpush-token") != null);
		// The record holds the token registered just before, so the test-push request reached
		// m_server only after it had the new token.
		assertEquals("APA91-device-5", m_server.getTestpush("udid-testpush-token").getString("DeviceToken"));
	}
}
