/*
 * Stores and reads news items in two SQLite tables: one row per news item, keyed by a unique _id,
 * and a side table of image URLs with their sizes, keyed by news id. JSON from the server or a
 * push payload is mapped onto ContentValues and written by replacing any row with the same id.
 * Queries rebuild News objects through fillNewsWithCursor, which also loads each item's images
 * with a second query. Every public method calls open() before it touches the database handle
 * inherited from DBBaseManager, so calls need no setup order. One shared instance comes from
 * getInstance().
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.data.model.NewsImage;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.json.push.JsonPushBaseModel;
import com.Renrivo.android.slitte.network.ImageDataConnector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBNewsManager extends DBBaseManager
{
	public static final String NEWS_TABLE = "news";

	public static final String NEWS_IMAGE_TABLE = "news_images";


	/**
	 * Shared singleton. It is created lazily by getInstance() and dropped by clearInstance(), so
	 * the next getInstance() call builds a new manager.
	 */
	private static DBNewsManager INSTANCE = null;


	@Override
	public void onCreateTable(SQLiteDatabase _database)
	{
		Logger.enter();
		// Types 3 and 80 are filtered on by the queries below. beaconvisibility defaults to 3,
		// which is the value getAdBannerChanged and getAdBannerChangedCount select, so a type 80
		// row stored without a Visibility setting counts as a rotating banner.
		_database.execSQL("CREATE TABLE IF NOT EXISTS " + NEWS_TABLE + " (" + "_id long, " + "creationtimestamp long, " + "type integer, " + "name text, " + "caption text, " + "message text, " + "url text, " + "description text, " + "read integer, " + "postedby text, " + "eventstarttime long, " + "tappname text, " + "albumid long, " + "albumpicturecount integer, " + "orderid integer, " + "orderno integer, " + "pickuptime text, " + "expirationtimestamp integer, " + "beaconvisibility integer default 3, " + "beaconminor integer, " + "livebanner integer, " + "livebannerheight integer" + ")");
		// The unique index on _id makes a second insert with the same id a conflict, which
		// insertWithOnConflict(..., CONFLICT_REPLACE) resolves by replacing the old row.
		_database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + NEWS_TABLE + "_INDEX ON " + NEWS_TABLE + "(_id)");
		_database.execSQL("CREATE TABLE IF NOT EXISTS " + NEWS_IMAGE_TABLE + " (" + "newsid long, " + "url text, width integer, height integer" + ")");
		// Uniqueness is on the pair (newsid, url). The same URL may belong to several news items,
		// but a repeated URL for one item replaces its earlier width and height.
		_database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + NEWS_IMAGE_TABLE + "_INDEX ON " + NEWS_IMAGE_TABLE + "(newsid, url)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion)
	{
		Logger.enter();

		// The query only serves to read the column names of the current news table. No rows are
		// used.
		Cursor cursor = _database.rawQuery("SELECT * FROM " + NEWS_TABLE, null);
		boolean exists_beaconVisibility = true;
		boolean exists_beaconMinor = true;
		boolean exists_liveBanner = true;
		boolean exists_liveBannerHeight = true;
		// If the cursor is null, every flag stays true and no ALTER runs. CREATE TABLE IF NOT
		// EXISTS never changes an existing table, which is why these columns are added one by one.
		if (cursor != null)
		{
			exists_beaconVisibility = cursor.getColumnIndex("beaconvisibility") != -1;
			exists_beaconMinor = cursor.getColumnIndex("beaconminor") != -1;
			exists_liveBanner = cursor.getColumnIndex("livebanner") != -1;
			exists_liveBannerHeight = cursor.getColumnIndex("livebannerheight") != -1;
		}

		if (!exists_beaconVisibility)
		{
			_database.execSQL("ALTER TABLE " + NEWS_TABLE + " ADD beaconvisibility INTEGER DEFAULT 3");
		}

		if (!exists_beaconMinor)
		{
			_database.execSQL("ALTER TABLE " + NEWS_TABLE + " ADD beaconminor INTEGER");
		}

		if (!exists_liveBanner)
		{
			_database.execSQL("ALTER TABLE " + NEWS_TABLE + " ADD livebanner INTEGER");
		}

		if (!exists_liveBannerHeight)
		{
			_database.execSQL("ALTER TABLE " + NEWS_TABLE + " ADD livebannerheight INTEGER");
		}

		// Runs after the ALTERs, so a database that lacks a table gets it here with the full
		// column list, and the indexes are created if they are absent.
		onCreateTable(_database);
	}


	/**
	 * Not synchronized. Two threads that both see null could each create an instance.
	 */
	public static DBNewsManager getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new DBNewsManager();
		}
		return INSTANCE;
	}

	/**
	 * Resets the static field even though it is called on an instance. Callers that still hold the
	 * old object keep using it.
	 */
	public void clearInstance()
	{
		INSTANCE = null;
	}

	/**
	 * Opening first lets addNews call del while it is in the middle of a write, without its own
	 * open check.
	 */
	@Override
	public boolean del(String _table, String _Where)
	{
		open();
		return super.del(_table, _Where);
	}

	public boolean addNews(JSONObject _jsonNews, boolean _bRead)
	{
		return addNews(_jsonNews, _bRead, null);
	}

	/**
	 * Maps one server JSON news object to a row and replaces any row with the same ID. It returns
	 * true only when the row insert succeeds. Missing keys fall back to 0 or null, a JSONException
	 * logs and returns false, and when _tab is given it may move the tab's timestamp forward.
	 */
	public boolean addNews(JSONObject _jsonNews, boolean _bRead, Tab _tab)
	{
		Logger.enter();
		open();
		boolean bError = false;
		ContentValues cvNews = new ContentValues();
		try
		{
			cvNews.put("read", _bRead ? 1 : 0);
			// A missing ID becomes 0, so every such item shares row _id 0 and overwrites the
			// previous one.
			long lNewsId = (_jsonNews.has("ID") ? _jsonNews.getLong("ID") : 0);
			cvNews.put("_id", lNewsId);
			long m_creationTimestamp = (_jsonNews.has("CreationTimeStamp") ? _jsonNews.getLong("CreationTimeStamp") : 0);
			cvNews.put("creationtimestamp", m_creationTimestamp);
			int iType = 0;
			if (_jsonNews.has("Type"))
			{
				iType = _jsonNews.getInt("Type");

				// The tab timestamp is only checked when "Type" is present. It only moves forward,
				// and the tab is passed back to DBTabsManager.addTab when it does.
				if (_jsonNews.has("TimeStamp") && _tab != null)
				{
					long lTimeStamp = _jsonNews.getLong("TimeStamp");
					if (_tab.getTimestamp() < lTimeStamp)
					{
						_tab.setTimestamp(_jsonNews.getLong("TimeStamp"));
						DBTabsManager.getInstance().addTab(_tab);
					}
				}
			}

			cvNews.put("type", iType);
			cvNews.put("tappname", _jsonNews.optString("TappName"));
			String strName = null;
			if (iType == News.TYPE_EVENT)
			{
				strName = _jsonNews.optString("EventName");
			}
			// For events, optString returns "" when EventName is absent, so isEmpty switches to
			// the plain Name. Other types always take this branch.
			if (TextUtils.isEmpty(strName) == true)
			{
				if (_jsonNews.has("Name") == true)
				{
					strName = _jsonNews.getString("Name");
				}
			}

			cvNews.put("name", strName);

			String strCaption = null;
			if (_jsonNews.has("Caption") == true)
			{
				strCaption = _jsonNews.getString("Caption");
			}
			cvNews.put("caption", strCaption);

			// Same fallback as the name: EventDescription for events, otherwise or when empty,
			// Message.
			String strMessage = null;
			if (iType == News.TYPE_EVENT)
			{
				strMessage = _jsonNews.optString("EventDescription");
			}
			if (TextUtils.isEmpty(strMessage) == true)
			{
				if (_jsonNews.has("Message") == true)
				{
					strMessage = _jsonNews.getString("Message");
				}
			}

			cvNews.put("message", strMessage);

			String strUrl = null;
			if (_jsonNews.has("URL") == true)
			{
				strUrl = _jsonNews.getString("URL");
			}
			cvNews.put("url", strUrl);

			String strDescription = null;
			if (_jsonNews.has("Description") == true)
			{
				strDescription = _jsonNews.getString("Description");
			}
			cvNews.put("description", strDescription);

			cvNews.put("postedby", _jsonNews.optString("PostedBy"));
			cvNews.put("eventstarttime", _jsonNews.optLong("EventStartTime"));

			cvNews.put("albumid", _jsonNews.optLong("AlbumID"));
			cvNews.put("albumpicturecount", _jsonNews.optInt("AlbumPictureCount"));

			// Banner settings are read only for TYPE_AD_BANNER. Keys left out here are not put, so
			// the column default applies, for example beaconvisibility 3.
			if (iType == News.TYPE_AD_BANNER && _jsonNews.has("Settings"))
			{
				JSONObject setting = _jsonNews.getJSONObject("Settings");
				if (setting != null)
				{
					if (setting.has("Visibility"))
					{
						cvNews.put("beaconvisibility", setting.getInt("Visibility"));
					}

					if (setting.has("Minor"))
					{
						cvNews.put("beaconminor", setting.getInt("Minor"));
					}

					// Any LiveBanner object marks the row with livebanner 1. The height is stored
					// only if the object has a Height key.
					if (setting.has("LiveBanner"))
					{
						JSONObject livebanner = setting.getJSONObject("LiveBanner");
						if (livebanner != null)
						{
							cvNews.put("livebanner", 1);
							if (livebanner.has("Height"))
							{
								cvNews.put("livebannerheight", livebanner.getInt("Height"));
							}
						}
					}
				}
			}

			if (_jsonNews.has("Images"))
			{
				JSONArray jsonArray = _jsonNews.getJSONArray("Images");
				// Old images for this id are deleted before the new list is written. An "Images"
				// array that is present but empty therefore clears all images of the item.
				del(NEWS_IMAGE_TABLE, "newsid=" + lNewsId);
				for (int i = 0; i < jsonArray.length(); ++i)
				{
					int width = 0;
					int height = 0;

					// Width and height are optional. A value that is not an int leaves it at 0
					// instead of failing the whole item, but a missing URL throws and aborts the
					// item.
					if (jsonArray.getJSONObject(i).has("Width"))
					{
						try
						{
							width = jsonArray.getJSONObject(i).getInt("Width");
						}
						catch (Exception e)
						{
						}
					}

					if (jsonArray.getJSONObject(i).has("Height"))
					{
						try
						{
							height = jsonArray.getJSONObject(i).getInt("Height");
						}
						catch (Exception e)
						{
						}
					}

					// Any failed image insert sets bError. The news row is then not written, even
					// though the earlier images have already been replaced.
					if (!addNews_Image(lNewsId, jsonArray.getJSONObject(i).getString("URL"), width, height))
					{
						bError = true;
					}
				}
			}

			// isNull is true both for a missing key and for JSON null, so order fields are stored
			// only when a Data object is actually present.
			if (_jsonNews.isNull("Data") == false)
			{
				JSONObject jsonData = _jsonNews.getJSONObject("Data");

				int iOrderId = 0;
				if (jsonData.has("OrderID") == true)
				{
					iOrderId = jsonData.getInt("OrderID");
				}
				cvNews.put("orderid", iOrderId);

				int iOrderNo = 0;
				if (jsonData.has("OrderNo") == true)
				{
					iOrderNo = jsonData.getInt("OrderNo");
				}
				cvNews.put("orderno", iOrderNo);

				String strPickupTime = null;
				// PickupTime uses isNull rather than has, so an explicit JSON null is stored as
				// SQL NULL and not as the string "null".
				if (jsonData.isNull("PickupTime") == false)
				{
					strPickupTime = jsonData.getString("PickupTime");
				}
				cvNews.put("pickuptime", strPickupTime);

				int iExpirationTimestamp = 0;
				if (jsonData.has("ExpirationTimeStamp") == true)
				{
					iExpirationTimestamp = jsonData.getInt("ExpirationTimeStamp");
				}
				cvNews.put("expirationtimestamp", iExpirationTimestamp);
			}

			// The explicit delete followed by a REPLACE insert gives the same result as a single
			// replace. If the handle is closed or bError is set, execution falls through to the
			// error log and false.
			if (bError == false && database != null && database.isOpen())
			{
				del(NEWS_TABLE, "_id=" + lNewsId);

				long id = database.insertWithOnConflict(NEWS_TABLE, null, cvNews, SQLiteDatabase.CONFLICT_REPLACE);
				if (id != -1)
				{
					return true;
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		Logger.e("Fehler beim Hinzufuegen der News!");
		return false;
	}

	/**
	 * Builds a minimal type 1 item from a push payload and stores it only if no row with that id
	 * exists yet. The id comes from the field returned by getT().
	 */
	public boolean addNews(JsonPushBaseModel _news)
	{
		Logger.enter();
		open();

		String strId = "";
		String strType = _news.getT();
		if (strType != null)
		{
			// Expects exactly two parts, for example "x;42" gives id "42". Any other count leaves
			// strId empty and nothing is stored.
			String[] splits = strType.split(";");
			if (splits.length == 2)
			{
				strId = splits[1];
			}
		}

		if (!TextUtils.isEmpty(strId))
		{

			String strAlert = _news.getAps().getAlert();
			JSONObject cvNews = new JSONObject();
			long lNewsId = 0;

			try
			{
				cvNews.put("ID", strId);
				// ID and Type are put as strings. org.json's getLong and getInt in addNews convert
				// numeric strings, so "42" is read as 42 and "1" as 1.
				cvNews.put("Type", "1");
				cvNews.put("Message", strAlert);
				// Adds the zone and DST offsets to UTC milliseconds before dividing by 1000, so
				// the stored seconds follow local wall-clock time. With an offset of 3600000 ms,
				// the value is 3600 higher than plain epoch seconds.
				Calendar calInitial = Calendar.getInstance();
				int offsetInitial = calInitial.get(Calendar.ZONE_OFFSET) + calInitial.get(Calendar.DST_OFFSET);
				cvNews.put("CreationTimeStamp", (System.currentTimeMillis() + offsetInitial) / 1000);
				cvNews.put("URL", "http://ticker.example/slitte/TickerView.aspx?tickerid=" + strId);
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
				return false;
			}
			// A non-numeric id makes parseLong throw, which leaves found false. The later
			// getLong("ID") in addNews then throws too, and the item is logged as an error and not
			// stored.
			boolean found = false;

			try
			{
				lNewsId = Long.parseLong(strId);
				found = getNews(lNewsId) != null;
			}
			catch (Exception e)
			{
				found = false;
			}

			if (found == false)
			{
				addNews(cvNews, false);
			}
		}

		return false;
	}

	/**
	 * Writes one image row with CONFLICT_REPLACE, so an existing (newsid, url) pair gets its size
	 * overwritten. Returns false only when the handle is closed or the insert reports -1.
	 */
	public boolean addNews_Image(long _lNewsId, String _strImageUrl, int _width, int _height)
	{
		Logger.enter();
		open();
		ContentValues cvNewsImage = new ContentValues();
		cvNewsImage.put("newsid", _lNewsId);
		cvNewsImage.put("url", _strImageUrl);
		cvNewsImage.put("width", _width);
		cvNewsImage.put("height", _height);

		if (database != null && database.isOpen())
		{
			long id = database.insertWithOnConflict(NEWS_IMAGE_TABLE, null, cvNewsImage, SQLiteDatabase.CONFLICT_REPLACE);
			if (id != -1)
			{
				return true;
			}
		}

		Logger.e("Fehler beim Hinzufuegen der News - Url-Verknuepfung!");
		return false;
	}

	/**
	 * Returns the item with the given id, with image positions set by ImageDataConnector, or null
	 * when no row matches or the query fails.
	 */
	public News getNews(long _lId)
	{
		Logger.enter();
		open();

		News news = null;
		Cursor cursor = null;
		try
		{
			// Limit 1: _id is unique, so at most one row can match anyway.
			cursor = getDataset(NEWS_TABLE, "*", "WHERE _id=" + _lId, null, false, 1);
			if (cursor != null)
			{
				if (cursor.moveToFirst() == true)
				{
					news = fillNewsWithCursor(cursor);
					ImageDataConnector.setImagePosition(news);
					return news;
				}

				if (cursor != null)
					cursor.close();
				return null;
			}
			else
			{
				Logger.e("Cursor ist null!");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		Logger.e("Fehler beim Abrufen der News!");
		return null;
	}

	/**
	 * All type 3 rows, ordered by creationtimestamp, with images but without setImagePosition.
	 * Returns an empty list when there are no rows or the query fails.
	 */
	public ArrayList<News> getOrders()
	{
		Logger.enter();
		open();

		Cursor cursor = null;
		ArrayList<News> alNews = new ArrayList<News>();

		try
		{
			cursor = getDataset(NEWS_TABLE, "*", "WHERE type=3", "creationtimestamp", false, 0);
			if (cursor != null)
			{
				if (cursor.moveToFirst() == true)
				{
					do
					{
						News news = fillNewsWithCursor(cursor);
						alNews.add(news);
					} while (cursor.moveToNext() == true);
				}

				if (cursor != null)
					cursor.close();
			}
			else
			{
				Logger.e("Cursor ist null!");
			}
			return alNews;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		Logger.e("Fehler beim Abrufen der Orders!");
		return alNews;
	}

	/**
	 * All type 80 rows. The CASE term in the ordering puts type 3 first, but no type 3 row can
	 * pass this filter, so the order comes down to creationtimestamp.
	 */
	public ArrayList<News> getAdBanners()
	{
		Logger.enter();
		open();

		Cursor cursor = null;
		ArrayList<News> alNews = new ArrayList<News>();

		try
		{
			cursor = getDataset(NEWS_TABLE, "*", "WHERE type=80", "CASE type WHEN 3 THEN 0 ELSE 1 END, creationtimestamp", false, 0);
			if (cursor != null)
			{
				if (cursor.moveToFirst() == true)
				{
					do
					{
						News news = fillNewsWithCursor(cursor);
						alNews.add(news);
					} while (cursor.moveToNext() == true);
				}

				if (cursor != null)
					cursor.close();
			}
			else
			{
				Logger.e("Cursor ist null!");
			}
			return alNews;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		Logger.e("Fehler beim Abrufen der AdBanner!");
		return alNews;
	}

	/**
	 * Type 80 rows with beaconvisibility 1, ordered by creationtimestamp.
	 */
	public ArrayList<News> getAdBannersPermanent()
	{
		Logger.enter();
		open();
		Cursor cursor = null;
		ArrayList<News> alNews = new ArrayList<News>();

		try
		{
			cursor = getDataset(NEWS_TABLE, "*", "WHERE type=80 and beaconvisibility=1", "creationtimestamp", false, 0);
			if (cursor != null)
			{
				if (cursor.moveToFirst() == true)
				{
					do
					{
						News news = fillNewsWithCursor(cursor);
						alNews.add(news);
					} while (cursor.moveToNext() == true);
				}

				if (cursor != null)
					cursor.close();
			}
			else
			{
				Logger.e("Cursor ist null!");
			}
			return alNews;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		Logger.e("Fehler beim Abrufen der Permanenten AdBanner!");
		return alNews;
	}

	/**
	 * Counts type 80 rows with beaconvisibility 3 through getCount. On an exception it logs and
	 * returns 0.
	 */
	public int getAdBannerChangedCount()
	{
		Logger.enter();
		open();
		int retval = 0;
		Cursor cursor = null;
		try
		{
			retval = getCount(NEWS_TABLE, "*", "WHERE type=80 and beaconvisibility=3");
			return retval;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		Logger.e("Fehler beim Abrufen der Anzahl Wechselnden AdBanner!");
		return retval;
	}

	/**
	 * Picks one type 80, beaconvisibility 3 row at random, skipping the id of _oldNews. It returns
	 * null when no other such row exists, for example when there is only one and it was the one
	 * shown.
	 */
	public News getAdBannerChanged(News _oldNews)
	{
		Logger.enter();
		open();

		Cursor cursor = null;
		News retval = null;

		try
		{
			// -1 is used when there is no previous item, so the _id!= clause still forms valid
			// SQL.
			long oldId = -1;
			if (_oldNews != null)
			{
				oldId = _oldNews.getId();
			}

			cursor = getDataset(NEWS_TABLE, "*", "WHERE type=80 and beaconvisibility=3 and _id!=" + oldId, "RANDOM()", false, 1);
			if (cursor != null)
			{
				if (cursor.moveToFirst() == true)
				{
					retval = fillNewsWithCursor(cursor);
				}
				if (cursor != null)
					cursor.close();
			}
			else
			{
				Logger.e("Cursor ist null!");
			}
			return retval;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		Logger.e("Fehler beim Abrufen der Wechselnden AdBanner!");
		return retval;
	}

	/**
	 * A null tab name selects the rows with an empty tappname.
	 */
	public ArrayList<News> getNews(int _iLimit)
	{
		return getNews(null, _iLimit);
	}

	/**
	 * Pages through news for one tab name, skipping type 80. A null name selects rows with an
	 * empty tappname and also skips type 3. A given name keeps type 3 rows, which the CASE
	 * ordering places before all others, then sorts by creationtimestamp.
	 */
	public ArrayList<News> getNews(String _strTappName, int _offset, int _iLimit)
	{
		Logger.enter();
		open();
		Cursor cursor = null;
		ArrayList<News> alNews = new ArrayList<News>();

		try
		{
			if (_strTappName == null)
			{
				cursor = getDataset(NEWS_TABLE, "*", "WHERE tappname='' AND type!=80 AND type!=3", "CASE type WHEN 3 THEN 0 ELSE 1 END, creationtimestamp", false, _offset, _iLimit);
			}
			else
			{
				cursor = getDataset(NEWS_TABLE, "*", "WHERE tappname=\"" + escapeQuoted(_strTappName) + "\" AND type!=80", "CASE type WHEN 3 THEN 0 ELSE 1 END, creationtimestamp", false, _offset, _iLimit);
			}
			if (cursor != null)
			{
				if (cursor.moveToFirst() == true)
				{
					do
					{
						News news = fillNewsWithCursor(cursor);
						ImageDataConnector.setImagePosition(news);
						alNews.add(news);
					} while (cursor.moveToNext() == true);
				}

				if (cursor != null)
					cursor.close();
			}
			else
			{
				Logger.e("Cursor ist null!");
			}
			return alNews;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		Logger.e("Fehler beim Abrufen der News!");
		return alNews;
	}

	/**
	 * Same query as getNews(String, int, int), except that with a null name type 3 rows are not
	 * excluded. Results are keyed by id, so each id appears once.
	 */
	public HashMap<Long, News> getNewsAsHashMap(String _strTappName, int _offset, int _iLimit)
	{
		Logger.enter();
		open();
		Cursor cursor = null;
		HashMap<Long, News> alNews = new HashMap<Long, News>();

		try
		{
			if (_strTappName == null)
			{
				cursor = getDataset(NEWS_TABLE, "*", "WHERE tappname='' AND type!=80", "CASE type WHEN 3 THEN 0 ELSE 1 END, creationtimestamp", false, _offset, _iLimit);
			}
			else
			{
				cursor = getDataset(NEWS_TABLE, "*", "WHERE tappname=\"" + escapeQuoted(_strTappName) + "\" AND type!=80", "CASE type WHEN 3 THEN 0 ELSE 1 END, creationtimestamp", false, _offset, _iLimit);
			}
			if (cursor != null)
			{
				if (cursor.moveToFirst() == true)
				{
					do
					{
						News news = fillNewsWithCursor(cursor);
						ImageDataConnector.setImagePosition(news);
						alNews.put(news.getId(), news);
					} while (cursor.moveToNext() == true);
				}

				if (cursor != null)
					cursor.close();
			}
			else
			{
				Logger.e("Cursor ist null!");
			}
			return alNews;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		Logger.e("Fehler beim Abrufen der News!");
		return alNews;
	}

	public ArrayList<News> getNews(String _strTappName, int _iLimit)
	{
		return getNews(_strTappName, 0, _iLimit);
	}

	/**
	 * Counts rows whose tappname equals the argument. retval starts at 1 and is returned unchanged
	 * if the query throws.
	 */
	public int getNewsCount(String _tappname)
	{
		Logger.enter();
		open();
		Cursor cursor = null;
		int retval = 1;
		try
		{
			// A null name becomes the literal text "null" through String.valueOf in escapeQuoted.
			// It does not match rows with an empty tappname.
			cursor = getDataset(NEWS_TABLE, "count(*)", "WHERE tappname=\"" + escapeQuoted(_tappname) + "\"", null, false, 0);
			cursor.moveToFirst();
			retval = cursor.getInt(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return retval;
	}

	/**
	 * Returns at most _iMaxNewsItems rows of type 1 or 50 that have an empty tappname, ordered by
	 * creationtimestamp. Returns null if the query throws before the list is created.
	 */
	public ArrayList<News> getTickerForContentProvider(int _iMaxNewsItems)
	{
		Logger.enter();
		open();
		ArrayList<News> allTicker = null;
		Cursor cursor = null;

		try
		{
			cursor = getDataset(NEWS_TABLE, "*", "WHERE (type=1 OR type=50) AND tappname=''", "creationtimestamp", false, _iMaxNewsItems);

			allTicker = new ArrayList<News>();
			// moveToNext from the starting position before the first row visits every row,
			// including the first, and does nothing for an empty cursor.
			while (cursor.moveToNext())
			{
				allTicker.add(fillNewsWithCursor(cursor));
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (cursor != null)
			cursor.close();

		return allTicker;
	}

	/**
	 * Deletes rows with an empty tappname older than _lTimestamp, keeping type 80 rows. The
	 * timestamp must use the same units as creationtimestamp. The delete uses bound arguments
	 * rather than concatenated SQL.
	 */
	public void cleanUpOldNewsEntries(long _lTimestamp)
	{
		Logger.enter();
		open();
		database.delete(NEWS_TABLE, "tappname='' AND type!=80 AND creationtimestamp <?", new String[] {String.valueOf(_lTimestamp)});
	}

	/**
	 * Deletes rows of one tab name older than _lTimestamp, of every type. The name is passed as a
	 * bound argument, so it needs no quoting.
	 */
	public void cleanUpOldRssFeedEntries(String _strTabName, long _lTimestamp)
	{
		Logger.enter();
		open();
		database.delete(NEWS_TABLE, "tappname=? AND creationtimestamp <?", new String[] {_strTabName, String.valueOf(_lTimestamp)});
	}

	public ArrayList<String> getImages()
	{
		ArrayList<String> retval = null;
		open();
		if (database != null && database.isOpen() == true)
		{
			Cursor cursor = null;
			try
			{
				cursor = getDataset(NEWS_IMAGE_TABLE, "url", null, null, false, 0);
				String[] straSplits;
				if (cursor != null)
				{
					if (cursor.moveToFirst() == true)
					{
						do
						{
							int iCursorColumnIndex = cursor.getColumnIndex("url");
							if (iCursorColumnIndex != -1)
							{
								// split never returns null, so this check always passes. A URL
								// with no "/" yields the whole string as the last segment.
								straSplits = cursor.getString(iCursorColumnIndex).split("/");
								if (straSplits != null)
								{
									if (retval == null)
										retval = new ArrayList<String>();

									String url = straSplits[straSplits.length - 1];

									// strip the file extension
									int iPosDot = url.lastIndexOf(".");
									// Only the last dot is cut, so "a.b.jpg" becomes "a.b". A name
									// without a dot is kept whole.
									if (iPosDot > -1)
									{
										url = url.substring(0, iPosDot);
									}
									retval.add(url);
								}
							}
						} while (cursor.moveToNext() == true);
						if (cursor != null)
							cursor.close();
					}
				}
				else
				{
					Logger.e("Cursor ist null!");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}

		return retval;
	}

	/**
	 * Builds a News from the current cursor row. Each column is copied only if the query returned
	 * it, so a partial projection leaves the rest at News defaults. It then runs one more query
	 * per row for the images, so listing n items costs n+1 queries.
	 */
	private News fillNewsWithCursor(Cursor _cursor)
	{
		Logger.enter();
		News news = new News();
		int iCursorColumnIndex = _cursor.getColumnIndex("_id");

		if (iCursorColumnIndex != -1)
			news.setId(_cursor.getLong(iCursorColumnIndex));

		iCursorColumnIndex = _cursor.getColumnIndex("creationtimestamp");
		if (iCursorColumnIndex != -1)
			news.setCreationTimeStamp(_cursor.getLong(iCursorColumnIndex));

		iCursorColumnIndex = _cursor.getColumnIndex("type");
		if (iCursorColumnIndex != -1)
			news.setType(_cursor.getInt(iCursorColumnIndex));

		iCursorColumnIndex = _cursor.getColumnIndex("name");
		if (iCursorColumnIndex != -1)
			news.setName(_cursor.getString(iCursorColumnIndex));

		iCursorColumnIndex = _cursor.getColumnIndex("caption");
		if (iCursorColumnIndex != -1)
			news.setCaption(_cursor.getString(iCursorColumnIndex));

		iCursorColumnIndex = _cursor.getColumnIndex("message");
		if (iCursorColumnIndex != -1)
			news.setMessages(_cursor.getString(iCursorColumnIndex));

		iCursorColumnIndex = _cursor.getColumnIndex("url");
		if (iCursorColumnIndex != -1)
			news.setUrl(_cursor.getString(iCursorColumnIndex));

		iCursorColumnIndex = _cursor.getColumnIndex("description");
		if (iCursorColumnIndex != -1)
			news.setDesciption(_cursor.getString(iCursorColumnIndex));

		iCursorColumnIndex = _cursor.getColumnIndex("read");
		if (iCursorColumnIndex != -1)
			news.setRead(_cursor.getInt(iCursorColumnIndex) > 0 ? true : false);

		iCursorColumnIndex = _cursor.getColumnIndex("orderid");
		if (iCursorColumnIndex != -1)
			news.setOrderId(_cursor.getInt(iCursorColumnIndex));

		iCursorColumnIndex = _cursor.getColumnIndex("orderno");
		if (iCursorColumnIndex != -1)
			news.setOrderNo(_cursor.getInt(iCursorColumnIndex));

		iCursorColumnIndex = _cursor.getColumnIndex("pickuptime");
		if (iCursorColumnIndex != -1)
			news.setPickUpTime(_cursor.getString(iCursorColumnIndex));

		iCursorColumnIndex = _cursor.getColumnIndex("expirationtimestamp");
		if (iCursorColumnIndex != -1)
			news.setExpirationTime(_cursor.getInt(iCursorColumnIndex));

		iCursorColumnIndex = _cursor.getColumnIndex("eventstarttime");
		if (iCursorColumnIndex != -1)
			news.setEventStartTime(_cursor.getLong(iCursorColumnIndex));

		iCursorColumnIndex = _cursor.getColumnIndex("tappname");
		if (iCursorColumnIndex != -1)
			news.setTappName(_cursor.getString(iCursorColumnIndex));

		iCursorColumnIndex = _cursor.getColumnIndex("albumid");
		if (iCursorColumnIndex != -1)
			news.setAlbumID(_cursor.getLong(iCursorColumnIndex));

		iCursorColumnIndex = _cursor.getColumnIndex("albumpicturecount");
		if (iCursorColumnIndex != -1)
			news.setAlbumCount(_cursor.getInt(iCursorColumnIndex));

		iCursorColumnIndex = _cursor.getColumnIndex("beaconvisibility");
		if (iCursorColumnIndex != -1)
			news.setAdBannerVisbibility(_cursor.getInt(iCursorColumnIndex));

		iCursorColumnIndex = _cursor.getColumnIndex("livebanner");
		if (iCursorColumnIndex != -1)
			news.setIsAdBannerWebView(_cursor.getInt(iCursorColumnIndex) == 1 ? true : false);

		iCursorColumnIndex = _cursor.getColumnIndex("livebannerheight");
		if (iCursorColumnIndex != -1)
			news.setAdBannerWebViewHeight(_cursor.getInt(iCursorColumnIndex));

		iCursorColumnIndex = _cursor.getColumnIndex("beaconminor");
		if (iCursorColumnIndex != -1)
			news.setAdBannerBeaconMinor(_cursor.getInt(iCursorColumnIndex));

		// Images are looked up by the id just read. If _id was not in the projection, this uses
		// whatever default News gives getId().
		Cursor imageCursor = getDataset(NEWS_IMAGE_TABLE, "url,width, height", "WHERE newsid=" + news.getId(), null, false, 0);
		if (imageCursor != null)
		{
			if (imageCursor.moveToFirst() == true)
			{
				ArrayList<NewsImage> m_alImageUrls = new ArrayList<NewsImage>();
				do
				{
					NewsImage image = new NewsImage(imageCursor.getInt(imageCursor.getColumnIndex("width")), imageCursor.getInt(imageCursor.getColumnIndex("height")), imageCursor.getString(imageCursor.getColumnIndex("url")));
					m_alImageUrls.add(image);
				} while (imageCursor.moveToNext() == true);

				// The image list is set only when at least one image row exists. Otherwise News
				// keeps whatever image list it starts with.
				news.setAllImageUrls(m_alImageUrls);
			}

			if (imageCursor != null)
				imageCursor.close();
		}

		return news;
	}

	// doubles embedded double quotes so the value stays inside a "..." SQL literal
	private static String escapeQuoted(String _value)
	{
		// For example, a"b becomes a""b, so SQLite reads it back as a"b inside the surrounding
		// double quotes. String.valueOf turns null into the text "null".
		return String.valueOf(_value).replace("\"", "\"\"");
	}
}
