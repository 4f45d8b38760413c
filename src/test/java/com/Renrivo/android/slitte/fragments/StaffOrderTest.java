/*
 * Drives a staff terminal through orders it places for guests against the Pro server stub. The
 * staff member logs in, then a card is held or cash is chosen. An article's price button fills the
 * basket, and OrderSaleActivity sends the order. The test then reads the sent JSON and the card
 * balances back from the server. The server starts once for the class, and each test resets only
 * the singletons, the card and the basket, so staff orders pile up across tests. The
 * name-ascending method order runs the test that counts them before the takeaway test.
 */
package com.Renrivo.android.slitte.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.Renrivo.android.slitte.OrderSaleActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.adapters.ArticleOverViewAdapter;
import com.Renrivo.android.slitte.fragments.Pro.ProTestSupport;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.utils.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Staff order for a guest: card or cash payment, the staff member in the order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StaffOrderTest extends SlitteServerTest
{
	/**
	 * One server serves the whole class and, unlike in ProTabsTest, is not restarted per test, so
	 * balances, settings and sent staff orders carry over from one test to the next.
	 */
	@BeforeClass
	public static void startServer() throws Exception
	{
		m_server = ProTestSupport.startProServer();
	}

	@Before
	public void reset() throws Exception
	{
		ProTestSupport.reset();
	}

	/** presses the price button of the article in the Articles tab */
	private static void pressPrice(SlitteActivity _activity, String _strArticle)
	{
		// Reads the list straight from the activity, so the Articles tab must already be selected;
		// both tests call selectTab first.
		ExpandableListView list = (ExpandableListView) _activity.findViewById(R.id.lvOrderArticleGroups);
		ArticleOverViewAdapter adapter = (ArticleOverViewAdapter) list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++)
		{
			// The real children count and the real child view build the row straight from the
			// adapter with no convertView, so the group needs no expanding or scrolling before its
			// button is clicked.
			for (int c = 0; c < adapter.getRealChildrenCount(g); c++)
			{
				if (_strArticle.equals(adapter.getChild(g, c).getArticleName()))
				{
					adapter.getRealChildView(g, c, false, null, list).findViewById(R.id.btnAdd).performClick();
					// Idling runs the click's queued main-thread work; the basket can still be
					// filling afterwards, which orderToTable waits for.
					SlitteTestSupport.idle();
					return;
				}
			}
		}
		throw new AssertionError("no article " + _strArticle);
	}

	/** waits for the basket, opens it (as the basket button) and orders to the table; returns the basket screen */
	private static OrderSaleActivity orderToTable(String _strTable) throws Exception
	{
		// Orders only once the basket holds something; building the screen earlier would show an
		// empty basket.
		SlitteTestSupport.waitFor(() -> !OrderArticleResManager.getInstance().getOrderList().isEmpty());
		// Builds the basket screen directly, in place of a tap on the action bar's basket button.
		OrderSaleActivity order = Robolectric.buildActivity(OrderSaleActivity.class).setup().get();
		((EditText) order.findViewById(R.id.etOrderInput)).setText(_strTable);
		order.findViewById(R.id.btnOrder).performClick();
		return order;
	}

	@Test
	public void staffOrdersOnTheGuestCardOrInCashAndALowBalanceIsRefused() throws Exception
	{
		ActivityController<SlitteActivity> controller = ProTestSupport.startStaffApp();
		SlitteActivity activity = controller.get();
		// The preference is filled from the login event that startStaffApp posts.
		assertEquals("Anna Albers", Preferences.getPreference(activity, "PREF_PROMODUS_STAFF_FBNAME", ""));
		ProTestSupport.selectTab(activity, "Articles");

		// Clara's card (25,00 €): the order carries her card, her PersonID on the article and the staff member
		ProTestSupport.holdCard(controller, "04A1B2C3D4E5F6");
		SlitteTestSupport.waitFor(() -> SlitteApp.getPersonData() != null);
		pressPrice(activity, "Currywurst");
		final OrderSaleActivity order = orderToTable("4");
		// The basket screen finishing marks an order the server accepted.
		SlitteTestSupport.waitFor(() -> order.isFinishing());
		JSONObject sent = m_server.getStaffOrders().getJSONObject(0);
		assertEquals("1514-0101", sent.getString("CardID"));
		assertEquals("1514-0101", sent.getJSONArray("OrderArticles").getJSONObject(0).getString("PersonID"));
		assertEquals(SlitteTestSupport.ADMIN_ID + " Anna Albers 4", sent.getString("StaffFBUserID") + " " + sent.getString("StaffFBUserName") + " " + sent.getString("TableNo"));
		assertEquals(2010, m_server.getProCard("1514-0101").getInt("AccountBalance"));
		// An accepted order drops the held card, so the next order needs a new card or the cash
		// choice.
		assertNull(SlitteApp.getPersonData());

		// no card: the staff chooses cash payment, the terminal's cash-payment card; the articles stay unpaid at the table
		pressPrice(activity, "Nachos");
		// With no card held, pressing the price shows this dialog; its negative button chooses
		// cash and sets the terminal's cash-payment card, and only then is the article pressed
		// again.
		assertEquals(activity.getString(R.string.slitte_pro_no_card), ProTestSupport.lastDialogText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		SlitteTestSupport.waitFor(() -> SlitteApp.getPersonData() != null);
		pressPrice(activity, "Nachos");
		final OrderSaleActivity cashOrder = orderToTable("9");
		SlitteTestSupport.waitFor(() -> cashOrder.isFinishing());
		// The second staff order is checked as its card id and table number joined by a space.
		assertEquals("1514-9000 9", m_server.getStaffOrders().getJSONObject(1).getString("CardID") + " " + m_server.getStaffOrders().getJSONObject(1).getString("TableNo"));

		// Emil's card has 3,00 €: refused, the basket and the card stay
		ProTestSupport.holdCard(controller, "04C3D4E5F6A7B8");
		SlitteTestSupport.waitFor(() -> SlitteApp.getPersonData() != null);
		pressPrice(activity, "Currywurst");
		final OrderSaleActivity refused = orderToTable("7");
		// Waits for any balance message first, then checks its exact text.
		SlitteTestSupport.waitFor(() -> ProTestSupport.lastDialogText() != null && ProTestSupport.lastDialogText().startsWith("Guthaben"));
		assertEquals("Guthaben reicht nicht: verfügbar 3,00 €.", ProTestSupport.lastDialogText());
		assertFalse(refused.isFinishing());
		// Still two staff orders: the refused one was not stored, and the held card stays set for
		// another try.
		assertEquals(2, m_server.getStaffOrders().length());
		assertEquals("1514-0103", SlitteApp.getPersonData().getPersonId());
	}

	@Test
	public void takeawayLocationStaffOrdersEatHere() throws Exception
	{
		// The setting is changed on the shared server, so the finally block puts it back to 1 for
		// any test that runs after this one.
		m_server.setData("Settings", "OrderTypeID", 2);
		try
		{
			ActivityController<SlitteActivity> controller = ProTestSupport.startStaffApp();
			ProTestSupport.selectTab(controller.get(), "Articles");
			ProTestSupport.holdCard(controller, "04A1B2C3D4E5F6");
			SlitteTestSupport.waitFor(() -> SlitteApp.getPersonData() != null);
			pressPrice(controller.get(), "Nachos");
			SlitteTestSupport.waitFor(() -> !OrderArticleResManager.getInstance().getOrderList().isEmpty());

			// "eat here" orders at once on the basket's reservation, with no pickup time
			final OrderSaleActivity order = Robolectric.buildActivity(OrderSaleActivity.class).setup().get();
			// The basket screen fetches the takeaway reservation; its id is read before ordering
			// so the sent request can be matched to it.
			SlitteTestSupport.waitFor(() -> OrderArticleResManager.getInstance().getTKWYData() != null);
			String strReservation = OrderArticleResManager.getInstance().getTKWYData().getOrderId();
			order.findViewById(R.id.btnOrderTKWYEatHere).performClick();
			SlitteTestSupport.waitFor(() -> order.isFinishing());
			// Reads the newest staff order, because the shared server still holds those of the
			// earlier test.
			JSONObject sent = m_server.getStaffOrders().getJSONObject(m_server.getStaffOrders().length() - 1);
			assertEquals(6, sent.getJSONObject("TKWYOrderRequest").getInt("PlaceID"));
			assertEquals(strReservation, sent.getJSONObject("TKWYOrderRequest").getString("OrderID"));
			assertEquals("1514-0101", sent.getString("CardID"));
		}
		finally
		{
			m_server.setData("Settings", "OrderTypeID", 1);
		}
	}
}
