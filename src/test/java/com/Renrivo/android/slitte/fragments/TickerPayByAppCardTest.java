/*
 * Checks the pay-by-app card in the ticker header. A logged-in user with a stored first and last
 * name gets an account put into ActiveCardResManager and announced by an OnAccountDataLoaded
 * event, and then the card is visible. Opening the card renders a QR code that decodes back to the
 * account's PersonId and the current time in seconds. Tapping the code starts PayByAppCardActivity
 * with the same code as PNG bytes and the joined name.
 */
package com.Renrivo.android.slitte.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.Renrivo.android.helpers.QRCodeValueGenerator;
import com.Renrivo.android.slitte.PayByAppCardActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The ticker header's pay-by-app card.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TickerPayByAppCardTest extends SlitteServerTest
{
	@Test
	public void theCardShowsTheAccountsCodeAndOpensItLarge() throws Exception
	{
		// The login and both name preferences are stored before the app starts, so the started app
		// already has a user, and the large-code screen later receives the two names joined by a
		// space.
		SlitteTestSupport.logIn(SlitteTestSupport.USER_TOKEN, SlitteTestSupport.USER_ID);
		Preferences.setPreference(SlitteTestSupport.context(), "facebook_firstname", "Ben");
		Preferences.setPreference(SlitteTestSupport.context(), "facebook_lastname", "Becker");
		SlitteActivity activity = SlitteTestSupport.startApp().get();

		// the user's account is loaded (as PayBitSystemConnector hands it on)
		AccountData account = new AccountData();
		account.setPersonId("1514-0002");
		// The account is stored before the event is posted, and idle() then runs the queued
		// main-thread work before the card's visibility is checked.
		ActiveCardResManager.getInstance().setAccountData(account);
		EventBus.getInstance().post(new OnAccountDataLoaded());
		SlitteTestSupport.idle();
		View card = activity.findViewById(R.id.rlPBAContainer);
		assertEquals(View.VISIBLE, card.getVisibility());

		// opening the card starts the code's refresh
		card.findViewById(R.id.rlHeader).performClick();
		// Advances the main looper's clock by 300 ms so that work the click posted with a delay of
		// up to that long runs before polling for the code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		final ImageView ivCode = (ImageView) card.findViewById(R.id.ivQRCodeWidget);
		// Polls until the image view holds a BitmapDrawable, which means the generated code is in
		// place.
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ivCode.getDrawable() instanceof BitmapDrawable;
			}
		});
		// The bitmap is read back as text, and decodeForAccount returns a state and fills the
		// generator's PersonID and Timestamp fields.
		String strCode = SlitteTestSupport.readQRCode(((BitmapDrawable) ivCode.getDrawable()).getBitmap());
		QRCodeValueGenerator value = new QRCodeValueGenerator();
		assertEquals(QRCodeValueGenerator.DESERILAZIONSTATE.OK, value.decodeForAccount(strCode));
		assertEquals("1514-0002", value.PersonID);
		// Timestamp is compared in seconds with a delta of 2, so a code made at second 1000 still
		// passes when this check runs at second 1002.
		assertEquals(System.currentTimeMillis() / 1000, value.Timestamp, 2);

		// tapping the code opens it large with the user's name
		card.findViewById(R.id.rlqrCodeSection).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayByAppCardActivity.class.getName(), intent.getComponent().getClassName());
		byte[] abPng = intent.getByteArrayExtra(PayByAppCardActivity.INTENT_QR_CODE_DATA);
		// The PNG bytes are decoded and read again, which proves the large screen gets the same
		// code value as the card and not just any image.
		assertEquals(strCode, SlitteTestSupport.readQRCode(BitmapFactory.decodeByteArray(abPng, 0, abPng.length)));
		assertEquals("Ben Becker", intent.getStringExtra(PayByAppCardActivity.INTENT_USERNAME_DATA));
	}
}
