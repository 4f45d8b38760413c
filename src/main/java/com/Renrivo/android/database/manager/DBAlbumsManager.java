/*
 * Keeps albums and their images in two SQLite tables, filling them from JSON and reading them back
 * as Album and AlbumImage objects. Writes go through addAlbum, which walks the album's Images
 * array and passes each entry to addAlbumImage or deletes it, then inserts the album row. Reads
 * build SQL fragments for the inherited getDataset and map each row with fillAlbumWithCursor. All
 * methods share the base class's database field, and the add and read methods other than
 * getAlbumImage reach open() before touching it. getInstance hands out one shared instance until
 * clearInstance drops it.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.AlbumImage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBAlbumsManager extends DBBaseManager {
	public static final String 	ALBUM_TABLE			= "albums";
	public static final String 	ALBUMIMAGE_TABLE	= "albumimages";
	
	/**
	 * There is no primary key here; the unique index on _id created in onCreateTable is what lets
	 * the CONFLICT_REPLACE inserts overwrite a row with the same _id.
	 */
	private static final String CREATE_TABLE_ALBUM = "CREATE TABLE " +
			"IF NOT EXISTS " + ALBUM_TABLE + " " +
			"(_id long, " +
			"name text, " +
			"timestamp long, " +
			"createdtimestamp long, " +
			"updatedtime long, " +
			"description text, " +
			"coverphotoid text)";
	
	/**
	 * albumid holds the _id of the owning album; the join in getAlbums and the delete in
	 * deleteImages both match on it.
	 */
	private static final String CREATE_TABLE_ALBUM_IMAGES = "CREATE TABLE " +
			"IF NOT EXISTS " + ALBUMIMAGE_TABLE + " " +
			"(_id long, " +
			"name text, " +
			"albumid long, " +
			"timestamp long, " +
			"position integer, " +
			"source text, " +
			"width integer, " +
			"height integer, " +
			"thumbnail text)";
	
	/**
	 * Created lazily by getInstance and reset to null by clearInstance.
	 */
	private static DBAlbumsManager INSTANCE;
	
	@Override
	public void onCreateTable(SQLiteDatabase _database) {
		Logger.enter();
		
		_database.execSQL(CREATE_TABLE_ALBUM);
		_database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS albums_INDEX ON albums(_id)");
		
		
		_database.execSQL(CREATE_TABLE_ALBUM_IMAGES);
		_database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS albumimages_INDEX ON albumimages(_id)");
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
		Logger.enter();
		
		// Every stored album and image is dropped whatever _oldVersion is, then both tables and
		// their indexes are rebuilt empty.
		_database.execSQL("DROP TABLE IF EXISTS " + ALBUM_TABLE);
		_database.execSQL("DROP TABLE IF EXISTS " + ALBUMIMAGE_TABLE);
		
		onCreateTable(_database);
	}
	
	
	/**
	 * Creates the instance on the first call and returns that same one until clearInstance runs.
	 */
	public static DBAlbumsManager getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new DBAlbumsManager();
		}
		return INSTANCE;
	}
	
	
	/**
	 * Only drops the static reference; the next getInstance builds a new manager with its own
	 * database helper.
	 */
	public void clearInstance() {
		INSTANCE = null;
	}
	
	
	/**
	 * Overrides only to widen the base class's protected close() to public.
	 */
	@Override
	public void close() {
		super.close();
	}
	
	
	/**
	 * Returns true only when the album row is inserted. Fields missing from the JSON are stored as
	 * 0 or null, so an album without AlbumID is written with _id 0 and replaces any earlier row
	 * with that id.
	 */
	public boolean addAlbum(JSONObject _jsonAlbum, boolean _bIsFirstStart) {
		ContentValues cv = new ContentValues();

		try {
			cv.put("description", _jsonAlbum.optString("Description"));
			long lAlbumId = 0;
			
			if(_jsonAlbum.has("AlbumID")) {
				lAlbumId = _jsonAlbum.getLong("AlbumID");
			}
			cv.put("_id", lAlbumId);

			String strName = null;
			if(_jsonAlbum.has("Name")) {
				strName = _jsonAlbum.getString("Name");
			}
			cv.put("name", strName);

			long lTimestamp = 0;
			if(_jsonAlbum.has("TimeStamp")) {
				lTimestamp = _jsonAlbum.getLong("TimeStamp");
			}
			cv.put("timestamp", lTimestamp);
			
			long lCreatedTimestamp = 0;
			if(_jsonAlbum.has("CreatedTimestamp")) {
				lCreatedTimestamp = _jsonAlbum.getLong("CreatedTimestamp");
			}
			cv.put("createdtimestamp", lCreatedTimestamp);
			
			String strCoverPhotoId = null;
			if(_jsonAlbum.has("CoverPhotoID")) {
				strCoverPhotoId = _jsonAlbum.getString("CoverPhotoID");
			}
			cv.put("coverphotoid", strCoverPhotoId);
			
			cv.put("updatedtime", _jsonAlbum.optLong("UpdatedTimestamp"));

			// Images are handled before the album row is written, so a JSONException in any image
			// returns false without inserting the album, while images handled before it stay
			// written.
			if(_jsonAlbum.has("Images")) {
				JSONArray jsonAlbumImages = _jsonAlbum.getJSONArray("Images");
				if(jsonAlbumImages != null) {
					for(int i = 0; i < jsonAlbumImages.length(); i++) {
						JSONObject jsonAlbumImage = jsonAlbumImages.getJSONObject(i);
						
						// No has() check here: an image lacking AlbumImageID throws JSONException
						// and ends the whole call.
						long lAlbumImageId = jsonAlbumImage.getLong("AlbumImageID");
						
						// When this is not the first start, the Source and Thumbnail of every
						// listed image, including ones marked Deleted, go to
						// AlbumImage.deleteImages before the row is rewritten or removed.
						if(!_bIsFirstStart) {
							String strSource		= null;
							String strThumbnail	= null;
							
							if(jsonAlbumImage.has("Source")) {
								strSource = jsonAlbumImage.getString("Source");
							}
							
							if(jsonAlbumImage.has("Thumbnail")) {
								strThumbnail = jsonAlbumImage.getString("Thumbnail");
							}
							
							AlbumImage.deleteImages(strSource, strThumbnail);
						}
						
						// A Deleted value above 0 removes the image row by its id; any other
						// value, or no flag at all, upserts the image under this album's id.
						if(jsonAlbumImage.has("Deleted")
								&& jsonAlbumImage.getInt("Deleted") > 0) {
							del(ALBUMIMAGE_TABLE, "_id=" + lAlbumImageId);
						}
						else {
							addAlbumImage(jsonAlbumImage, lAlbumId);
						}
					}
				}
			}
			
			open();
			
			// CONFLICT_REPLACE makes this an upsert: a row whose _id already exists is replaced as
			// a whole.
			if(database != null && database.isOpen() && database.insertWithOnConflict(ALBUM_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.e("Fehler beim Hinzufuegen des Albums!");

		return false;
	}
	
	
	/**
	 * Upserts one image row tied to _lAlbumId. Absent fields become 0 or null, and the result is
	 * false on a JSONException or a failed insert.
	 */
	public boolean addAlbumImage(JSONObject _jsonAlbumImage, long _lAlbumId) {
		ContentValues cv = new ContentValues();
		
		cv.put("albumid", _lAlbumId);
		
		long lAlbumImageId = 0;
		try {
			if(_jsonAlbumImage.has("AlbumImageID")) {
				lAlbumImageId = _jsonAlbumImage.getLong("AlbumImageID");
			}
			cv.put("_id", lAlbumImageId);
			
			String strName = null;
			if(_jsonAlbumImage.has("Name")) {
				strName = _jsonAlbumImage.getString("Name");
			}
			cv.put("name", strName);

			long lTimestamp = 0;
			if(_jsonAlbumImage.has("TimeStamp")) {
				lTimestamp = _jsonAlbumImage.getLong("TimeStamp");
			}
			cv.put("timestamp", lTimestamp);
			
			int iPosition = 0;
			if(_jsonAlbumImage.has("Position")) {
				iPosition = _jsonAlbumImage.getInt("Position");
			}
			cv.put("position", iPosition);
			
			String strSource = null;
			if(_jsonAlbumImage.has("Source")) {
				strSource = _jsonAlbumImage.getString("Source");
			}
			cv.put("source", strSource);
			
			int iWidth = 0;
			if(_jsonAlbumImage.has("Width")) {
				iWidth = _jsonAlbumImage.getInt("Width");
			}
			cv.put("width", iWidth);
			
			int iHeight = 0;
			if(_jsonAlbumImage.has("Height")) {
				iHeight = _jsonAlbumImage.getInt("Height");
			}
			cv.put("height", iHeight);
			
			String strThumbnail = null;
			if(_jsonAlbumImage.has("Thumbnail")) {
				strThumbnail = _jsonAlbumImage.getString("Thumbnail");
			}
			cv.put("thumbnail", strThumbnail);

			open();
			
			if(database != null && database.isOpen() && database.insertWithOnConflict(ALBUMIMAGE_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.e("Fehler beim Hinzufuegen des Album-Images!");

		return false;
	}

	
	/**
	 * Returns null both when no album has this _id and when the query fails; only the failure path
	 * logs an error.
	 */
	public Album getAlbum(long _lId) {
		Logger.enter();

		Cursor cursor = null;
		
		open();
		try {
			cursor = getDataset(ALBUM_TABLE, "*", "WHERE _id=" + _lId, null, false, 1);
			
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					Album item = fillAlbumWithCursor(cursor);
					
					cursor.close();
					
					return item;
				}
				
				cursor.close();
				
				return null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Covers the exception path; on a normal return the cursor is already closed.
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		Logger.e("Fehler beim Abrufen des Albums!");

		return null;
	}
	
	
	/**
	 * Matches the name as a substring with LIKE, so "Sea" can return an album named "Summer
	 * Seaside". Only the first matching row is used, with no order given, and a null name becomes
	 * the text null.
	 */
	public Album getAlbum(String _strName) {
		Logger.enter();

		Cursor cursor = null;
		
		open();
		try {
			// single quotes are doubled so the name stays inside the SQL string literal
			cursor = getDataset(ALBUM_TABLE, "*", "WHERE name LIKE '%" + String.valueOf(_strName).replace("'", "''") + "%'", null, false, 1);
			
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					Album item = fillAlbumWithCursor(cursor);
					
					cursor.close();
					
					return item;
				}
				
				cursor.close();
				
				return null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		Logger.e("Fehler beim Abrufen des Albums!");

		return null;
	}
	
	
	/**
	 * Each album is LEFT JOINed to its images and grouped by album, so albums without images still
	 * appear with imagecount 0 and a null thumbnail. Results are sorted by createdtimestamp
	 * descending. A _limit of 0 or less returns every album and ignores _offset, while
	 * getAlbums(20, 10) adds LIMIT 10 offset 20.
	 */
	public ArrayList<Album> getAlbums(int _offset, int _limit) {
		Logger.enter();

		Cursor cursor = null;
		ArrayList<Album> alAlbums = new ArrayList<Album>();

		open();
		
		try {
			cursor = getDataset(ALBUM_TABLE + " a LEFT JOIN " + ALBUMIMAGE_TABLE + " i ON i.albumid = a._id",
					"a.*, i.thumbnail, COUNT(i._id) AS imagecount, MIN(i._id)",
					"GROUP BY a._id", "createdtimestamp", false, _offset, _limit);
			
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					do {
						Album item = fillAlbumWithCursor(cursor);
						alAlbums.add(item);
					} while(cursor.moveToNext());
					
					cursor.close();
					
					return alAlbums;
				}
				
				cursor.close();
				
				return alAlbums;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		// Reached only when getDataset returned null or the loop threw; in the second case the
		// list may already hold albums read before the exception.
		Logger.e("Fehler beim Abrufen der Albums!");

		return alAlbums;
	}
	

	/**
	 * A limit of 0 means no LIMIT clause, so every album is returned.
	 */
	public ArrayList<Album> getAlbums() {
		return getAlbums(0, 0);
	}
	
	
	/**
	 * Same query as getAlbums, keyed by album id. GROUP BY a._id keeps the keys unique, and the
	 * map's iteration order does not follow createdtimestamp.
	 */
	public HashMap<Long, Album> getAlbumsAsHashMap(int _offset, int _iLimit) {
		Logger.enter();

		Cursor cursor = null;
		HashMap<Long, Album> alAlbums = new HashMap<Long, Album>();

		open();
		
		try {
			cursor = getDataset(ALBUM_TABLE + " a LEFT JOIN " + ALBUMIMAGE_TABLE + " i ON i.albumid = a._id",
					"a.*, i.thumbnail, COUNT(i._id) AS imagecount, MIN(i._id)",
					"GROUP BY a._id", "createdtimestamp", false, _offset, _iLimit);
			
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					do {
						Album item = fillAlbumWithCursor(cursor);
						alAlbums.put(item.getId(), item);
					} while(cursor.moveToNext());
					
					cursor.close();
					
					return alAlbums;
				}
				
				cursor.close();
				
				return alAlbums;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		Logger.e("Fehler beim Abrufen der Albums!");

		return alAlbums;
	}
	
	
	/**
	 * Does not call open(), so it uses whatever database an earlier call opened. An _lId of -1
	 * drops the WHERE clause and returns the first row of the whole image table.
	 */
	public AlbumImage getAlbumImage(long _lId) {
		Logger.enter();

		Cursor cursor = null;
		
		String strWhere = null;
		
		if(_lId != -1) {
			strWhere = "WHERE _id=" + _lId;
		}
		
		try {
			cursor = getDataset(ALBUMIMAGE_TABLE, "*", strWhere, null, false, 1);
			
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					AlbumImage item = new AlbumImage(cursor);
					
					cursor.close();
					
					return item;
				}
				
				cursor.close();
				
				return null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		Logger.e("Fehler beim Abrufen des AlbumImages!");

		return null;
	}
	
	
	/**
	 * Images come back in ascending position order. No rows gives an empty list, but a null cursor
	 * or an exception gives null, unlike getAlbums.
	 */
	public ArrayList<AlbumImage> getAlbumImages(long _lAlbumId) {
		Logger.enter();

		Cursor cursor = null;
		
		open();
		
		try {
			cursor = getDataset(ALBUMIMAGE_TABLE, "*", "WHERE albumid=" + _lAlbumId, "position", true, 0);
			
			if(cursor != null) {
				ArrayList<AlbumImage> alAlbumImages = new ArrayList<AlbumImage>();
				
				if(cursor.moveToFirst()) {
					do {
						alAlbumImages.add(new AlbumImage(cursor));
					} while(cursor.moveToNext());
					
					cursor.close();
					
					return alAlbumImages;
				}
				
				cursor.close();
				
				return alAlbumImages;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		Logger.e("Fehler beim Abrufen der AlbumImages!");

		return null;
	}
	
	
	/**
	 * Removes only the album row; its images stay until deleteImages is called with the same id.
	 * Neither method opens the database, so del does nothing unless it is already open.
	 */
	public void deleteAlbum(long _albumID) {
		Logger.enter();
		del(DBAlbumsManager.ALBUM_TABLE, "_id=" + _albumID);
	}
	
	
	public void deleteImages(long _albumID) {
		Logger.enter();
		del(DBAlbumsManager.ALBUMIMAGE_TABLE, "albumid=" + _albumID);
	}
	
	
	/**
	 * Each column is looked up by name and skipped when absent, so the same mapper serves the
	 * plain SELECT * queries, which have no imagecount or thumbnail, and the joined album query.
	 */
	private Album fillAlbumWithCursor(Cursor _cursor) {
		Logger.enter();

		int iCursorColumnIndex;
		
		Album item = new Album();

		iCursorColumnIndex = _cursor.getColumnIndex("_id");
		if(iCursorColumnIndex != -1) {
			item.setId(_cursor.getLong(iCursorColumnIndex));
		}

		iCursorColumnIndex = _cursor.getColumnIndex("name");
		if(iCursorColumnIndex != -1) {
			item.setName(_cursor.getString(iCursorColumnIndex));
		}

		iCursorColumnIndex = _cursor.getColumnIndex("timestamp");
		if(iCursorColumnIndex != -1) {
			item.setTimestamp(_cursor.getLong(iCursorColumnIndex));
		}
		
		iCursorColumnIndex = _cursor.getColumnIndex("createdtimestamp");
		if(iCursorColumnIndex != -1) {
			item.setCreatedTimestamp(_cursor.getLong(iCursorColumnIndex));
		}
		
		iCursorColumnIndex = _cursor.getColumnIndex("coverphotoid");
		if(iCursorColumnIndex != -1) {
			item.setCoverPhotoId(_cursor.getString(iCursorColumnIndex));
		}
		
		iCursorColumnIndex = _cursor.getColumnIndex("imagecount");
		if(iCursorColumnIndex != -1) {
			item.setImagecount(_cursor.getInt(iCursorColumnIndex));
		}
		
		iCursorColumnIndex = _cursor.getColumnIndex("thumbnail");
		if(iCursorColumnIndex != -1) {
			item.setThumbnail(_cursor.getString(iCursorColumnIndex));
		}
		
		iCursorColumnIndex = _cursor.getColumnIndex("updatedtime");
		if(iCursorColumnIndex != -1) {
			item.setUpdatedTime(_cursor.getLong(iCursorColumnIndex));
		}
		
		iCursorColumnIndex = _cursor.getColumnIndex("description");
		if(iCursorColumnIndex != -1) {
			item.setDescription(_cursor.getString(iCursorColumnIndex));
		}

		return item;
	}
	
}
