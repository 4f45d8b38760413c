/*
 * Runs the basket-to-order flow of OrderSaleActivity for each order type the server's
 * Settings.OrderTypeID selects: 1 table, 2 takeaway, 3 delivery service, 4 order location. It also
 * covers the cases where an order is refused. Each test starts the app, adds articles with helpers
 * from OrderArticleOverviewFragmentTest, opens the basket from the main screen's menu and drives
 * the fragments shown in flOrderSaleContainer. Order requests are read from m_server's log,
 * counted only from this test's start, and the finished order from m_server's stored orders. The
 * @After sets OrderTypeID back to 1 because m_server outlives a single test.
 */
package com.Renrivo.android.slitte;

import static com.Renrivo.android.slitte.fragments.OrderArticleOverviewFragmentTest.addArticle;
import static com.Renrivo.android.slitte.fragments.OrderArticleOverviewFragmentTest.basketTitle;
import static com.Renrivo.android.slitte.fragments.OrderArticleOverviewFragmentTest.clickDialogButton;
import static com.Renrivo.android.slitte.fragments.OrderArticleOverviewFragmentTest.run;
import static com.Renrivo.android.slitte.fragments.OrderArticleOverviewFragmentTest.showArticles;
import static com.Renrivo.android.slitte.fragments.OrderArticleOverviewFragmentTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Renrivo.android.slitte.data.model.ArticleGroup;
import com.Renrivo.android.slitte.fragments.order.OrderDeliveryAddressFragment;
import com.Renrivo.android.slitte.fragments.order.OrderTKWYAddressFragment;
import com.Renrivo.android.slitte.fragments.order.OrderTimeFragment;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.utils.Preferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Ordering from the basket: to a table, at an order location, takeaway, delivery service, and the refusals.
 */
public class OrderSaleActivityTest extends SlitteServerTest
{
	/** the order requests of earlier tests, and the orders the server held before this test */
	private int m_iEarlierCalls;
	private int m_iEarlierOrders;

	@Before
	public void reset() throws Exception
	{
		SlitteTestSupport.resetSingletons();
		// m_server is shared with earlier tests, so its request and order lists already hold their
		// entries. These counts are the offsets that calls() and the refusal test's final order
		// count start from.
		m_iEarlierCalls = m_server.getOrderRequests().size();
		m_iEarlierOrders = m_server.getOrders().size();
	}

	@After
	public void tableMode() throws Exception
	{
		// Runs even when a test fails, so a test that switched to 2, 3 or 4 never leaves the next
		// one outside table mode.
		m_server.setData("Settings", "OrderTypeID", 1);
	}

	/** taps the basket button of the main screen: OrderSaleActivity, started for a result */
	static OrderSaleActivity openBasket(SlitteActivity _activity) throws Exception
	{
		// Menu item 1 must start OrderSaleActivity for a result; the activity is then built from
		// that very intent.
		shadowOf(_activity).clickMenuItem(1);
		ShadowActivity.IntentForResult intent = shadowOf(_activity).getNextStartedActivityForResult();
		assertEquals(OrderSaleActivity.class.getName(), intent.intent.getComponent().getClassName());
		OrderSaleActivity sale = Robolectric.buildActivity(OrderSaleActivity.class, intent.intent).setup().get();
		SlitteTestSupport.idle();
		return sale;
	}

	static Fragment current(OrderSaleActivity _sale)
	{
		SlitteTestSupport.idle();
		return _sale.getSupportFragmentManager().findFragmentById(R.id.flOrderSaleContainer);
	}

	static void waitForResult(final OrderSaleActivity _sale) throws Exception
	{
		// Finishing with RESULT_OK is how a completed order is recognised.
		SlitteTestSupport.waitFor(() -> _sale.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(_sale).getResultCode());
	}

	static JSONObject lastOrder() throws Exception
	{
		List<JSONObject> alOrders = m_server.getOrders();
		// New orders are appended, so the last entry is this test's most recent order.
		return alOrders.get(alOrders.size() - 1);
	}

	/** waits until the app has called the order function _strFunction _iTimes times; its last body */
	String waitForCall(final String _strFunction, final int _iTimes) throws Exception
	{
		// Waits for at least _iTimes matching requests, then runs for 100 ms before returning the
		// body of the _iTimes-th one, counting from 1. For example, waitForCall("Order", 2)
		// returns the second Order body.
		SlitteTestSupport.waitFor(() -> calls(_strFunction).size() >= _iTimes);
		run(100);
		return calls(_strFunction).get(_iTimes - 1);
	}

	List<String> calls(String _strFunction)
	{
		List<String> alCalls = new ArrayList<String>();
		// subList from m_iEarlierCalls skips requests made before reset().
		for (String strBody : m_server.getOrderRequests().subList(m_iEarlierCalls, m_server.getOrderRequests().size()))
		{
			// A body matches when it starts with the name and a space, or contains "/" + name + "
			// ". So "Order" matches neither "CancelOrder ..." nor "SendOrder ...", and "SendOrder"
			// does not match "cDevSendOrder ...".
			if (strBody.startsWith(_strFunction + " ") || strBody.contains("/" + _strFunction + " "))
			{
				alCalls.add(strBody);
			}
		}
		return alCalls;
	}

	/** a user's pause between two taps */
	static void userPause() throws Exception
	{
		// 500 ms is longer than the 300 ms window mentioned in the takeaway test, so the next tap
		// is not ignored.
		Thread.sleep(500);
		SlitteTestSupport.idle();
	}

	static void waitForEnabled(final OrderSaleActivity _sale, final int _iButton) throws Exception
	{
		// current() is read again on every poll, so the check follows the fragment that is shown
		// at that moment.
		SlitteTestSupport.waitFor(() -> current(_sale).getView().findViewById(_iButton).isEnabled());
	}

	/** a device whose Geocoder has no service: GPSManager asks maps.google.com instead */
	@Implements(Geocoder.class)
	public static class ShadowGeocoderWithoutService
	{
		@Implementation
		protected List<Address> getFromLocation(double _dLatitude, double _dLongitude, int _iMaxResults) throws IOException
		{
			// Every reverse-geocoding call on the device fails, so the address found by GPS has to
			// come from the other lookup.
			throw new IOException("Service not Available");
		}
	}

	@Test
	public void orderToATableIsSentAndBecomesAFavourite() throws Exception
	{
		ActivityController<SlitteActivity> app = SlitteTestSupport.startApp();
		addArticle(app.get(), "Bier", "Pils");
		// Two Pils and one Weizen come to the 10.2 total asserted below.
		addArticle(app.get(), "Bier", "Pils");
		addArticle(app.get(), "Bier", "Weizen");
		OrderSaleActivity sale = openBasket(app.get());

		((EditText) sale.findViewById(R.id.etOrderInput)).setText("5");
		sale.findViewById(R.id.btnOrder).performClick();
		// The order goes out only after its confirmation dialog is accepted.
		clickDialogButton("OK");
		waitForResult(sale);

		JSONObject order = lastOrder();
		assertEquals("table", order.getString("Kind"));
		assertEquals(5, order.getInt("TableNo"));
		assertEquals(10.2, order.getDouble("Total"), 0.001);
		// The sent order is saved as one favourite under the favorites and favoritesCount keys.
		assertEquals(1, Preferences.getFavoriteOrders(SlitteTestSupport.context(), "favorites", "favoritesCount").size());

		// back on the main screen: the basket is empty, the articles tab offers the favourites
		app.pause().resume();
		// After pause and resume the basket title is gone, and group 1 of the article list is the
		// favourites group.
		assertNull(basketTitle(app.get()));
		ExpandableListView list = showArticles(app.get());
		assertEquals("Meine Favoriten", ((ArticleGroup) list.getExpandableListAdapter().getGroup(1)).getName());
	}

	@Test
	public void orderAtAnOrderLocationWithAddressAndPickupDay() throws Exception
	{
		m_server.setData("Settings", "OrderTypeID", 4);
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		addArticle(activity, "Snacks", "Nachos");
		OrderSaleActivity sale = openBasket(activity);

		// In location mode, tapping order opens the address form instead of sending.
		sale.findViewById(R.id.btnOrder).performClick();
		ViewGroup fields = (ViewGroup) current(sale).getView().findViewById(R.id.lNormalAdressFields);
		for (String strField : new String[] {"Name!", "City!"})
		{
			((EditText) fields.findViewWithTag(strField)).setText(strField.equals("Name!") ? "Ben Becker" : "Ahaus");
		}

		// "Weiter" checks the mandatory fields (ending in "!")
		shadowOf(sale).clickMenuItem(1);
		// The dialog names the missing field without its "!".
		assertEquals("Street", waitForDialog());
		clickDialogButton("OK");
		((EditText) fields.findViewWithTag("Street!")).setText("Marktstraße 3");
		shadowOf(sale).clickMenuItem(1);

		// the pick-up days of Settings.OrderPickupTime "0-2": tomorrow
		RadioGroup rgDays = (RadioGroup) current(sale).getView().findViewById(R.id.rgNormalOrderTimes);
		// "0-2" gives three day buttons, offsets 0, 1 and 2, so child 1 is one day ahead.
		assertEquals(3, rgDays.getChildCount());
		rgDays.getChildAt(1).performClick();
		current(sale).getView().findViewById(R.id.btnSendOrderOK).performClick();
		waitForResult(sale);

		JSONObject order = lastOrder();
		assertEquals("location", order.getString("Kind"));
		// The tag of the chosen button is the value sent as OrderPickupDay.
		assertEquals(rgDays.getChildAt(1).getTag(), order.getString("OrderPickupDay"));
		assertTrue(order.getJSONObject("Address").toString().contains("Marktstraße 3"));
	}

	@Test
	public void takeawayPickupAfterTheBasketChangedRenewsTheReservation() throws Exception
	{
		m_server.setData("Settings", "OrderTypeID", 2);
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		addArticle(activity, "Bier", "Pils");
		OrderSaleActivity sale = openBasket(activity);

		// the basket is reserved at order.tkwy.de; below the minimum order value only pickup is offered
		waitForCall("Order", 1);
		SlitteTestSupport.waitFor(() -> ((Button) sale.findViewById(R.id.btnOrderTKWYAddress)).getText().toString().startsWith("Mindestbestellwert"));

		// "+" (after a moment: PayBitSystemConnector ignores calls for 300 ms after an address was sent): the reservation is
		// given up and the basket reserved again
		userPause();
		ListView lvBasket = (ListView) sale.findViewById(R.id.lvOrderOrder);
		lvBasket.getChildAt(0).findViewById(R.id.btnAdd).performClick();
		// The request body is the function name, a space, then the JSON. Splitting at the first
		// space leaves the JSON.
		JSONObject cancel = new JSONObject(waitForCall("CancelOrder", 1).split(" ", 2)[1]);
		assertEquals(0, cancel.getInt("CancelType"));
		// The renewed reservation carries Amount 2, the basket after the "+" tap.
		assertTrue(waitForCall("Order", 2).contains("\"Amount\":2"));

		// pickup: the times of AddPickupTimes, the first one chosen
		waitForEnabled(sale, R.id.btnOrderTKWYPickUp);
		sale.findViewById(R.id.btnOrderTKWYPickUp).performClick();
		SlitteTestSupport.waitFor(() -> current(sale) instanceof OrderTimeFragment);
		run(100);
		RadioGroup rgTimes = (RadioGroup) current(sale).getView().findViewById(R.id.rgOrderTKWYOrderPickUpTimes);
		// Four pickup times come from AddPickupTimes; since the first is preselected, OK is
		// pressed without choosing one.
		assertEquals(4, rgTimes.getChildCount());
		current(sale).getView().findViewById(R.id.btnSendOrderOK).performClick();
		clickDialogButton("OK");
		waitForResult(sale);

		JSONObject order = lastOrder();
		assertEquals("tkwy", order.getString("Kind"));
		assertEquals(0, order.getInt("PlaceID"));
		assertEquals(6.4, order.getDouble("Total"), 0.001);
		// The order that is finally sent has a new OrderID, not the one given up.
		assertFalse(cancel.getString("OrderID").equals(order.getString("OrderID")));
	}

	/** takeaway: Currywurst and Nachos reserved, then the service button: the places of GetPlaces in a list */
	OrderSaleActivity takeawayPlaces() throws Exception
	{
		m_server.setData("Settings", "OrderTypeID", 2);
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		addArticle(activity, "Snacks", "Currywurst");
		addArticle(activity, "Snacks", "Nachos");
		OrderSaleActivity sale = openBasket(activity);
		// The first Order call must have gone out and the pause passed before the service row is
		// tapped.
		waitForCall("Order", 1);
		userPause();
		sale.findViewById(R.id.llOrderTKWYService).performClick();
		SlitteTestSupport.waitFor(() -> current(sale) instanceof ListFragment);
		run(100);
		return sale;
	}

	@Test
	@Config(shadows = ShadowGeocoderWithoutService.class)
	public void takeawayServiceListAndDeliveryToTheAddressFoundByGps() throws Exception
	{
		OrderSaleActivity sale = takeawayPlaces();

		// service at a place: the places of GetPlaces in a list, the one tapped on the service button
		ListView lvPlaces = ((ListFragment) current(sale)).getListView();
		// GetPlaces returns two places: row 0 is the one with the table label checked below, row 1
		// is the terrace.
		assertEquals(2, lvPlaces.getCount());
		lvPlaces.getChildAt(0).performClick();
		SlitteTestSupport.waitFor(() -> current(sale).getView().findViewById(R.id.btnOrderTKWYService).isEnabled());
		assertEquals("Biergarten, Tisch 1", ((TextView) sale.findViewById(R.id.tvOrderTKWYService)).getText().toString());

		// delivery: the address found by GPS (reverse geocoding at maps.google.com), taken over
		userPause();
		sale.findViewById(R.id.llOrderTKWYAddress).performClick();
		SlitteTestSupport.waitFor(() -> current(sale) instanceof OrderTKWYAddressFragment);
		// The location permission and the enabled GPS provider are set only once the address page
		// is open, before the GPS button is tapped.
		shadowOf((Application) SlitteTestSupport.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) sale.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		sale.findViewById(R.id.btnTKWYAdressOverGPS).performClick();
		userPause();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(52.0751);
		location.setLongitude(7.0102);
		shadowOf(locationManager).simulateLocation(location);
		// Waits for the second SetDeliveryAddress call, the one that follows the simulated fix;
		// the street field is filled after it.
		waitForCall("SetDeliveryAddress", 2);
		final EditText etStreet = (EditText) sale.findViewById(R.id.etOrderTKWYAdressesStreet);
		SlitteTestSupport.waitFor(() -> "Bahnhofstraße 5".equals(etStreet.getText().toString()));
		userPause();
		sale.findViewById(R.id.btnTKWYAdressAssume).performClick();
		waitForEnabled(sale, R.id.btnOrderTKWYAddress);
		assertEquals("Bahnhofstraße 5", ((TextView) sale.findViewById(R.id.tvOrderTKWYAddress)).getText().toString());

		// the delivery times, a name, and the order with the delivery charge
		sale.findViewById(R.id.btnOrderTKWYAddress).performClick();
		SlitteTestSupport.waitFor(() -> current(sale) instanceof OrderTimeFragment);
		run(100);
		((EditText) sale.findViewById(R.id.etOrderTKWYOrderInput)).setText("Ben");
		sale.findViewById(R.id.btnSendOrderOK).performClick();
		clickDialogButton("OK");
		waitForResult(sale);

		JSONObject order = lastOrder();
		assertEquals(-1, order.getInt("PlaceID"));
		// Delivery to an address has PlaceID -1. The total 11.9 against 10.40 for the same basket
		// (10.90 less the terrace's 0.50 in the next test) leaves 1.50 as the delivery charge.
		assertEquals(11.9, order.getDouble("Total"), 0.001);
		assertEquals("48683", order.getJSONObject("Address").getString("ZipCode"));
	}

	@Test
	public void takeawayServiceAtAPlaceSaysSoAndBooksThePlacesCharge() throws Exception
	{
		OrderSaleActivity sale = takeawayPlaces();

		// the terrace (0.50 € extra charge): the time page says how the order comes, the order books the charge
		((ListFragment) current(sale)).getListView().getChildAt(1).performClick();
		waitForEnabled(sale, R.id.btnOrderTKWYService);
		sale.findViewById(R.id.btnOrderTKWYService).performClick();
		SlitteTestSupport.waitFor(() -> current(sale) instanceof OrderTimeFragment);
		run(100);
		// 10.90 is the basket plus the terrace's 0.50, so the basket alone is 10.40.
		assertEquals("Deine Bestellung über 10.90 € wird an deinen Platz gebracht. Wann soll sie kommen?",
				((TextView) sale.findViewById(R.id.tvOrderTKWYOrderText)).getText().toString());
		((EditText) sale.findViewById(R.id.etOrderTKWYOrderInput)).setText("Ben");
		sale.findViewById(R.id.btnSendOrderOK).performClick();
		clickDialogButton("OK");
		waitForResult(sale);
		assertEquals(2, lastOrder().getInt("PlaceID"));
		assertEquals(10.9, lastOrder().getDouble("Total"), 0.001);
	}

	@Test
	public void deliveryServiceOrderToAnAddressPaidWithFacebookConnect() throws Exception
	{
		m_server.setData("Settings", "OrderTypeID", 3);
		// This flow runs under the admin login, whose account pays the order, hence Paid true
		// below.
		SlitteTestSupport.logIn(SlitteTestSupport.ADMIN_TOKEN, SlitteTestSupport.ADMIN_ID);
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		addArticle(activity, "Snacks", "Currywurst");
		addArticle(activity, "Snacks", "Nachos");
		OrderSaleActivity sale = openBasket(activity);
		// In this mode the basket is reserved through cDevSendOrder, not Order.
		waitForCall("cDevSendOrder", 1);
		waitForEnabled(sale, R.id.btnOrderDeliverAddress);

		// the address typed, "Weiter": cDevSetAddress, then the delivery times of cDevGetTimes
		sale.findViewById(R.id.btnOrderDeliverAddress).performClick();
		SlitteTestSupport.waitFor(() -> current(sale) instanceof OrderDeliveryAddressFragment);
		((EditText) sale.findViewById(R.id.etOrderTKWYAddressName)).setText("Anna Albers");
		((EditText) sale.findViewById(R.id.etOrderTKWYAddressStreet)).setText("Bahnhofstraße 5");
		((EditText) sale.findViewById(R.id.etOrderTKWYAddressCity)).setText("48683 Ahaus");
		shadowOf(sale).clickMenuItem(1);
		SlitteTestSupport.waitFor(() -> current(sale) instanceof OrderTimeFragment);
		// The times are requested with Type 2, the same Type the final order carries.
		assertTrue(waitForCall("cDevGetTimes", 1).contains("\"Type\":2"));
		run(100);
		assertEquals("Bahnhofstraße 5", ((TextView) sale.findViewById(R.id.tvOrderTKWYOrderStreet)).getText().toString());

		// the first day's row tapped: the order takes its first time; cancelling the first order's hint leaves the order open
		((ViewGroup) sale.findViewById(R.id.rgOrderTKWYOrderPickUpTimes)).getChildAt(0).performClick();
		sale.findViewById(R.id.btnSendOrderOK).performClick();
		clickDialogButton("Abbrechen");
		// Cancelling the confirmation must leave OK enabled so that the order can be sent
		// afterwards.
		assertTrue(sale.findViewById(R.id.btnSendOrderOK).isEnabled());
		sale.findViewById(R.id.btnSendOrderOK).performClick();
		clickDialogButton("OK");
		waitForResult(sale);

		// delivered (Type 2) to the area of the address, paid from the Facebook user's account
		JSONObject order = lastOrder();
		assertEquals("delivery", order.getString("Kind"));
		assertEquals(2, order.getInt("Type"));
		assertEquals(3, order.getInt("LocationID"));
		assertTrue(order.getBoolean("Paid"));
		assertEquals(11.9, order.getDouble("Total"), 0.001);
	}

	@Test
	public void aKioskDefaultTableThatIsNoNumberIsNotSent() throws Exception
	{
		// A stored default table that is not a number: tapping order neither sends SendOrder nor
		// disables the button.
		Preferences.setPreference(SlitteTestSupport.context(), "PREFERENCES_KIOSK_MODE_DEFAULT_TABLE_NUMBER", "Theke");
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		addArticle(activity, "Bier", "Pils");
		OrderSaleActivity sale = openBasket(activity);
		sale.findViewById(R.id.btnOrder).performClick();
		assertTrue(sale.findViewById(R.id.btnOrder).isEnabled());
		// calls() counts only this test's requests, so SendOrder bodies from earlier tests don't
		// count.
		assertTrue(calls("SendOrder").isEmpty());
	}

	@Test
	public void refusalsOfATableOrderKeepTheBasket() throws Exception
	{
		SlitteTestSupport.logIn(SlitteTestSupport.CARLA_TOKEN, SlitteTestSupport.CARLA_ID);
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		addArticle(activity, "Bier", "Pils");
		for (int i = 0; i < 3; i++)
		{
			// One Pils and three Weizen, one more Weizen than the stock limit of 2.
			addArticle(activity, "Bier", "Weizen");
		}
		OrderSaleActivity sale = openBasket(activity);
		EditText etTable = (EditText) sale.findViewById(R.id.etOrderInput);

		// invalid table: Pils only at tables "1-10;20", nothing is sent
		etTable.setText("12");
		sale.findViewById(R.id.btnOrder).performClick();
		// Table 12 lies outside 1-10 and 20, so the check fails before anything is sent.
		assertEquals("1× Pils ist an deinem Tisch nicht bestellbar.", waitForDialog());
		clickDialogButton("OK");
		assertTrue(calls("SendOrder").isEmpty());

		// stock limit: only 2 Weizen left (201 "1002|2")
		etTable.setText("5");
		sale.findViewById(R.id.btnOrder).performClick();
		clickDialogButton("OK");
		// The first SendOrder of this test is the one whose reply brings the stock limit.
		waitForCall("SendOrder", 1);
		assertEquals("Von Weizen sind nur noch 2 da.", waitForDialog());
		clickDialogButton("OK");
		((ListView) sale.findViewById(R.id.lvOrderOrder)).getChildAt(1).findViewById(R.id.btnMin).performClick();

		// paid by account: Carla's balance does not cover it (NotAuthorized), the order is not taken for sent
		sale.findViewById(R.id.llOrderActivateNET).performClick();
		// After the minus tap the basket holds Pils and two Weizen, 10,80 €, which the balance of
		// 8,00 € does not cover.
		etTable.setText("5");
		sale.findViewById(R.id.btnOrder).performClick();
		// Paying by account adds AccountingData to the request.
		assertTrue(waitForCall("SendOrder", 2).contains("AccountingData"));
		assertEquals("Dein Guthaben von 8,00 € reicht für 10,80 € nicht aus.", waitForDialog());
		clickDialogButton("OK");
		run(500);
		assertFalse(OrderArticleResManager.getInstance().getOrderSendOk());
		assertFalse(sale.isFinishing());
		// Three basket entries, one Pils and two Weizen, remain. m_server's order count equals the
		// one taken in reset(), so none of the three attempts was stored.
		assertEquals(3, activity.getBasketCount());
		assertEquals(m_iEarlierOrders, m_server.getOrders().size());
	}
}
