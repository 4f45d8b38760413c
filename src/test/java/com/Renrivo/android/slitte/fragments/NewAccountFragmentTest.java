/*
 * Robolectric tests of the Account tab, run in the German locale against a stub server that is
 * started fresh before each test and stopped after it. Static helpers log a user in, open the tab
 * through the app's select-tab event and wait until the account groups are loaded. They find a
 * group's child view by its title resource and catch each new alert dialog. They also start the
 * pages the tab opens, read those pages over HTTP, and feed their results back to the tab. Card
 * tests simulate an NFC tag with a reflection-built mock Tag delivered as a new intent. The server
 * field is static, so tests and helpers both read its call log.
 */
package com.Renrivo.android.slitte.fragments;

import static com.Renrivo.android.slitte.SlitteTestSupport.context;
import static com.Renrivo.android.slitte.SlitteTestSupport.idle;
import static com.Renrivo.android.slitte.SlitteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Renrivo.android.SAXParser.ShadowSaxXml;
import com.Renrivo.android.slitte.AccountCashCodeChargeActivity;
import com.Renrivo.android.slitte.AccountMovementActivity;
import com.Renrivo.android.slitte.AccountSetupDebitActivity;
import com.Renrivo.android.slitte.AccountTransferMoneyWebActivity;
import com.Renrivo.android.slitte.PayPalWebDialogActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.data.model.ExpandableGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.stubs.SlitteServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * The Account tab: the account, charging, transfer and pay-out, movements.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class, qualifiers = "de-rDE")
public class NewAccountFragmentTest
{

	/**
	 * Replaced in every reset() and stopped in stopServer(), so the call log only ever covers the
	 * current test.
	 */
	public static SlitteServer m_server;

	/** a new server per test: balances, cards and bookings start from the data file */
	@Before
	public void reset() throws Exception
	{
		// Singletons, the cached account data and the NFC flag live beyond one test, so they are
		// cleared before the new server starts.
		SlitteTestSupport.resetSingletons();
		ActiveCardResManager.getInstance().setAccountData(null);
		SlitteApp.setNfcIntentFromAccount(false);
		m_server = SlitteTestSupport.startServer();
	}

	@After
	public void stopServer()
	{
		// The cached account data is cleared again after the server stops, so a following test
		// never sees this test's account.
		m_server.stop();
		ActiveCardResManager.getInstance().setAccountData(null);
	}

	/** the user logged in as LoginManager stores it */
	static void logIn(String _strToken, String _strId, String _strFirstName)
	{
		SlitteTestSupport.logIn(_strToken, _strId);
		// The greeting in the account text is built from these two names, as the expected text in
		// the first test shows.
		Preferences.setPreference(context(), "facebook_firstname", _strFirstName);
		Preferences.setPreference(context(), "facebook_lastname", "Tester");
	}

	/** starts the app for the user (null: logged out) and shows the Account tab, with the account once it is loaded */
	public static NewAccountFragment openAccountTab(String _strToken, String _strId, String _strFirstName) throws Exception
	{
		// A null token means logged out: no login happens and, at the check below, no wait either,
		// since no account data will ever arrive.
		if (_strToken != null)
		{
			logIn(_strToken, _strId, _strFirstName);
		}
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		// Posting the select-tab event switches the pager as the menu does. idle() lets the switch
		// run, so the current item afterwards is the Account page.
		EventBus.getInstance().post(new OnSelectTapEvent("Account", null));
		idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpSlittePager);
		final NewAccountFragment tab = (NewAccountFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		if (_strToken != null)
		{
			waitForAccount(tab);
		}
		return tab;
	}

	public static NewAccountFragment openBensAccount() throws Exception
	{
		return openAccountTab(SlitteTestSupport.USER_TOKEN, SlitteTestSupport.USER_ID, "Ben");
	}

	static void waitForAccount(NewAccountFragment _tab) throws Exception
	{
		// The adapter is null before the fragment sets it, and it has no groups until the account
		// data has loaded.
		waitFor(() -> groups(_tab) != null && groups(_tab).getGroupCount() > 0);
	}

	static ExpandableListAdapter groups(NewAccountFragment _tab)
	{
		// getView() is only set once the fragment's view exists, so this works only after the tab
		// has been shown.
		return ((ExpandableListView) _tab.getView().findViewById(R.id.elvAccountFunctions)).getExpandableListAdapter();
	}

	public static String info(NewAccountFragment _tab)
	{
		return ((TextView) _tab.getView().findViewById(R.id.tvAccountInformation)).getText().toString();
	}

	/** waits until the account text shows this balance */
	public static void waitForBalance(NewAccountFragment _tab, String _strBalance) throws Exception
	{
		// The balance must be written with a decimal comma, for example "32,50", as the de-rDE
		// qualifier formats amounts.
		waitFor(() -> info(_tab).contains("beträgt " + _strBalance + " €"));
	}

	/** the view of the group with this title, as the list shows it expanded */
	public static View group(NewAccountFragment _tab, int _iTitle)
	{
		ExpandableListAdapter adapter = groups(_tab);
		for (int i = 0; i < adapter.getGroupCount(); i++)
		{
			// Groups are matched by the string resource id of their title. The first matching
			// group's child 0 is built fresh as a last child, and null is returned when no group
			// has that title.
			if (((ExpandableGroup) adapter.getGroup(i)).getRessource() == _iTitle)
			{
				return adapter.getChildView(i, 0, true, null, (ViewGroup) _tab.getView().findViewById(R.id.elvAccountFunctions));
			}
		}
		return null;
	}

	/** waits (letting delayed posts run too) for an alert dialog other than _previous and returns it */
	public static AlertDialog waitForDialog(final AlertDialog _previous) throws Exception
	{
		waitFor(() -> {
			// Each poll also advances the main looper clock by 100 ms, so runnables the app posted
			// with a delay get to run and can show their dialogs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is a subclass of AlertDialog, so a showing progress dialog is skipped
			// here, as is the dialog the caller already handled.
			return latest != _previous && latest.isShowing() && !(latest instanceof android.app.ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String message(AlertDialog _dialog)
	{
		// The message comes from Robolectric's shadow of the dialog, which keeps the text that was
		// set on it.
		return shadowOf(_dialog).getMessage().toString();
	}

	/** answers "Ja" (or "OK"): DialogManager puts it on the first, the negative, button */
	public static void answer(AlertDialog _dialog)
	{
		_dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog is dismissed explicitly after the click, and idle() then runs whatever the
		// click queued, such as the server call and the next dialog.
		_dialog.dismiss();
		idle();
	}

	/** the activity that _tab started for its result */
	public static ShadowActivity.IntentForResult startedForResult(NewAccountFragment _tab)
	{
		// Robolectric hands out each started-for-result intent once, so a second call returns the
		// next one started, not the same one.
		return shadowOf(_tab.getActivity()).getNextStartedActivityForResult();
	}

	/** the URL the activity's web view loaded */
	public static String loadedUrl(Activity _activity)
	{
		// Robolectric's web view only records loaded URLs, so tests read the page itself with
		// page().
		return shadowOf(webView(_activity.getWindow().getDecorView())).getLastLoadedUrl();
	}

	public static WebView webView(View _view)
	{
		// The search is depth-first and looks at children before the view itself, so the first
		// WebView in child order is returned, or null when there is none.
		for (int i = 0; _view instanceof ViewGroup && i < ((ViewGroup) _view).getChildCount(); i++)
		{
			WebView webView = webView(((ViewGroup) _view).getChildAt(i));
			if (webView != null)
			{
				return webView;
			}
		}
		return (_view instanceof WebView) ? (WebView) _view : null;
	}

	/** what the web view shows for the URL; with a form body: the page's form sent (POST) */
	public static String page(String _strUrl, String _strForm) throws Exception
	{
		// The page is fetched straight from the stub server at the URL the web view would load,
		// because the shadow web view renders nothing.
		HttpURLConnection connection = (HttpURLConnection) new URL(_strUrl).openConnection();
		if (_strForm != null)
		{
			// With setDoOutput(true), HttpURLConnection sends a POST. The body is written as
			// given, for example "Amount=8", so values must already be form-encoded.
			connection.setDoOutput(true);
			connection.getOutputStream().write(_strForm.getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8"))
		{
			// The "\A" delimiter matches only at the start of input, so next() returns the whole
			// body as one token. An empty body makes next() throw.
			return scanner.useDelimiter("\\A").next();
		}
	}

	/** the page of the started activity is left: its result reaches the Account tab */
	public static void returnFrom(NewAccountFragment _tab, ShadowActivity.IntentForResult _started, int _iResult)
	{
		// The result is delivered with no data intent, only the code, so the tab can react only to
		// the result code and to what it loads from the server.
		shadowOf(_tab.getActivity()).receiveResult(_started.intent, _iResult, null);
		idle();
	}

	/** a card laid on the device: Android hands the foreground activity the tag's intent (NfcAdapter.EXTRA_TAG) */
	public static void layCardOn(Activity _activity, String _strId)
	{
		// Two hex characters make one byte, for example "0A1B" gives 2 bytes. Integer division
		// drops a trailing odd character.
		byte[] abId = new byte[_strId.length() / 2];
		for (int i = 0; i < abId.length; i++)
		{
			// The pair is parsed in base 16 and cast to a byte, so "0A" gives 10 and "1B" gives
			// 27.
			abId[i] = (byte) Integer.parseInt(_strId.substring(2 * i, 2 * i + 2), 16);
		}
		// Tag.createMockTag is a hidden platform method, called by reflection here with the id, no
		// tech lists, no tech extras and a service handle of 0.
		Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", ClassParameter.from(byte[].class, abId),
				ClassParameter.from(int[].class, new int[0]), ClassParameter.from(Bundle[].class, new Bundle[0]), ClassParameter.from(long.class, 0L));
		// The intent goes to the activity's onNewIntent, the path by which an activity in the
		// foreground receives a tag it dispatches to itself.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(_activity, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		idle();
	}

	/** a device with NFC */
	public static void withNfc()
	{
		// Both the shadow adapter and the package manager must report NFC, so that the platform
		// hands out an NfcAdapter and the app's feature check succeeds.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(context().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
	}

	/** the list shows the card (or none), and the fragment, whose data the buttons ask, has taken the new data too */
	static void waitForCardShown(NewAccountFragment _tab, boolean _bAssigned) throws Exception
	{
		// The buttons act on the fragment's private m_accountData, so the test also waits on that
		// field, read by reflection, until its card state matches the list. The field name must
		// match the fragment's.
		waitFor(() -> group(_tab, R.string.account_group_rfid).findViewById(R.id.AccountOptionBlockCardContainer).getVisibility() == (_bAssigned ? View.VISIBLE : View.GONE)
				&& ((AccountData) ReflectionHelpers.getField(_tab, "m_accountData")).hasRFID() == _bAssigned);
	}

	/** Ben enters his card's number (117-20001) and this password in the assignment dialog: the app's answer */
	public static AlertDialog enterBensCard(NewAccountFragment _tab, String _strPassword, AlertDialog _previous) throws Exception
	{
		// The input dialog is a plain Dialog, not an AlertDialog, so it is taken from ShadowDialog
		// and filled in before OK is pressed.
		group(_tab, R.string.account_group_rfid).findViewById(R.id.btnAccountAssignCardEnterData).performClick();
		idle();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etEnterAccountDataLoginName)).setText("117-20001");
		((EditText) dialog.findViewById(R.id.etEnterAccountDataPassword)).setText(_strPassword);
		dialog.findViewById(R.id.btnOk).performClick();
		// The answer is the next showing alert dialog that differs from _previous, which lets
		// callers chain several entries.
		return waitForDialog(_previous);
	}

	@Test
	public void withoutLoginTheTabSaysSoAndShowsTheAccountOnceLoaded() throws Exception
	{
		NewAccountFragment tab = openAccountTab(null, null, null);
		assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.tvAccountNoData).getVisibility());
		// While the user is logged out the tab must not ask the server for account data.
		assertFalse(m_server.getCalls().toString().contains("GetAccountData"));

		// the user logs in and his account is loaded: OnAccountDataLoaded reaches the tab
		logIn(SlitteTestSupport.USER_TOKEN, SlitteTestSupport.USER_ID, "Ben");
		// The load is started directly through the connector after the login, and its return value
		// must be true.
		assertTrue(PayBitSystemConnector.getInstance().getAccountData(0, 0, false, null, false));
		waitForAccount(tab);
		assertEquals(View.GONE, tab.getView().findViewById(R.id.tvAccountNoData).getVisibility());
		// available = balance 12,50 + dispo 20; no mandate yet: the text offers to set one up
		assertEquals("Hallo Ben Tester, dein Guthaben beträgt 32,50 €. Lastschrift einrichten und dein Konto bequem aufladen.", info(tab));
		List<String> alTitles = new ArrayList<String>();
		for (int i = 0; i < groups(tab).getGroupCount(); i++)
		{
			// Group titles are resolved from their resource ids in list order, so the assertion
			// below checks both the names and their order.
			alTitles.add(tab.getString(((ExpandableGroup) groups(tab).getGroup(i)).getRessource()));
		}
		assertEquals(Arrays.asList("Bezahlen", "Geld überweisen", "Aufladen", "Karte"), alTitles);
		// The person id from the loaded account is stored as a preference.
		assertEquals("1514-0002", Preferences.getPreference(context(), "person_id", ""));
	}

	@Test
	public void debitWithAMandateAndAVoucherChargeTheAccountAndAnUnknownVoucherIsRefused() throws Exception
	{
		NewAccountFragment tab = openAccountTab(SlitteTestSupport.ADMIN_TOKEN, SlitteTestSupport.ADMIN_ID, "Anna");
		assertTrue(info(tab), info(tab).contains("beträgt 25,00 €. Aufladungen werden per Lastschrift von deinem Konto bei Sparkasse Westmünsterland"));
		View charging = group(tab, R.string.account_charging);
		// with a mandate PayPal is not offered
		assertEquals(View.GONE, charging.findViewById(R.id.llAccountPayPalMasterContainer).getVisibility());

		charging.findViewById(R.id.btnAccountDebit25Euros).performClick();
		// Passing null accepts any showing alert as the confirmation.
		AlertDialog confirm = waitForDialog(null);
		assertEquals("Möchtest du 25 € per Lastschrift von deinem Konto bei Sparkasse Westmünsterland aufladen?", message(confirm));
		answer(confirm);
		// Passing the confirmation makes the wait skip it, so the dialog returned is the booking
		// result.
		AlertDialog done = waitForDialog(confirm);
		assertEquals("25,00 € werden von deinem Konto bei Sparkasse Westmünsterland eingezogen.", message(done));
		done.dismiss();
		// The 25 € debit raises the admin's 25,00 to 50,00.
		waitForBalance(tab, "50,00");

		EditText etCode = (EditText) charging.findViewById(R.id.etAccountCouponCodeInput);
		etCode.setText("SOMMER-10");
		charging.findViewById(R.id.btnAccountSendCoupnCode).performClick();
		// The voucher adds 10 €, giving 60,00, and a successful code clears the input field.
		waitForBalance(tab, "60,00");
		assertEquals("", etCode.getText().toString());

		// a used or unknown code: the server refuses, the balance stays
		etCode.setText("SOMMER-10");
		charging.findViewById(R.id.btnAccountSendCoupnCode).performClick();
		// The same code a second time is refused, and the balance stays at 60,00.
		AlertDialog refused = waitForDialog(done);
		assertEquals("Der Code 'SOMMER-10' ist ungültig.", message(refused));
		refused.dismiss();
		assertTrue(info(tab).contains("60,00 €"));
	}

	@Test
	public void debitWithoutMandateOpensTheMandatePageFirstWhichChargesTheAmount() throws Exception
	{
		NewAccountFragment tab = openBensAccount();
		group(tab, R.string.account_charging).findViewById(R.id.btnAccountDebit10Euros).performClick();
		ShadowActivity.IntentForResult started = startedForResult(tab);
		// The 10 € button passes 1000, so amounts in the intent are cents. The low-balance dialog
		// below, given 1550, likewise shows 15,50 €.
		assertEquals(1000, started.intent.getIntExtra(AccountSetupDebitActivity.INTENT_SETUP_DEBIT, 0));
		// No charge is requested before the mandate page has been used.
		assertFalse(m_server.getCalls().toString().contains("LoadAccount"));

		Activity setup = Robolectric.buildActivity(AccountSetupDebitActivity.class, started.intent).setup().get();
		String strUrl = loadedUrl(setup);
		assertTrue(page(strUrl, null).contains("10,00 € aufladen"));
		// a wrong IBAN is refused by the page, then the mandate is set up and the amount charged
		assertTrue(page(strUrl, "BankName=Sparkasse&IBAN=DE12").contains("gültige IBAN"));
		assertTrue(page(strUrl, "BankName=Volksbank+Ahaus&IBAN=DE02400605020000001234").contains("10,00 € werden eingezogen"));

		setup.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
		// After the page's RESULT_OK the tab reloads, and the balance shows 32,50 + 10 = 42,50.
		returnFrom(tab, started, Activity.RESULT_OK);
		waitForBalance(tab, "42,50");
		assertTrue(info(tab).contains("von deinem Konto bei Volksbank Ahaus eingezogen"));
	}

	@Test
	public void payPalAndCashCodePagesChargeOnlyWhatWasPaidAndTheLowBalanceDialogLeadsToPayPal() throws Exception
	{
		NewAccountFragment tab = openBensAccount();
		View charging = group(tab, R.string.account_charging);

		charging.findViewById(R.id.btnAccountPayPal25Euros).performClick();
		ShadowActivity.IntentForResult payPal = startedForResult(tab);
		Activity payPalPage = Robolectric.buildActivity(PayPalWebDialogActivity.class, payPal.intent).setup().get();
		assertTrue(page(loadedUrl(payPalPage), null).contains("über 25,00 €: offen"));
		// PayPal has not confirmed the payment: nothing is booked
		returnFrom(tab, payPal, Activity.RESULT_OK);
		// Splitting the call log on "GetAccountData" gives 3 pieces when that call appears twice:
		// the first load plus the reload after the page returned.
		waitFor(() -> m_server.getCalls().toString().split("GetAccountData").length == 3);
		// The payment is still open, so the balance is unchanged at 32,50.
		assertTrue(info(tab).contains("32,50 €"));
		// One open payment is confirmed on the server only now, after the reload, so it is counted
		// at the next load.
		assertEquals(1, m_server.confirmPayPalPayments("1514-0002"));

		charging.findViewById(R.id.btnAccountSendCashCode).performClick();
		ShadowActivity.IntentForResult cashBox = startedForResult(tab);
		Activity cashBoxPage = Robolectric.buildActivity(AccountCashCodeChargeActivity.class, cashBox.intent).setup().get();
		String strUrl = loadedUrl(cashBoxPage);
		// Only the prefix is checked, since the site id follows and is not fixed by this test.
		assertTrue(strUrl, strUrl.startsWith("http://cashbox.example/CashBox/tapp?personid=1514-0002&siteid="));
		assertTrue(page(strUrl, "code=GIBTSNICHT").contains("ungültig"));
		assertTrue(page(strUrl, "code=KASSE-20").contains("20,00 € aufgeladen"));
		cashBoxPage.onBackPressed();
		returnFrom(tab, cashBox, Activity.RESULT_CANCELED);
		// Even after a cancelled result the balance reaches 32,50 + 20 from the cash code + 25
		// from the confirmed payment = 77,50.
		waitForBalance(tab, "77,50");

		// ordering's low-balance dialog: the first time it asks how to load; PayPal gets the missing amount
		DialogManager.showLoadAccountDialog(tab.getActivity(), 1550);
		AlertDialog load = ShadowAlertDialog.getLatestAlertDialog();
		((ViewGroup) load.findViewById(R.id.rgDialogLoadAccountOption)).getChildAt(1).performClick();
		// The second option in the radio group was chosen just before, and Load then starts the
		// payment page for the missing amount.
		load.findViewById(R.id.btDialogLoadAccountLoad).performClick();
		Intent intent = shadowOf(tab.getActivity()).getNextStartedActivity();
		Activity lowBalancePage = Robolectric.buildActivity(PayPalWebDialogActivity.class, intent).setup().get();
		assertTrue(page(loadedUrl(lowBalancePage), null).contains("über 15,50 €: offen"));
	}

	@Test
	public void transferPayByAppAndPayOutAreBookedAndEnabledByTheBalance() throws Exception
	{
		NewAccountFragment tab = openBensAccount();
		group(tab, R.string.transfer_money).findViewById(R.id.btnAccountTransferMoney).performClick();
		ShadowActivity.IntentForResult started = startedForResult(tab);
		Activity transfer = Robolectric.buildActivity(AccountTransferMoneyWebActivity.class, started.intent).setup().get();
		((EditText) transfer.findViewById(R.id.etTransferReceiverEdit)).setText("1514-0001");
		((EditText) transfer.findViewById(R.id.etTransferValueEdit)).setText("40");
		transfer.findViewById(R.id.bttnTransferMoneyTransfer).performClick();
		// more than balance + dispo (32,50): refused
		AlertDialog refused = waitForDialog(null);
		// 40 € exceeds the 32,50 available, so the transfer is refused.
		assertEquals("Dein Guthaben reicht für diese Überweisung nicht aus.", message(refused));
		refused.dismiss();

		((EditText) transfer.findViewById(R.id.etTransferValueEdit)).setText("30,50");
		((EditText) transfer.findViewById(R.id.etTransferSubjectEdit)).setText("Pizza");
		transfer.findViewById(R.id.bttnTransferMoneyTransfer).performClick();
		// The refused dialog is passed so that the wait returns the new result dialog.
		AlertDialog done = waitForDialog(refused);
		assertEquals("30,50 € wurden an Anna Albers überwiesen.", message(done));
		answer(done);
		// Answering the result dialog finishes the transfer page.
		assertTrue(transfer.isFinishing());
		returnFrom(tab, started, Activity.RESULT_OK);
		// 32,50 − 30,50 = 2,00 after the tab reloads.
		waitForBalance(tab, "2,00");

		// pay by app goes to the location's account
		group(tab, R.string.pay).findViewById(R.id.btnAccountPayByApp).performClick();
		Activity payByApp = Robolectric.buildActivity(AccountTransferMoneyWebActivity.class, startedForResult(tab).intent).setup().get();
		// For pay by app the receiver is filled in and locked, so only the amount can be entered.
		assertEquals("1514-0000", ((EditText) payByApp.findViewById(R.id.etTransferReceiverEdit)).getText().toString());
		assertFalse(payByApp.findViewById(R.id.etTransferReceiverEdit).isEnabled());

		// Carla (group Accounting) pays her whole balance out: then neither pay-out nor transfer is possible
		ActiveCardResManager.getInstance().setAccountData(null);
		// The cache was cleared just before, so the second account opened in this test loads the
		// new user's data.
		tab = openAccountTab(SlitteTestSupport.CARLA_TOKEN, SlitteTestSupport.CARLA_ID, "Carla");
		View unload = group(tab, R.string.account_uncharging).findViewById(R.id.btnAccountUnLoad);
		assertTrue(unload.isEnabled());
		unload.performClick();
		started = startedForResult(tab);
		// The pay-out button uses the same debit page, marked by this extra set to 1.
		assertEquals(1, started.intent.getIntExtra(AccountSetupDebitActivity.INTENT_UNLOAD_ACCOUNT, 0));
		String strUrl = loadedUrl(Robolectric.buildActivity(AccountSetupDebitActivity.class, started.intent).setup().get());
		// The page caps the pay-out at the balance: 9 is refused and 8 is accepted.
		assertTrue(page(strUrl, "Amount=9").contains("höchstens 8,00 €"));
		assertTrue(page(strUrl, "Amount=8").contains("8,00 € werden an Volksbank Gronau-Ahaus überwiesen"));
		returnFrom(tab, started, Activity.RESULT_OK);
		waitForBalance(tab, "0,00");
		// At a zero balance both pay-out and transfer are disabled.
		assertFalse(group(tab, R.string.account_uncharging).findViewById(R.id.btnAccountUnLoad).isEnabled());
		assertFalse(group(tab, R.string.transfer_money).findViewById(R.id.btnAccountTransferMoney).isEnabled());
	}

	@Test
	public void movementsShowTheBookingsOfTheChosenMonthByDayAndTime() throws Exception
	{
		NewAccountFragment tab = openBensAccount();
		ExpandableListView list = (ExpandableListView) tab.getView().findViewById(R.id.elvAccountFunctions);
		list.findViewById(R.id.tvAccountMovements).performClick();
		Intent intent = shadowOf(tab.getActivity()).getNextStartedActivity();
		AccountMovementActivity movements = Robolectric.buildActivity(AccountMovementActivity.class, intent).setup().get();

		// May and June 2024 have bookings, the current month is shown first
		Spinner spMonth = (Spinner) movements.findViewById(R.id.spAccountMovementMonth);
		// Month names come out in German because of the de-rDE qualifier.
		assertEquals("Mai 2024", spMonth.getAdapter().getItem(0));
		assertEquals("Juni 2024", spMonth.getAdapter().getItem(1));
		// The last month in the list is the one selected first.
		assertEquals(spMonth.getAdapter().getCount() - 1, spMonth.getSelectedItemPosition());

		spMonth.setSelection(1);
		final ListView lvDays = (ListView) movements.findViewById(R.id.lvAccountMovement);
		// Selecting a month loads its bookings, so the test waits until the day list holds its
		// single day.
		waitFor(() -> lvDays.getAdapter().getCount() == 1);
		View day = lvDays.getAdapter().getView(0, null, lvDays);
		assertEquals("Samstag, 01.06.2024", ((TextView) day.findViewById(android.R.id.text1)).getText().toString());
		// Each booking is a time line followed by an indented line with item and amount, one after
		// another within the day.
		assertEquals("12:00 Uhr\n  1x Pils  -3,20 €\n12:05 Uhr\n  1x Currywurst (scharf)  -4,30 €",
				((TextView) day.findViewById(android.R.id.text2)).getText().toString());
		// The exact request string is checked, so both method and path of the account data call
		// must match.
		assertTrue(m_server.getCalls().contains("POST club.example/login/TobitNETApp/GetAccountData.aspx"));
	}

	@Test
	public void aCardLaidOnByNfcIsAssignedAfterConfirmationAndCanBeBlocked() throws Exception
	{
		// NFC must exist before the tab opens, so the tab sees it when it sets up.
		withNfc();
		NewAccountFragment tab = openBensAccount();
		SlitteActivity activity = (SlitteActivity) tab.getActivity();
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
		shadowOf(nfcAdapter).setEnabled(true);
		waitForCardShown(tab, false);

		group(tab, R.string.account_group_rfid).findViewById(R.id.btnAccountAssignCard).performClick();
		// Pressing Assign turns on foreground dispatch for this activity.
		assertSame(activity, shadowOf(nfcAdapter).getEnabledActivity());
		AlertDialog hold = waitForDialog(null);
		assertEquals("Halte deine Karte jetzt an die Rückseite deines Geräts.", message(hold));

		layCardOn(activity, "04C0FFEE000001");
		// Once the tag has arrived, the prompt is closed and dispatch is turned off again.
		assertFalse(hold.isShowing());
		assertSame(activity, shadowOf(nfcAdapter).getDisabledActivity());
		AlertDialog confirm = waitForDialog(hold);
		assertEquals("Möchtest du diese Karte deinem Konto zuordnen?", message(confirm));
		answer(confirm);
		AlertDialog done = waitForDialog(confirm);
		assertEquals("Die Karte wurde deinem Konto zugeordnet.", message(done));
		done.dismiss();
		waitForCardShown(tab, true);

		group(tab, R.string.account_group_rfid).findViewById(R.id.btnAccountBlockCard).performClick();
		answer(waitForDialog(done));
		// The latest dialog at this point is the block confirmation just answered, so the wait
		// returns the result that follows it.
		AlertDialog blocked = waitForDialog(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Deine Karte wurde gesperrt.", message(blocked));
		blocked.dismiss();
		waitForCardShown(tab, false);
	}

	@Test
	public void aCardEnteredByNumberNeedsItsPassword() throws Exception
	{
		NewAccountFragment tab = openBensAccount();
		AlertDialog previous = null;
		List<String> alAnswers = new ArrayList<String>();
		// The wrong password comes first, then the right one, and each entry waits for a dialog
		// other than the previous answer.
		for (String strPassword : new String[] {"0000", "4711"})
		{
			previous = enterBensCard(tab, strPassword, previous);
			alAnswers.add(message(previous));
			previous.dismiss();
		}
		// the wrong password is refused, the right one assigns the card
		assertEquals(Arrays.asList("Kartennummer und Passwort passen nicht zusammen.", "Die Karte wurde deinem Konto zugeordnet."), alAnswers);
		waitForCardShown(tab, true);
	}
}
