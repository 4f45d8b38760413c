package com.Renrivo.android.slitte.fragments.New;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.WebDetailActivity;
import com.Renrivo.android.slitte.data.model.Event;
import com.Renrivo.android.slitte.fragments.TickerFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * The "Termine" and "eTickets" tabs.
 */
public class ScheduleTappTest extends SlitteServerTest
{
	@Test
	public void eventsAndTheUsersETicketsAreListedTapOpensTheEventLongPressAddsItToTheCalendar() throws Exception
	{
		// Ben holds an eTicket for event 701
		SlitteTestSupport.logIn(SlitteTestSupport.USER_TOKEN, SlitteTestSupport.USER_ID);
		SlitteActivity activity = SlitteTestSupport.startApp().get();

		// events by start time; 701 in the eTicket form (no picture, spacer), 702 as an event with its picture
		RSSTappTest.BaseListTappFragmentAccess termine = RSSTappTest.open(activity, "TERMINE");
		// Ordered by start time: 701 starts before 702.
		assertEquals(Arrays.asList(701L, 702L), termine.ids());
		// Only the eTicket form of a row shows the spacer.
		assertEquals(View.VISIBLE, termine.row(0).findViewById(R.id.rlTickerCardEventETicketSpacerLayout).getVisibility());
		assertEquals(View.GONE, termine.row(1).findViewById(R.id.rlTickerCardEventETicketSpacerLayout).getVisibility());

		// tap: the event's page
		termine.click(1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The tapped event travels as a parcelable extra, not as an id.
		assertEquals(702L, ((Event) intent.getParcelableExtra(WebDetailActivity.INTENT_EXTRA_EVENT_DATA)).getId());
		WebDetailActivity detail = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
		// The detail page's URL is built from the event id, here 702.
		assertEquals("http://ticker.example/slitte/EventView.aspx?eventid=702",
				shadowOf(TickerFragmentTest.findWebView(detail.getWindow().getDecorView())).getLastLoadedUrl());

		// long press: the calendar app is asked to insert the event
		termine.longClick(0);
		// Row 0 is event 701, the one with the user's eTicket.
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, intent.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
		assertEquals("Live-Musik: The Slitte Band", intent.getStringExtra(CalendarContract.Events.TITLE));

		// the eTickets tab: only the user's eTicket
		RSSTappTest.BaseListTappFragmentAccess eTickets = RSSTappTest.open(activity, "ETICKETS");
		// 702 is missing because the user holds no eTicket for it.
		assertEquals(Arrays.asList(701L), eTickets.ids());
	}
}
