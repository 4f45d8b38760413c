/*
 * Stores InterCom threads built from JSON through DBInterComManager and reads them back. It checks
 * the thread fields, the messages, the unread count and the user UID. Each test starts with a
 * cleared manager instance. store() makes the two writes in the order the app does: the thread row
 * first, then its messages, each of which must report true.
 */
package com.Renrivo.android.database.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Renrivo.android.slitte.json.intercom.JsonInterComThreadModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBInterComManagerTest
{
	/**
	 * Upper case, and the first test looks the thread up with exactly this string.
	 */
	private static final String THREAD_UID = "7F3A2C10-AB44-4E1B-9C0D-5E6F7A8B9C01";

	/**
	 * Only the id, text and date vary. Every message has the same subject and sender, MessageType
	 * "1" and ReadFlag false.
	 */
	private static String message(int _iId, String _strText, long _lDate)
	{
		return "{\"MessageID\":" + _iId + ",\"Subject\":\"Reservierung\",\"Message\":\"" + _strText + "\",\"FBUserID\":\"100001514000002\","
				+ "\"Name\":\"Ben Becker\",\"eMail\":\"\",\"MessageType\":\"1\",\"ReadFlag\":false,\"Date\":" + _lDate + "}";
	}

	/**
	 * The thread's ReadFlag comes from _bRead, and LastDate is fixed. The stored thread reports
	 * that LastDate regardless of its messages' dates.
	 */
	private static JsonInterComThreadModel thread(boolean _bRead, String _strMessages) throws Exception
	{
		return new JsonInterComThreadModel(new JSONObject("{\"ThreadUID\":\"" + THREAD_UID + "\",\"Subject\":\"Reservierung\","
				+ "\"LastDate\":1717300000,\"ReadFlag\":" + _bRead + ",\"Name\":\"Ben Becker\",\"FBUserID\":\"100001514000002\","
				+ "\"UserUID\":\"B0B0-0002\",\"Messages\":[" + _strMessages + "]}"));
	}

	/** stores a thread the way the app does (SaveInterComToDBService, InterComManager) */
	private static void store(JsonInterComThreadModel _thread)
	{
		assertTrue(DBInterComManager.getInstance().updateOrAddInterComThread(_thread));
		assertTrue(DBInterComManager.getInstance().addAllInterComMessagesFromThread(_thread));
	}

	@Before
	public void freshDatabase()
	{
		// Drops the singleton so each test begins without the previous test's threads; the thread
		// count of 1 in the second test depends on this.
		DBInterComManager.getInstance().clearInstance();
	}

	@Test
	public void storedThreadIsFoundWithItsMessagesUnderItsUpperCaseUID() throws Exception
	{
		store(thread(false, message(801, "Tisch fuer 4 am Samstag?", 1717290000L) + "," + message(802, "Ab 19 Uhr", 1717300000L)));

		JsonInterComThreadModel stored = DBInterComManager.getInstance().getThreadWithMessagesByThreadUID(THREAD_UID);
		assertEquals("Reservierung", stored.getSubject());
		assertEquals(1717300000, stored.getLastDate());
		assertFalse(stored.isReadFlag());
		assertEquals(2, stored.getMessages().size());
		assertEquals("Tisch fuer 4 am Samstag?", stored.getMessages().get(0).getMessage());
		assertEquals(1, DBInterComManager.getInstance().getUnreadInterComThreadsCount());
		assertEquals("B0B0-0002", DBInterComManager.getInstance().getInterComUserUIDByThreadUID(THREAD_UID));
	}

	@Test
	public void storingTheThreadAgainUpdatesItInsteadOfAddingASecond() throws Exception
	{
		store(thread(false, message(801, "Tisch fuer 4 am Samstag?", 1717290000L)));
		// Same UID stored a second time, now read and with messages 801 and 803. Result: 801 is
		// not duplicated, so there are two messages, one thread and no unread thread.
		store(thread(true, message(801, "Tisch fuer 4 am Samstag?", 1717290000L) + "," + message(803, "Geht klar", 1717310000L)));

		assertEquals(1, DBInterComManager.getInstance().getAllInterComThreads().size());
		assertEquals(0, DBInterComManager.getInstance().getUnreadInterComThreadsCount());
		assertEquals(2, DBInterComManager.getInstance().getAllMessagesByThreadUID(THREAD_UID).size());
	}
}
