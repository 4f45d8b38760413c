/*
 * Loads the ticker through SlitteDataService from m_server and reads the news table back through
 * DBNewsManager. One test first rebuilds the table in an older layout marked as version 42, so the
 * load has to bring it up to date. The other runs the clean-up with a cut-off timestamp and checks
 * which entries remain in the main ticker, the banners and the RSS tabs.
 */
package com.Renrivo.android.database.manager;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.service.SlitteDataService;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The news table's rules the ticker rests on: the upgrade of an older database, the clean-up of old ticker entries.
 */
public class DBNewsManagerTest extends SlitteServerTest
{
	private static void loadTicker() throws Exception
	{
		SlitteTestSupport.runService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
	}

	private static ArrayList<Long> ids(ArrayList<News> _alNews)
	{
		ArrayList<Long> alIds = new ArrayList<Long>();
		for (News news : _alNews)
		{
			alIds.add(news.getId());
		}
		return alIds;
	}

	@Test
	public void databaseOfVersion42GetsTheBannerColumnsAndStoresTheBanners() throws Exception
	{
		// an installation of version 42: news table without the beacon and live-banner columns
		DBNewsManager.getInstance().getNews(null, 0);
		SlitteTestSupport.resetSingletons();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(SlitteTestSupport.context().getDatabasePath("Slitte.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("DROP TABLE news");
		db.execSQL("CREATE TABLE news (_id long, creationtimestamp long, type integer, name text, caption text, message text, url text, "
				+ "description text, read integer, postedby text, eventstarttime long, tappname text, albumid long, albumpicturecount integer, "
				+ "orderid integer, orderno integer, pickuptime text, expirationtimestamp integer)");
		// Marks the file as version 42, so the app's next open finds an older database with the
		// old table layout.
		db.setVersion(42);
		db.close();

		loadTicker();

		// After the upgrade the banner columns work: one permanent banner, two changed ones, and
		// the main ticker still lists its four entries newest first.
		assertEquals(Arrays.asList(5004L), ids(DBNewsManager.getInstance().getAdBannersPermanent()));
		assertEquals(2, DBNewsManager.getInstance().getAdBannerChangedCount());
		assertEquals(Arrays.asList(5005L, 5001L, 5002L, 5003L), ids(DBNewsManager.getInstance().getNews(null, 0)));
	}

	@Test
	public void cleanUpDeletesOlderMainTickerEntriesButNotBannersOrRssEntries() throws Exception
	{
		loadTicker();

		// older than 5002: the album entry 5003 goes, the banners and the RSS tabs' entries stay
		DBNewsManager.getInstance().cleanUpOldNewsEntries(1717149600L);

		// Compared with the full list in the other test, only the album entry 5003 is gone.
		assertEquals(Arrays.asList(5005L, 5001L, 5002L), ids(DBNewsManager.getInstance().getNews(null, 0)));
		assertEquals(1, DBNewsManager.getInstance().getAdBannersPermanent().size());
		assertEquals(Arrays.asList(5101L), ids(DBNewsManager.getInstance().getNews("Presse", 0)));
		// Both entries of the Intern tab survive, including 5102, a type-1 entry.
		assertEquals(2, DBNewsManager.getInstance().getNews("Intern", 0).size());
	}
}
