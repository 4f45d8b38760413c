/*
 * Opens the Intercom tab as a logged-in user and checks the rows the tab builds from the server's
 * threads: section headlines, threads and a "new message" row, in a fixed order and filtered by
 * who is logged in. openInterComTab selects the tab, waits for its first row, then starts the data
 * service with the InterCom extra and waits for the expected row count. waitForRows keeps running
 * the services the app starts, because the thread load only runs when SlitteTestSupport runs them.
 * Both helpers are public and static, so other tests can reach a loaded tab.
 */
package com.Renrivo.android.slitte.fragments.New;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.json.intercom.JsonInterComThreadModel;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.events.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The InterCom tab: the thread list, "new message", marking a thread read.
 */
public class InterComFragmentTest extends SlitteServerTest
{
	/**
	 * Thread ids as they stand in the server's data file; the tests find threads by these ids.
	 */
	public static final String THREAD_RESERVATION = "7f3a2c10-ab44-4e1b-9c0d-5e6f7a8b9c01";
	public static final String THREAD_LOST_PROPERTY = "2b9e4d70-51c3-4a8f-b6e2-0d1c2b3a4f02";
	private static final String THREAD_BIRTHDAY = "c1d2e3f4-a5b6-4c7d-8e9f-0a1b2c3d4e03";

	/** starts the app logged in, opens the Intercom tab and loads the threads as an InterCom push does, until _iRows rows show */
	public static InterComFragment openInterComTab(String _strToken, String _strId, int _iRows) throws Exception
	{
		SlitteTestSupport.logIn(_strToken, _strId);
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		// Selects the tab by name, as the app's select-tab call does.
		EventBus.getInstance().post(new OnSelectTapEvent("Intercom", null));
		SlitteTestSupport.idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpSlittePager);
		final InterComFragment tab = (InterComFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		// Before the threads load the list holds exactly one row; waiting for it makes sure the
		// tab has built its list before the load starts.
		SlitteTestSupport.waitFor(() -> tab.getListAdapter() != null && tab.getListAdapter().getCount() == 1);

		// The empty SLITTE_INTERCOM extra asks the data service for the threads as a push does;
		// the intent is only queued until waitForRows runs it.
		activity.startService(new Intent(activity, SlitteDataService.class).putExtra(SlitteDataService.SLITTE_INTERCOM, ""));
		waitForRows(tab, _iRows);
		return tab;
	}

	/** runs the services the app starts until the list has _iRows rows */
	public static void waitForRows(final InterComFragment _tab, final int _iRows) throws Exception
	{
		// The count must match exactly, so a list that grows past _iRows never matches and the
		// wait ends in AssertionError after about 15 seconds.
		SlitteTestSupport.waitFor(() -> {
			SlitteTestSupport.runStartedServices();
			return _tab.getListAdapter().getCount() == _iRows;
		});
	}

	@SuppressWarnings("unchecked")
	private static ArrayAdapter<JsonInterComThreadModel> rows(InterComFragment _tab)
	{
		// Unchecked cast: it throws ClassCastException if the tab's adapter is of another type.
		return (ArrayAdapter<JsonInterComThreadModel>) _tab.getListAdapter();
	}

	@Test
	public void theUserSeesHisThreadsUnreadFirstAndNewMessageOpensTheMessagingPage() throws Exception
	{
		// Five rows for the user: headline, answered thread, new message, headline, read thread.
		InterComFragment tab = openInterComTab(SlitteTestSupport.USER_TOKEN, SlitteTestSupport.USER_ID, 5);
		ArrayAdapter<JsonInterComThreadModel> rows = rows(tab);

		// "new" headline, the answered thread, "new message", "old" headline, the read thread; not other users' threads
		assertTrue(rows.getItem(0).IsHeadline());
		assertEquals(THREAD_RESERVATION, rows.getItem(1).getThreadUID());
		// The first message of the thread is the reply the list shows.
		assertEquals("Ja, ab 19 Uhr.", rows.getItem(1).getMessages().get(0).getMessage());
		assertTrue(rows.getItem(2).isNewMessageItem());
		assertTrue(rows.getItem(3).IsHeadline());
		assertEquals(THREAD_LOST_PROPERTY, rows.getItem(4).getThreadUID());

		ListView lv = tab.getListView();
		// List positions count header views first, so row 2 (new message) is at 2 plus their
		// number.
		lv.performItemClick(null, 2 + lv.getHeaderViewsCount(), 0);
		// getNextStartedActivity removes the recorded intent; if the click started nothing, it is
		// null and the next line fails.
		Intent web = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertTrue(web.getStringExtra(WebActivity.INTENT_EXTRA_URL_EXTERN).startsWith("https://messaging.example/Slitte/"));
		// Builds the page from the recorded intent to check the title it sets.
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		assertEquals(page.getString(R.string.intercom_tapp_name), page.getSupportActionBar().getTitle());
	}

	@Test
	public void thePageAdminSeesAllThreadsAndALongPressMarksOneRead() throws Exception
	{
		// The admin gets six rows: the birthday thread, which the user doesn't see, is the first
		// unread one at index 1.
		InterComFragment tab = openInterComTab(SlitteTestSupport.ADMIN_TOKEN, SlitteTestSupport.ADMIN_ID, 6);
		ArrayAdapter<JsonInterComThreadModel> rows = rows(tab);
		assertEquals(THREAD_BIRTHDAY, rows.getItem(1).getThreadUID());

		ListView lv = tab.getListView();
		// Calls the long-click listener directly, with a null view and row 1 offset by the header
		// views.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1 + lv.getHeaderViewsCount(), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		// no unread thread left: "new message", "old" headline, the threads by their last message
		waitForRows(tab, 5);
		// The unread part is gone, its headline too, so "new message" moves to index 0 and the
		// "old" headline to 1.
		assertTrue(rows.getItem(0).isNewMessageItem());
		assertEquals(THREAD_RESERVATION, rows.getItem(2).getThreadUID());
		assertEquals(THREAD_BIRTHDAY, rows.getItem(3).getThreadUID());
		assertEquals(THREAD_LOST_PROPERTY, rows.getItem(4).getThreadUID());
	}
}
