package com.Renrivo.android.slitte;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.Renrivo.android.stubs.SlitteServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric as Android would: the launcher activity, the services it starts, against the server replacement.
 */
public class SlitteTestSupport
{
	/**
	 * Logins known to the server's data file. logIn stores a token and id pair the way the app
	 * keeps a login.
	 */
	public static final String ADMIN_TOKEN = "EAAFbAnnaAlbersAdminToken";
	public static final String ADMIN_ID = "100001514000001";
	public static final String USER_TOKEN = "EAAFbBenBeckerUserToken";
	public static final String USER_ID = "100001514000002";
	public static final String CARLA_TOKEN = "EAAFbCarlaConradAccountingToken";
	public static final String CARLA_ID = "100001514000003";

	/** singletons that keep a context, a database helper or registrations from one test to the next */
	private static final String[] SINGLETONS = {
		"com.Renrivo.android.slitte.utils.events.EventBus",
		"com.Renrivo.android.database.manager.DBTabsManager", "com.Renrivo.android.database.manager.DBTapp2UacGroupsManager",
		"com.Renrivo.android.database.manager.DBNewsManager", "com.Renrivo.android.database.manager.DBAlbumsManager",
		"com.Renrivo.android.database.manager.DBEventsManager", "com.Renrivo.android.database.manager.DBArticleManager",
		"com.Renrivo.android.database.manager.DBImageManager", "com.Renrivo.android.database.manager.DBInterComManager",
		"com.Renrivo.android.database.manager.DBBeaconManager", "com.Renrivo.android.database.manager.DBBeaconHistoryManager",
		"com.Renrivo.android.database.manager.DBGeneralManager",
		"com.Renrivo.android.slitte.data.ImageLoader",
		"com.Renrivo.android.c2dm.C2DMReceiver", "com.Renrivo.android.slitte.manager.TextToSpeechManager", "com.Renrivo.android.slitte.manager.TestpushManager",
		"com.Renrivo.android.slitte.manager.BeaconHandler", "com.Renrivo.android.beacon.BeaconManager",
		"org.altbeacon.beacon.BeaconManager", "com.Renrivo.android.slitte.manager.NotificationManager",
		"com.Renrivo.android.slitte.manager.LoginManager", "com.facebook.Session",
		"com.Renrivo.android.slitte.manager.BluetoothManager", "com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper",
		"com.Renrivo.android.slitte.network.PayBitSystemConnector"};

	public static SlitteServer startServer() throws Exception
	{
		// The path is relative to the working directory, so the tests must run from the folder
		// that holds stubs/.
		return SlitteServer.start(new File("stubs/data/location.json"));
	}

	public static Context context()
	{
		return ApplicationProvider.getApplicationContext();
	}

	/** forgets the singletons of the previous test (Robolectric gives every test a new application and data folder) */
	public static void resetSingletons() throws Exception
	{
		// Every name listed must load. Class.forName throws otherwise, and every test fails in its
		// set-up.
		for (String strClass : SINGLETONS)
		{
			Class<?> cls = Class.forName(strClass);
			for (Field field : cls.getDeclaredFields())
			{
				// Only static fields of the class's own type are cleared, which is where these
				// singletons keep their instance. Other static state carries over to the next
				// test.
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls)
				{
					// The singleton fields are private. A static final field would make set throw,
					// so each listed class must keep its instance in a non-final field.
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// the one dialog DialogManager shows at a time: one left open by a test silences the dialogs of the next
		org.robolectric.util.ReflectionHelpers.setStaticField(com.Renrivo.android.slitte.manager.DialogManager.class, "m_ShowOnceDialog", null);
		// the basket (an enum singleton: it cannot be forgotten, only emptied)
		com.Renrivo.android.slitte.manager.OrderArticleResManager.getInstance().resetResources();
		// SlitteApp.onCreate registered this test's application on the bus just forgotten
		com.Renrivo.android.slitte.utils.events.EventBus.getInstance().register(context());
	}

	/** logs a user of the data file in, as LoginManager stores a login */
	public static void logIn(String _strToken, String _strId)
	{
		// Call this before startApp. If the login changes afterwards, run the data load again, as
		// SlitteTabsTest does.
		com.Renrivo.android.slitte.utils.Preferences.setPreference(context(), "facebook_access_token", _strToken);
		com.Renrivo.android.slitte.utils.Preferences.setPreference(context(), "facebook_id", _strId);
	}

	/** starts the app at its launcher activity, runs the data load and returns the main screen */
	public static ActivityController<SlitteActivity> startApp() throws Exception
	{
		// setup() takes the splash through create, start, resume and layout. The splash then
		// starts the data services and, when they are done, the main activity.
		ActivityController<SlitteSplashScreenActivity> splash = Robolectric.buildActivity(SlitteSplashScreenActivity.class).setup();
		// The splash's own Intent is reused, so SlitteActivity receives whatever extras the splash
		// passes on.
		Intent next = runUntilActivityStarted(splash.get());
		splash.destroy();
		return Robolectric.buildActivity(SlitteActivity.class, next).setup();
	}

	/** runs the services that the app starts (IntentServices on this thread) and the main looper until _activity starts another activity */
	public static Intent runUntilActivityStarted(Activity _activity) throws Exception
	{
		// Up to 100 rounds of a 20 ms pause, about 2 s plus the time the services take, before the
		// test fails.
		for (int i = 0; i < 100; i++)
		{
			runStartedServices();
			Intent next = shadowOf(_activity).getNextStartedActivity();
			if (next != null)
			{
				return next;
			}
			// The pause gives background threads time to post to the main looper before the next
			// round.
			Thread.sleep(20);
		}
		throw new AssertionError("no activity started");
	}

	/** runs every service the app has started so far */
	public static void runStartedServices() throws Exception
	{
		// Idle first so that services started from posted work are already queued.
		idle();
		Intent intent;
		// getNextStartedService removes the intent it returns, so each service runs once. Services
		// started while one runs are picked up by the same loop.
		while ((intent = shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).getNextStartedService()) != null)
		{
			// services of other apps (Google's push registration) are the device's part
			if (intent.getComponent() != null)
			{
				runService(intent);
			}
			idle();
		}
	}

	@SuppressWarnings("unchecked")
	public static void runService(Intent _intent) throws Exception
	{
		Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(_intent.getComponent().getClassName());
		ServiceController<? extends android.app.Service> controller = Robolectric.buildService(cls, _intent).create();

		// For an IntentService, onHandleIntent is called on this thread instead of the worker
		// thread that startCommand would use. Its work is therefore finished when runService
		// returns.
		if (IntentService.class.isAssignableFrom(cls))
		{
			Method method = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			method.setAccessible(true);
			// An exception thrown by the service arrives wrapped in an InvocationTargetException.
			method.invoke(controller.get(), _intent);
			controller.destroy();
		}
		else
		{
			// Any other service receives onStartCommand with flags 0 and start id 1. Work that
			// such a service hands to its own threads is not waited for.
			controller.startCommand(0, 1);
		}
	}

	/** runs the main looper, so posts from other threads arrive */
	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** waits (running the main looper) until _condition holds, for background work such as TaskExecutor and AsyncTask */
	public static void waitFor(Callable<Boolean> _condition) throws Exception
	{
		// 750 rounds of 20 ms give about 15 s, plus the time the condition takes, before the test
		// fails.
		for (int i = 0; i < 750; i++)
		{
			idle();
			if (_condition.call())
			{
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in time");
	}

	/** the text of the QR code in _bitmap; the multi reader, as the single reader's detector misses about one code in seventy */
	public static String readQRCode(Bitmap _bitmap) throws Exception
	{
		int[] iaPixels = new int[_bitmap.getWidth() * _bitmap.getHeight()];
		// Reads ARGB pixels row by row, with the bitmap's width as the stride.
		_bitmap.getPixels(iaPixels, 0, _bitmap.getWidth(), 0, 0, _bitmap.getWidth(), _bitmap.getHeight());
		// Returns the text of the first code found. decodeMultiple throws when the bitmap holds no
		// code.
		return new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(_bitmap.getWidth(),
				_bitmap.getHeight(), iaPixels))))[0].getText();
	}
}
