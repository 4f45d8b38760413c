/*
 * Checks the home-screen QR code widget and the pay-by-app card it opens, for a logged-in user and
 * again after logout. The test stores a login and profile preferences and places the widget
 * through Robolectric's AppWidgetManager shadow. It then runs the services the widget started and
 * waits for their asynchronous result to show in the widget's views. Codes are read by decoding
 * the rendered bitmaps, which NATIVE graphics mode fills with real pixels. The tap on the widget
 * is followed through splash, main and card activity by handing each started intent to the next
 * activity.
 */
package com.Renrivo.android.slitte.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.helpers.QRCodeValueGenerator;
import com.Renrivo.android.sdk.events.OnLogoutDoneEvent;
import com.Renrivo.android.slitte.PayByAppCardActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.widget.WidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * The QR code widget and the pay-by-app card it opens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeUpdateServiceTest extends SlitteServerTest
{
	/** the text of the QR code an ImageView shows */
	private static String readQRCode(View _view, int _iImageViewId) throws Exception
	{
		// The casts expect the view to hold a BitmapDrawable; any other drawable fails the test
		// with a ClassCastException before decoding.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) _view.findViewById(_iImageViewId)).getDrawable()).getBitmap();
		return SlitteTestSupport.readQRCode(bitmap);
	}

	private static String userName(View _view)
	{
		// An empty name marks a widget whose update has not arrived yet, and whitespace is what
		// the logged-out widget shows, so both waits poll this text.
		return ((TextView) _view.findViewById(R.id.tvQRCodeUserName)).getText().toString();
	}

	@Test
	public void widgetShowsTheUsersPayByAppCodeOpensTheCardOnTapAndShowsTheLocationsLinkAfterLogout() throws Exception
	{
		final Context context = SlitteTestSupport.context();
		// The login and profile preferences must be in place before the widget is created, because
		// its first update already reads them.
		SlitteTestSupport.logIn(SlitteTestSupport.USER_TOKEN, SlitteTestSupport.USER_ID);
		Preferences.setPreference(context, "facebook_firstname", "Ben");
		Preferences.setPreference(context, "facebook_lastname", "Becker");
		// The decoded code must later show location 1514 and exactly this person id.
		Preferences.setPreference(context, "person_id", "1514-0002");
		// a difference to the time server kept from before (the server's answer replaces it)
		Preferences.setPreference(context, "PREF_NTP_SERVERDIFF", 86400L);

		// the widget is placed on the home screen
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		// createWidget inflates widget_layout for the provider and returns the widget's id;
		// getViewFor then gives the live view that later updates change.
		int iWidgetId = shadowOf(widgetManager).createWidget(WidgetProvider.class, R.layout.widget_layout);
		final View widget = shadowOf(widgetManager).getViewFor(iWidgetId);
		// Robolectric only queues started services, so the widget's update runs only when this
		// call executes them.
		SlitteTestSupport.runStartedServices();
		// The update finishes off the test thread; waitFor polls until the user's name is shown.
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return userName(widget).length() > 0;
			}
		});
		assertEquals("Ben Becker", userName(widget));
		String strCode = readQRCode(widget, R.id.ivQRCodeWidget);
		QRCodeValueGenerator value = new QRCodeValueGenerator();
		// decodeForAccount returns the parse state and fills the public fields checked below.
		assertEquals(QRCodeValueGenerator.DESERILAZIONSTATE.OK, value.decodeForAccount(strCode));
		assertEquals(1514, value.LocationID);
		assertEquals("1514-0002", value.PersonID);
		// Had the stored difference of 86400 seconds still counted, the timestamp would be a day
		// ahead; within 2 seconds of the device clock shows the server's answer of about zero took
		// its place.
		assertEquals(System.currentTimeMillis() / 1000, value.Timestamp, 2);

		// tapping it opens the app, which shows the card with the code
		widget.findViewById(R.id.llWidgetContainer).performClick();
		// The click fires the widget's pending intent, which Robolectric records as a started
		// activity.
		Intent tap = shadowOf((Application) context).getNextStartedActivity();
		// The splash screen forwards the tap's intent; the helper returns the intent it starts for
		// the main activity.
		Intent main = SlitteTestSupport.runUntilActivityStarted(Robolectric.buildActivity(SlitteSplashScreenActivity.class, tap).setup().get());
		Intent card = shadowOf(Robolectric.buildActivity(SlitteActivity.class, main).setup().get()).getNextStartedActivity();
		PayByAppCardActivity cardActivity = Robolectric.buildActivity(PayByAppCardActivity.class, card).setup().get();
		// An exact string match: the card must encode the same location, person and timestamp
		// second as the widget.
		assertEquals(strCode, readQRCode(cardActivity.getWindow().getDecorView(), R.id.ivPayByAppCardQRCode));
		assertEquals("Ben Becker", ((TextView) cardActivity.findViewById(R.id.tvPayByAppCardUserName)).getText().toString());

		// after logout the widget shows the location's link
		LoginManager.getInstance().onLogoutDoneEvent(new OnLogoutDoneEvent());
		// Logout makes the widget request another update, which again only runs once the started
		// services are executed here.
		SlitteTestSupport.runStartedServices();
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return userName(widget).trim().isEmpty();
			}
		});
		// Without a user the widget encodes the location's link with its site id instead of an
		// account code.
		assertEquals("http://company.example/qr/?q=59141-10648", readQRCode(widget, R.id.ivQRCodeWidget));
	}
}
