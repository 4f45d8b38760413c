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
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.UnpaidOrderActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The staff tabs ActiveCards and OpenBookings (issue 11, jobs 2 and 3; survey order.md J15, J16).
 */
public class ProTabsTest extends SlitteServerTest
{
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

	/** the activity _activity started (also from a background thread), built with its intent */
	private static <T extends Activity> T started(final Activity _activity, Class<T> _class) throws Exception
	{
		final Intent[] next = new Intent[1];
		SlitteTestSupport.waitFor(() -> (next[0] = shadowOf(_activity).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(_class, next[0]).setup().get();
	}

	/** taps the guest's card in the ActiveCards tab: the app loads the card and opens its bookings */
	private static OpenCardBookingsActivity openCard(SlitteActivity _activity, String _strName) throws Exception
	{
		final ListView list = (ListView) _activity.findViewById(R.id.lvSlitteProActiveCardList);
		SlitteTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			if (_strName.equals(((TextView) row.findViewById(R.id.tvName)).getText().toString()))
			{
				row.findViewById(R.id.rlItem).performClick();
				return started(_activity, OpenCardBookingsActivity.class);
			}
		}
		throw new AssertionError("no card of " + _strName);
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
		AlertDialog unload = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) unload.findViewById(R.id.npUnloadAccountEuro)).setValue(10);
		unload.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		SlitteTestSupport.waitFor(() -> ((TextView) clara.findViewById(R.id.tvSlitteProCardBalance)).getText().toString().startsWith("15"));
		assertEquals(1500, m_server.getProCard("1514-0101").getInt("AccountBalance"));

		// Dirk's coupon card: one of two Pils stays open, the rest is paid in cash
		final OpenCardBookingsActivity dirk = openCard(activity, "Dirk Dorn");
		ListView lvBookings = (ListView) dirk.findViewById(R.id.lvSlitteProBookingList);
		View pils = lvBookings.getAdapter().getView(0, null, lvBookings);
		((ViewGroup) pils.findViewById(R.id.hnpBarforceProPayCount)).getChildAt(0).performClick();
		assertTrue(((TextView) dirk.findViewById(R.id.btnSlitteProBookingPay)).getText().toString().contains("8"));
		dirk.findViewById(R.id.btnSlitteProBookingPay).performClick();
		SlitteTestSupport.waitFor(() -> ((ListView) dirk.findViewById(R.id.lvSlitteProBookingList)).getAdapter().getCount() == 1);
		JSONArray jaOpen = m_server.getProCard("1514-0102").getJSONArray("Bookings");
		assertEquals("Pils 1", jaOpen.getJSONObject(0).getString("BookingText") + " " + jaOpen.getJSONObject(0).getInt("ArticleCount"));

		// Frieda's card (-4,50 €) is blocked: settling her balance is refused, the screen closes after the message
		final OpenCardBookingsActivity frieda = openCard(activity, "Frieda Fuchs");
		frieda.findViewById(R.id.btnSlitteProBookingPay).performClick();
		SlitteTestSupport.waitFor(() -> "Die Karte ist gesperrt.".equals(ProTestSupport.lastDialogText()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		SlitteTestSupport.idle();
		assertTrue(frieda.isFinishing());
		assertEquals(-450, m_server.getProCard("1514-0104").getInt("AccountBalance"));
	}

	@Test
	public void unpaidOrdersPerTableAreSettledInCashAfterTheGuestCardIsRefused() throws Exception
	{
		ActivityController<SlitteActivity> controller = ProTestSupport.startStaffApp();
		SlitteActivity activity = controller.get();
		ProTestSupport.selectTab(activity, "Articles");
		ProTestSupport.holdCard(controller, "04C3D4E5F6A7B8");
		SlitteTestSupport.waitFor(() -> SlitteApp.getPersonData() != null);

		// table 7: 2 Pils and a Currywurst (11,30 €); Emil's card holds 3,00 €
		ProTestSupport.selectTab(activity, "OpenBookings");
		final ListView list = (ListView) activity.findViewById(R.id.lvSlitteProUnpaidOrderList);
		SlitteTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final UnpaidOrderActivity order = started(activity, UnpaidOrderActivity.class);
		order.findViewById(R.id.ivSlitteProUnpaidArticleSelectAll).performClick();
		assertTrue(((TextView) order.findViewById(R.id.tvSlitteProUnpaidArticlesPriceTotal)).getText().toString().startsWith("11"));
		order.findViewById(R.id.btnSlitteProUnpaidArticlesPayButton).performClick();
		SlitteTestSupport.waitFor(() -> order.getString(R.string.slitte_pro_payment_refused).equals(ProTestSupport.lastDialogText()));
		assertNull(SlitteApp.getPersonData());
		assertEquals(300, m_server.getProCard("1514-0103").getInt("AccountBalance"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// without a card the terminal's cash-payment card pays; the server has nothing left open, the screen closes
		order.findViewById(R.id.ivSlitteProUnpaidArticleSelectAll).performClick();
		order.findViewById(R.id.btnSlitteProUnpaidArticlesPayButton).performClick();
		SlitteTestSupport.waitFor(() -> order.isFinishing());
	}
}
