/*
 * Robolectric tests of the staff screens against a stub server that is restarted from its data
 * file before each test. The ActiveCards tab opens a card's bookings, the OpenBookings tab opens a
 * table's unpaid order in UnpaidOrderActivity, and a card held to the device pays. Activities the
 * app starts are caught with started, which waits for the next intent and builds that activity
 * itself, because Robolectric only records such starts. Each test drives taps, waits for
 * background work with waitFor, and then checks balances and open bookings on the server in cents,
 * e.g. 2500 for a card of 25,00 €.
 */
package com.Renrivo.android.slitte.fragments.Pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.Renrivo.android.slitte.OpenCardBookingsActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteStartTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.UnpaidOrderActivity;
import com.Renrivo.android.stubs.SlitteServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The staff tabs ActiveCards and OpenBookings, without the licence and a card held there.
 */
public class ProTabsTest extends SlitteServerTest
{
	/**
	 * Starts the stub server once for the class; reset replaces it before each test.
	 */
	@BeforeClass
	public static void startServer() throws Exception
	{
		m_server = ProTestSupport.startProServer();
	}

	/** also a new server: the licence, the cards and table 7's order start from the data file */
	@Before
	public void reset() throws Exception
	{
		// The server is restarted after the support reset, so every test starts from the data
		// file's cards, licence and order.
		ProTestSupport.reset();
		m_server.stop();
		m_server = ProTestSupport.startProServer();
	}

	/** the activity _activity started (also from a background thread), built with its intent */
	private static <T extends Activity> T started(final Activity _activity, Class<T> _class) throws Exception
	{
		// An array holder lets the lambda store the intent it finds; waitFor polls until the app,
		// possibly from a worker thread, has started an activity.
		final Intent[] next = new Intent[1];
		SlitteTestSupport.waitFor(() -> (next[0] = shadowOf(_activity).getNextStartedActivity()) != null);
		// setup drives the new activity through create, start and resume with the captured intent,
		// so it reads the same extras it would get on a device.
		return Robolectric.buildActivity(_class, next[0]).setup().get();
	}

	/** taps the guest's card in the ActiveCards tab: the app loads the card and opens its bookings */
	private static OpenCardBookingsActivity openCard(SlitteActivity _activity, String _strName) throws Exception
	{
		final ListView list = (ListView) _activity.findViewById(R.id.lvSlitteProActiveCardList);
		// Waits until the card list has loaded with all three cards of the data file before the
		// rows are searched.
		SlitteTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			// Rows are built from the adapter rather than taken from the ListView, so no layout
			// pass is needed; the click goes to the row's rlItem view.
			View row = list.getAdapter().getView(i, null, list);
			if (_strName.equals(((TextView) row.findViewById(R.id.tvName)).getText().toString()))
			{
				row.findViewById(R.id.rlItem).performClick();
				return started(_activity, OpenCardBookingsActivity.class);
			}
		}
		// Reached only when no row carries the given name.
		throw new AssertionError("no card of " + _strName);
	}

	/** opens table 7's unpaid order (2 Pils and a Currywurst, 11,30 €) on the OpenBookings tab and selects all */
	private static UnpaidOrderActivity openTable(SlitteActivity _activity) throws Exception
	{
		ProTestSupport.selectTab(_activity, "OpenBookings");
		final ListView list = (ListView) _activity.findViewById(R.id.lvSlitteProUnpaidOrderList);
		// Exactly one unpaid order is expected; the test that adds a second order opens its list
		// directly instead of calling this helper.
		SlitteTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		UnpaidOrderActivity order = started(_activity, UnpaidOrderActivity.class);
		// Select-all marks every article, and the total's text must then start with 11 for the
		// 11,30 € order, so a stale or empty selection fails here.
		order.findViewById(R.id.ivSlitteProUnpaidArticleSelectAll).performClick();
		assertTrue(((TextView) order.findViewById(R.id.tvSlitteProUnpaidArticlesPriceTotal)).getText().toString().startsWith("11"));
		return order;
	}

	@Test
	public void activeCardsPerTableOpenTheirBookingsForPayOutCouponPaymentAndARefusedBookingOfABlockedCard() throws Exception
	{
		SlitteActivity activity = ProTestSupport.startStaffApp().get();
		ProTestSupport.selectTab(activity, "ActiveCards");

		// Clara's account card (25,00 €) at table 4: pay out 10,00 €
		final OpenCardBookingsActivity clara = openCard(activity, "Clara Cramer");
		assertEquals(1, ((ListView) clara.findViewById(R.id.lvSlitteProBookingList)).getAdapter().getCount());
		clara.findViewById(R.id.btnSlitteProBookingUnload).performClick();
		// Whole euros are picked: 10 out of 25,00 € leaves 15,00 €, which the server stores as
		// 1500 cents.
		AlertDialog unload = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) unload.findViewById(R.id.npUnloadAccountEuro)).setValue(10);
		unload.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		SlitteTestSupport.waitFor(() -> ((TextView) clara.findViewById(R.id.tvSlitteProCardBalance)).getText().toString().startsWith("15"));
		assertEquals(1500, m_server.getProCard("1514-0101").getInt("AccountBalance"));

		// Dirk's coupon card: one of two Pils stays open, the rest is paid in cash
		final OpenCardBookingsActivity dirk = openCard(activity, "Dirk Dorn");
		ListView lvBookings = (ListView) dirk.findViewById(R.id.lvSlitteProBookingList);
		// Tapping the first child of the count picker in the Pils row changes how many are paid;
		// the pay button's label must then contain 8.
		View pils = lvBookings.getAdapter().getView(0, null, lvBookings);
		((ViewGroup) pils.findViewById(R.id.hnpBarforceProPayCount)).getChildAt(0).performClick();
		assertTrue(((TextView) dirk.findViewById(R.id.btnSlitteProBookingPay)).getText().toString().contains("8"));
		dirk.findViewById(R.id.btnSlitteProBookingPay).performClick();
		// After the payment only the remaining Pils is listed, and the server's open booking reads
		// "Pils 1".
		SlitteTestSupport.waitFor(() -> ((ListView) dirk.findViewById(R.id.lvSlitteProBookingList)).getAdapter().getCount() == 1);
		JSONArray jaOpen = m_server.getProCard("1514-0102").getJSONArray("Bookings");
		assertEquals("Pils 1", jaOpen.getJSONObject(0).getString("BookingText") + " " + jaOpen.getJSONObject(0).getInt("ArticleCount"));

		// Frieda's card (-4,50 €) is blocked: settling her balance is refused, the screen closes after the message
		final OpenCardBookingsActivity frieda = openCard(activity, "Frieda Fuchs");
		frieda.findViewById(R.id.btnSlitteProBookingPay).performClick();
		// Waits for the blocked-card message, then closes the dialog with its negative button.
		SlitteTestSupport.waitFor(() -> "Die Karte ist gesperrt.".equals(ProTestSupport.lastDialogText()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		SlitteTestSupport.idle();
		assertTrue(frieda.isFinishing());
		// The balance is still -450 cents, so the refused settlement booked nothing.
		assertEquals(-450, m_server.getProCard("1514-0104").getInt("AccountBalance"));
	}

	@Test
	public void unpaidOrdersPerTableAreSettledInCashAfterTheGuestCardIsRefused() throws Exception
	{
		ActivityController<SlitteActivity> controller = ProTestSupport.startStaffApp();
		SlitteActivity activity = controller.get();
		ProTestSupport.selectTab(activity, "Articles");
		// Holding a card sets the app's person data; waitFor blocks until it is there.
		ProTestSupport.holdCard(controller, "04C3D4E5F6A7B8");
		SlitteTestSupport.waitFor(() -> SlitteApp.getPersonData() != null);

		// table 7: 2 Pils and a Currywurst (11,30 €); Emil's card holds 3,00 €
		final UnpaidOrderActivity order = openTable(activity);
		order.findViewById(R.id.btnSlitteProUnpaidArticlesPayButton).performClick();
		SlitteTestSupport.waitFor(() -> order.getString(R.string.slitte_pro_payment_refused).equals(ProTestSupport.lastDialogText()));
		// The card keeps its 300 cents (3,00 €, below the 11,30 € total), and the person data is
		// cleared after the refusal.
		assertNull(SlitteApp.getPersonData());
		assertEquals(300, m_server.getProCard("1514-0103").getInt("AccountBalance"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// without a card the terminal's cash-payment card pays; the server has nothing left open, the screen closes
		order.findViewById(R.id.ivSlitteProUnpaidArticleSelectAll).performClick();
		order.findViewById(R.id.btnSlitteProUnpaidArticlesPayButton).performClick();
		SlitteTestSupport.waitFor(() -> order.isFinishing());
	}

	@Test
	public void withTheLicenceWithdrawnNoProTabShowsAndTheServerRefusesThePayment() throws Exception
	{
		ActivityController<SlitteActivity> controller = ProTestSupport.startStaffApp();
		// The tab titles are taken before the licence changes, so they can be compared with the
		// titles after a restart.
		ArrayList<String> alTitles = SlitteStartTest.tabTitles(controller.get());
		ProTestSupport.selectTab(controller.get(), "Articles");
		ProTestSupport.holdCard(controller, "04A1B2C3D4E5F6");
		SlitteTestSupport.waitFor(() -> SlitteApp.getPersonData() != null);

		// the licence is withdrawn while table 7's order is open: paying it on Clara's card (25,00 €) is refused
		final UnpaidOrderActivity order = openTable(controller.get());
		// The licence is withdrawn on the server after the order has opened; the payment is
		// refused even though the card could cover it, so 2500 cents remain.
		m_server.setData("LocationData", "ChaynsProLicense", 0);
		order.findViewById(R.id.btnSlitteProUnpaidArticlesPayButton).performClick();
		SlitteTestSupport.waitFor(() -> order.getString(R.string.slitte_pro_payment_refused).equals(ProTestSupport.lastDialogText()));
		assertEquals(2500, m_server.getProCard("1514-0101").getInt("AccountBalance"));

		// after a new start the stored Pro tabs are gone (and with them the kiosk mode switch)
		assertTrue(alTitles.removeAll(Arrays.asList("AKTIVE KARTEN", "OFFENE BESTELLUNGEN", "KIOSK-MODUS")));
		// A fresh start must show exactly the earlier titles minus the Pro ones.
		assertEquals(alTitles, SlitteStartTest.tabTitles(SlitteTestSupport.startApp().get()));
	}

	@Test
	public void aCardHeldOnTheOpenBookingsTabPaysTheTable() throws Exception
	{
		ActivityController<SlitteActivity> controller = ProTestSupport.startStaffApp();
		ProTestSupport.selectTab(controller.get(), "OpenBookings");
		// Here the card is held on the OpenBookings tab itself, not on Articles as in the other
		// payment tests.
		ProTestSupport.holdCard(controller, "04A1B2C3D4E5F6");
		SlitteTestSupport.waitFor(() -> SlitteApp.getPersonData() != null);

		// Clara's card (25,00 €) pays table 7's 11,30 €
		final UnpaidOrderActivity order = openTable(controller.get());
		order.findViewById(R.id.btnSlitteProUnpaidArticlesPayButton).performClick();
		SlitteTestSupport.waitFor(() -> order.isFinishing());
		// 25,00 € minus 11,30 € leaves 13,70 €, i.e. 1370 cents.
		assertEquals(1370, m_server.getProCard("1514-0101").getInt("AccountBalance"));
	}

	@Test
	public void twoOrdersOfATableAtTheSameTimeOpenTogetherAndStayTogetherAfterAPayment() throws Exception
	{
		// a second order at table 7 at the same time: one more Pils
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/location.json")), StandardCharsets.UTF_8));
		JSONArray jaOrders = data.getJSONObject("Pro").getJSONArray("UnpaidOrders");
		jaOrders.put(new JSONObject(jaOrders.getJSONObject(0).toString()).put("OrderID", 5002).put("Articles",
				new JSONArray().put(new JSONObject().put("OrderArticleID", 50021).put("ArticleID", 1001).put("Amount", 1).put("PaidAmount", 0))));
		File file = File.createTempFile("location", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		m_server.stop();
		// The server restarts from the temporary file; the licence flag is set after the start so
		// the Pro tabs are offered.
		m_server = SlitteServer.start(file);
		m_server.setData("LocationData", "ChaynsProLicense", 1);

		SlitteActivity activity = ProTestSupport.startStaffApp().get();
		ProTestSupport.selectTab(activity, "OpenBookings");
		final ListView list = (ListView) activity.findViewById(R.id.lvSlitteProUnpaidOrderList);
		// Two rows, one for each order, although opening either one shows the articles of both.
		SlitteTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		UnpaidOrderActivity order = started(activity, UnpaidOrderActivity.class);
		final ListView lvArticles = (ListView) order.findViewById(R.id.lvSlitteProUnpaidArticlesList);
		// Rows from both orders together; once the Currywurst is paid, three rows must remain.
		assertEquals(4, lvArticles.getAdapter().getCount());

		// the Currywurst is paid in cash: the three Pils of both orders stay open
		for (int i = 0; i < lvArticles.getAdapter().getCount(); i++)
		{
			View row = lvArticles.getAdapter().getView(i, null, lvArticles);
			if (((TextView) row.findViewById(R.id.tvName)).getText().toString().contains("Currywurst"))
			{
				row.performClick();
			}
		}
		order.findViewById(R.id.btnSlitteProUnpaidArticlesPayButton).performClick();
		// After the payment the activity reloads the open articles of every order equal to this
		// one, so all three remaining Pils rows must be listed, not only the first order's.
		SlitteTestSupport.waitFor(() -> lvArticles.getAdapter().getCount() == 3);
	}
}
