package com.Renrivo.android.slitte.fragments;

import static com.Renrivo.android.slitte.fragments.OrderArticleOverviewFragmentTest.clickDialogButton;
import static com.Renrivo.android.slitte.fragments.OrderArticleOverviewFragmentTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An open order in the ticker's header, cancelled from there.
 */
public class TickerOrderItemTest extends SlitteServerTest
{
	/**
	 * Runs once for the class, before any test starts the app, so every test here gets a server
	 * whose settings carry this OrderTypeID.
	 */
	@BeforeClass
	public static void startServer() throws Exception
	{
		m_server = SlitteTestSupport.startServer();
		m_server.setData("Settings", "OrderTypeID", 2);
	}

	@Test
	public void openTakeawayOrderIsShownInTheTickerAndCancelledThere() throws Exception
	{
		// the device's id (ANDROID_ID): the cancel request names the device only
		Settings.Secure.putString(SlitteTestSupport.context().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		SlitteTestSupport.logIn(SlitteTestSupport.USER_TOKEN, SlitteTestSupport.USER_ID);
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		SlitteTestSupport.idle();

		// Ben's open order no. 41 (OrderID 9001) of the data, as GetTicker lists it
		final ViewGroup rlOrders = (ViewGroup) activity.findViewById(R.id.rlOrderContainer);
		assertEquals(View.VISIBLE, rlOrders.getVisibility());
		// Exactly one child: the open order of the data is the only entry in the header.
		assertEquals(1, rlOrders.getChildCount());
		TextView tvText = (TextView) rlOrders.getChildAt(0).findViewById(R.id.tvText);
		// Only the start of the text is compared; the sentence goes on after "ist um ".
		assertEquals(true, tvText.getText().toString().startsWith("Deine Bestellung Nr. 41 ist um "));

		rlOrders.getChildAt(0).performClick();
		assertEquals("Möchtest du die Bestellung Nr. 41 wirklich stornieren?", waitForDialog());
		clickDialogButton("Ja");

		// CancelOrder (takeaway mode) at the order service, then the ticker is loaded again without the order
		SlitteTestSupport.waitFor(() -> m_server.getCalls().contains("POST bar.service.example/BarForceWCF/BarForceService.svc/CancelOrder"));
		// The ticker's reload runs as a started service, so each poll runs the pending services
		// before checking whether the container is hidden.
		SlitteTestSupport.waitFor(() -> {
			SlitteTestSupport.runStartedServices();
			return rlOrders.getVisibility() == View.GONE;
		});
		// The order may stay in the server's list, but it must no longer be open.
		for (JSONObject order : m_server.getOrders())
		{
			assertFalse(order.getInt("OrderID") == 9001 && order.getBoolean("Open"));
		}
	}
}
