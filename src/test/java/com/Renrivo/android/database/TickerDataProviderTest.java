package com.Renrivo.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.Renrivo.android.chaynswidgetlibary.constans.TickerColumns;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.service.SlitteDataService;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The home-screen widget's ticker feed: the manifest provider, queried as the widget does.
 */
public class TickerDataProviderTest extends SlitteServerTest
{
	@Test
	public void widgetIsToldOfTheTickerLoadAndGetsOnlyTheMainTickersNews() throws Exception
	{
		ContentResolver resolver = SlitteTestSupport.context().getContentResolver();
		// The provider's authority is the package name plus ".provider".
		Uri uri = Uri.parse("content://" + SlitteTestSupport.context().getPackageName() + ".provider");
		final boolean[] abChanged = {false};
		// notifyForDescendants is true, so a change on any URI below the provider's URI also
		// counts.
		resolver.registerContentObserver(uri, true, new ContentObserver(null)
		{
			@Override
			public void onChange(boolean _bSelfChange)
			{
				// An array is used so the anonymous observer can write the flag.
				abChanged[0] = true;
			}
		});

		SlitteTestSupport.runService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
		// This check relies on the change notification having arrived by the time runService
		// returns.
		assertTrue(abChanged[0]);

		// news (type 1) and RSS entries (type 50) of the main ticker, newest first; not the banners, the album entry
		// nor the entries of the RSS tabs (5102 is a type-1 entry of the admins' tab "Intern")
		Cursor cursor = resolver.query(uri, null, null, null, null);
		ArrayList<Long> alIds = new ArrayList<Long>();
		while (cursor.moveToNext())
		{
			alIds.add(cursor.getLong(cursor.getColumnIndex(TickerColumns.TICKER_ID)));
		}
		cursor.close();
		assertEquals(Arrays.asList(5005L, 5001L, 5002L), alIds);
	}
}
