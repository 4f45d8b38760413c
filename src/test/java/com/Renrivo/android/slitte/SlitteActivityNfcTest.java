/*
 * Robolectric tests of NFC card handling outside the card assignment, reusing the setup, server
 * and helpers of NewAccountFragmentTest rather than extending it. One test lays cards on while
 * another tab is shown and follows the dialogs the server's answer leads to, ending on the Account
 * tab once the card belongs to the user. Another checks the refusal message for a card number
 * entered alone. A third makes an About page register an NFC callback through chaynsCall 38 and
 * checks that the card's RFID goes to that page instead of to the server check.
 */
package com.Renrivo.android.slitte;

import static com.Renrivo.android.slitte.fragments.NewAccountFragmentTest.answer;
import static com.Renrivo.android.slitte.fragments.NewAccountFragmentTest.enterBensCard;
import static com.Renrivo.android.slitte.fragments.NewAccountFragmentTest.layCardOn;
import static com.Renrivo.android.slitte.fragments.NewAccountFragmentTest.message;
import static com.Renrivo.android.slitte.fragments.NewAccountFragmentTest.openBensAccount;
import static com.Renrivo.android.slitte.fragments.NewAccountFragmentTest.webView;
import static com.Renrivo.android.slitte.fragments.NewAccountFragmentTest.withNfc;
import static com.Renrivo.android.slitte.fragments.NewAccountFragmentTest.waitForDialog;
import static com.Renrivo.android.slitte.SlitteTestSupport.idle;
import static com.Renrivo.android.slitte.SlitteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.nfc.NfcAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.Renrivo.android.SAXParser.ShadowSaxXml;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewAccountFragment;
import com.Renrivo.android.slitte.fragments.NewAccountFragmentTest;
import com.Renrivo.android.slitte.fragments.URLFragement;
import com.Renrivo.android.slitte.utils.events.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A card laid on outside the card assignment: NFCManager asks the server, a page with an NFC callback gets the RFID.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class, qualifiers = "de-rDE")
public class SlitteActivityNfcTest
{
	/**
	 * An instance is kept because this class does not extend NewAccountFragmentTest, so its reset
	 * and stopServer are called by hand around each test.
	 */
	private final NewAccountFragmentTest m_accountTest = new NewAccountFragmentTest();

	@Before
	public void reset() throws Exception
	{
		m_accountTest.reset();
	}

	@After
	public void stopServer()
	{
		m_accountTest.stopServer();
	}

	@Test
	public void aCardLaidOnElsewhereIsCheckedByTheServerAndTheAppDoesWhatTheAnswerSays() throws Exception
	{
		NewAccountFragment tab = openBensAccount();
		SlitteActivity activity = (SlitteActivity) tab.getActivity();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.vpSlittePager);
		// The Account tab's index is kept so the last step can wait for the app to switch back to
		// it.
		final int iAccountTab = pager.getCurrentItem();
		// Moving to tab 0 makes the card be laid on while the account screen is not shown.
		pager.setCurrentItem(0);
		idle();

		// another user's card: a message only
		layCardOn(activity, "04AA11BB22CC33");
		// Each later waitForDialog call passes the dialog shown before it.
		AlertDialog other = waitForDialog(null);
		assertEquals("Diese Karte gehört zu einem anderen Konto.", message(other));
		other.dismiss();

		// the card sent to Ben, not yet assigned: the app offers to assign it
		layCardOn(activity, "04B2C3D4E5F601");
		AlertDialog offer = waitForDialog(other);
		assertEquals("Möchtest du deine Karte 04B2C3D4E5F601 deinem Konto zuordnen?", message(offer));
		// answer replies to the offer, which leads to the confirmation dialog below.
		answer(offer);
		AlertDialog done = waitForDialog(offer);
		assertEquals("Die Karte wurde deinem Konto zugeordnet.", message(done));
		done.dismiss();

		// now it is his card: the Account tab is shown
		layCardOn(activity, "04B2C3D4E5F601");
		// Each poll advances the main looper by 100 ms, so delayed work that switches the tab can
		// run before the pager is checked.
		waitFor(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return pager.getCurrentItem() == iAccountTab;
		});
	}

	@Test
	public void aCardNumberWithoutItsPasswordIsRefused() throws Exception
	{
		// The refusal comes back as a dialog, whose message is read directly.
		assertEquals("Kartennummer und Passwort passen nicht zusammen.", message(enterBensCard(openBensAccount(), "", null)));
	}

	@Test
	public void aPageWithAnNfcCallbackGetsTheRfidOfTheCardLaidOn() throws Exception
	{
		// withNfc is called before the app starts.
		withNfc();
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		// Posting the tab event makes the About page the pager's current item, which the next
		// lines fetch.
		EventBus.getInstance().post(new OnSelectTapEvent("About", null));
		idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpSlittePager);
		URLFragement about = (URLFragement) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		WebView webView = webView(about.getView());

		// chaynsCall 38 NFC_CALLBACK_RFID: the app reads cards while the page waits for one
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "chayns://chaynsCall(38,'cardRead()')");
		idle();
		// The activity has taken the NFC adapter for itself, so the card laid on below goes to it.
		assertSame(activity, shadowOf(NfcAdapter.getDefaultAdapter(activity)).getEnabledActivity());

		layCardOn(activity, "04AA11BB22CC33");
		// The RFID is passed to the callback named in the call, cardRead, as a javascript URL.
		assertEquals("javascript:cardRead('04AA11BB22CC33')", shadowOf(webView).getLastLoadedUrl());
		// No CheckCardForUser request was made, so the card went to the page and not to the server
		// check.
		assertFalse(NewAccountFragmentTest.m_server.getCalls().toString().contains("CheckCardForUser"));
	}
}
