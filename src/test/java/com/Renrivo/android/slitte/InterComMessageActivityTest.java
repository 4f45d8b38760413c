/*
 * Opens the InterCom tab through InterComFragmentTest, taps a thread row and builds
 * InterComMessageActivity from the intent that tap starts. Messages are then sent through the text
 * field and send button. The message list gets a new adapter when it reloads, so the tests wait
 * either for a count or for a different adapter instance. Services started by a send are run
 * inside the wait loops so the post and the reload can finish.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.Renrivo.android.slitte.fragments.New.InterComFragment;
import com.Renrivo.android.slitte.fragments.New.InterComFragmentTest;
import com.Renrivo.android.slitte.json.intercom.JsonInterComMessageModel;
import com.Renrivo.android.slitte.json.intercom.JsonInterComThreadModel;
import com.Renrivo.android.slitte.service.SlitteDataService;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A thread's messages and sending.
 */
public class InterComMessageActivityTest extends SlitteServerTest
{
	/** taps row _iRow of the Intercom tab and shows the thread it opens, once its messages are loaded */
	private static InterComMessageActivity openThread(InterComFragment _tab, int _iRow) throws Exception
	{
		ListView lv = _tab.getListView();
		// Header rows shift the list positions, so the row index is offset by
		// getHeaderViewsCount().
		lv.performItemClick(null, _iRow + lv.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(_tab.getActivity()).getNextStartedActivity();
		assertEquals("Ben Becker", intent.getStringExtra(InterComMessageActivity.INTENT_EXTRA_INTERCOM_NAME));

		final InterComMessageActivity activity = Robolectric.buildActivity(InterComMessageActivity.class, intent).setup().get();
		// The adapter is set only once the messages are loaded. Both threads opened in these tests
		// hold two messages.
		SlitteTestSupport.waitFor(() -> messages(activity).getAdapter() != null);
		assertEquals(2, messages(activity).getAdapter().getCount());
		return activity;
	}

	private static ListView messages(InterComMessageActivity _activity)
	{
		return (ListView) _activity.findViewById(R.id.lvInterComMessages);
	}

	private static void send(InterComMessageActivity _activity, String _strText)
	{
		((EditText) _activity.findViewById(R.id.etInterComMessage)).setText(_strText);
		_activity.findViewById(R.id.ibInterComMessageSend).performClick();
	}

	@Test
	public void aTappedThreadShowsItsMessagesAndASentMessageAppearsInIt() throws Exception
	{
		InterComFragment tab = InterComFragmentTest.openInterComTab(SlitteTestSupport.USER_TOKEN, SlitteTestSupport.USER_ID, 5);
		final InterComMessageActivity activity = openThread(tab, 1);
		assertEquals("Ja, ab 19 Uhr.", ((JsonInterComMessageModel) messages(activity).getAdapter().getItem(1)).getMessage());

		send(activity, "Wir kommen um halb acht.");
		SlitteTestSupport.waitFor(() -> {
			// The services are run on every poll, because the send starts work whose result is
			// what raises the count to 3.
			SlitteTestSupport.runStartedServices();
			return messages(activity).getAdapter().getCount() == 3;
		});
		JsonInterComMessageModel sent = (JsonInterComMessageModel) messages(activity).getAdapter().getItem(2);
		assertEquals("Wir kommen um halb acht.", sent.getMessage());
		// A message sent from the app is stored with MessageType FEEDBACK.
		assertEquals("FEEDBACK", sent.getMessageType());

		// opened and answered: the thread is read now
		InterComFragmentTest.waitForRows(tab, 4);
		assertEquals(InterComFragmentTest.THREAD_RESERVATION, ((JsonInterComThreadModel) tab.getListAdapter().getItem(2)).getThreadUID());
	}

	@Test
	public void aPostTheServerRefusesStaysOutOfTheThread() throws Exception
	{
		InterComFragment tab = InterComFragmentTest.openInterComTab(SlitteTestSupport.USER_TOKEN, SlitteTestSupport.USER_ID, 5);
		final InterComMessageActivity activity = openThread(tab, 4);

		// the session has ended meanwhile: the server refuses the post, the thread shows again without it
		SlitteTestSupport.logIn("EAAFbExpiredToken", SlitteTestSupport.USER_ID);
		// The adapter instance is kept so the reload can be detected: the count alone stays at 2.
		final ListAdapter before = messages(activity).getAdapter();
		send(activity, "Ist er noch da?");
		SlitteTestSupport.waitFor(() -> messages(activity).getAdapter() != before);
		assertEquals(2, messages(activity).getAdapter().getCount());
		assertTrue(m_server.getCalls().contains("POST portal.service.example/SlitteFBapp/Misc/InterCom_PostMessage"));

		// nor did the server keep it
		SlitteTestSupport.logIn(SlitteTestSupport.USER_TOKEN, SlitteTestSupport.USER_ID);
		final ListAdapter refused = messages(activity).getAdapter();
		// Back under the valid login, starting SlitteDataService with the SLITTE_INTERCOM extra
		// replaces the adapter again. A count still at 2 shows the server did not keep the refused
		// message.
		activity.startService(new Intent(activity, SlitteDataService.class).putExtra(SlitteDataService.SLITTE_INTERCOM, ""));
		SlitteTestSupport.waitFor(() -> {
			SlitteTestSupport.runStartedServices();
			return messages(activity).getAdapter() != refused;
		});
		assertEquals(2, messages(activity).getAdapter().getCount());
	}
}
