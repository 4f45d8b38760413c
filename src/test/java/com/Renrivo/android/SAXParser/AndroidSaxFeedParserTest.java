/*
 * Feeds a hand-built account XML document through AndroidSaxFeedParser and checks the AccountData
 * it returns. It checks the three balance figures as floats, the month list in document order, the
 * month bookings grouped into lists keyed by order group id, and the stack bookings in a map of
 * their own. Parsing goes through android.util.Xml.parse, which ShadowSaxXml replaces with the JDK
 * SAX parser, so the test only runs with that shadow named in @Config.
 */
package com.Renrivo.android.SAXParser;

import static org.junit.Assert.assertEquals;

import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.data.model.OrderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class AndroidSaxFeedParserTest
{
	/**
	 * Builds one booking element with the same child order for every booking. zusatztext stays
	 * empty and articlecount and discount are fixed at 1 and 0, so only date, text, price and
	 * group differ between bookings. An empty group id and name give a booking that belongs to no
	 * order group.
	 */
	private static String booking(String _strDate, String _strText, String _strPrice, String _strGroupId, String _strGroupName)
	{
		return "<booking><date>" + _strDate + "</date><text>" + _strText + "</text><zusatztext></zusatztext>"
				+ "<price>" + _strPrice + "</price><articlecount>1</articlecount>"
				+ "<groupid>" + _strGroupId + "</groupid><groupname>" + _strGroupName + "</groupname><discount>0</discount></booking>";
	}

	@Test
	public void parsesBalanceMonthsAndGroupsTheBookings()
	{
		String strXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><accountdata>"
				+ "<verfuegbar>42.5</verfuegbar><kontostand>12.5</kontostand><dispo>30</dispo>"
				+ "<monthlist><item><month>5</month><year>2024</year></item><item><month>6</month><year>2024</year></item></monthlist>"
				+ "<stackbookings>" + booking("04.06.2024 20:00:00", "Pils", "-3.2", "7", "Tisch 4") + "</stackbookings>"
				+ "<monthbookings>"
				+ booking("01.06.2024 12:00:00", "Pils", "-3.2", "17", "Tisch 2")
				+ booking("01.06.2024 12:05:00", "Currywurst", "-4.5", "17", "Tisch 2")
				+ booking("03.06.2024 09:00:00", "Aufladung", "20", "", "")
				+ booking("31.05.2024 18:00:00", "Aufladung", "10", "", "")
				+ "</monthbookings></accountdata>";

		// The string is turned into UTF-8 bytes to match the encoding its XML prolog declares.
		AccountData data = new AndroidSaxFeedParser(new ByteArrayInputStream(strXml.getBytes(StandardCharsets.UTF_8))).parseAccountData();

		assertEquals(42.5f, data.getVerfuegbar(), 0.001f);
		assertEquals(12.5f, data.getKontostand(), 0.001f);
		assertEquals(30f, data.getDispo(), 0.001f);

		assertEquals(2, data.getMonthlistItems().size());
		assertEquals(5, data.getMonthlistItems().get(0).getMonth());
		assertEquals(6, data.getMonthlistItems().get(1).getMonth());
		assertEquals(2024, data.getMonthlistItems().get(1).getYear());

		// bookings of one order group stay together, each booking without group gets its own key -1, -2, ...
		ArrayList<OrderItem> alGroup = data.getHashMap().get(17);
		assertEquals(2, alGroup.size());
		assertEquals("Pils", alGroup.get(0).getOrderText());
		assertEquals("Currywurst", alGroup.get(1).getOrderText());
		assertEquals(-4.5f, alGroup.get(1).getArticlePrice(), 0.001f);
		// The two top-ups with an empty group id get keys in document order. The 20 comes first in
		// monthbookings and gets -1, the 10 gets -2. Together with group 17 that makes the three
		// keys counted below.
		assertEquals(20f, data.getOrderItemsByGroupID(-1).get(0).getArticlePrice(), 0.001f);
		assertEquals(10f, data.getOrderItemsByGroupID(-2).get(0).getArticlePrice(), 0.001f);
		assertEquals(3, data.getHashMap().size());
		// newest booking first
		assertEquals(Arrays.asList(-1, 17, -2), data.getSortedMonthKeys());

		assertEquals(1, data.getStackBookingsHashMap().size());
		assertEquals("Tisch 4", data.getStackBookingOrderItemsByGroupID(7).get(0).getOrderGroupName());
	}
}
