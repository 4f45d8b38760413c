/*
 * Stores Event objects in one SQLite table and reads them back. Each row is flagged as a regular
 * event (isevent), an e-ticket (iseticket), or both. Callers get the shared instance from
 * getInstance, and most methods call open() from the base class first. They build SQL from fixed
 * strings plus the given values, hand queries to getDataset and deletions to del, and turn rows
 * back into Event objects through fillEventWithCursor. The delete and update methods either clear
 * one flag or remove rows that the flags no longer mark as the kind being removed.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * takes over the writing and reading of Events in the Database
 * 
 */
public class DBEventsManager extends DBBaseManager {

	// Datenbank Konstanten
	public static final String EVENT_TABLE = "events";
	/**
	 * Times are stored as integer seconds and isevent/iseticket as 0 or 1 flags. The table has no
	 * primary key, so _id is kept unique only by the index made in onCreateTable.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + EVENT_TABLE + " (" + "_id long, name text, description text, starttime integer, endtime integer, location text, street text, zip text, city text, facebookid text, latitude double, "
			+ "longitude double, attending integer, declined integer, invited integer, maybe integer, privacy text, timestamp long, picturelink text, url text, eticketid long, creationtimestamp long, eventprice integer, isevent integer, iseticket integer)";

	/**
	 * Single shared instance, created lazily by getInstance and dropped by clearInstance.
	 */
	private static DBEventsManager INSTANCE = null;

	/**
	 * Both statements use IF NOT EXISTS, so calling this on an existing database leaves the table
	 * and its rows in place. The unique index on _id is what lets addEvent's CONFLICT_REPLACE
	 * overwrite a row with the same id.
	 */
	@Override
	public void onCreateTable(SQLiteDatabase _database) {
		Logger.enter();
		_database.execSQL(CREATE_TABLE);
		_database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + EVENT_TABLE + "_INDEX ON " + EVENT_TABLE + "(" + "_id" + ")");
	}

	/**
	 * Any version change discards every stored event: the table is dropped and recreated empty,
	 * whatever _oldVersion is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
		Logger.enter();
		_database.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE);
		onCreateTable(_database);
	}

	/**
	 * returns the current Instance if it is null, a new one is created
	 * 
	 * @return DBEventsManager returns the current Instance
	 */
	public static DBEventsManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DBEventsManager();
		}

		return INSTANCE;
	}

	/**
	 * The next getInstance call then builds a new instance; the old one is not closed here.
	 */
	public void clearInstance() {
		INSTANCE = null;
	}

	@Override
	public void close() {
		super.close();
	}

	/**
	 * adds a new Event to the Database
	 * 
	 * @param _event
	 *            Event to be added
	 * @return boolean returns a success boolean Value
	 */
	public boolean addEvent(Event _event) {
		// Because of CONFLICT_REPLACE, an event whose _id already exists replaces the old row
		// instead of failing, so adding a fetched and changed event updates it.
		Logger.enter();
		open();

		ContentValues cv = new ContentValues();
		cv.put("_id", _event.getId());
		cv.put("name", _event.getName());
		cv.put("description", _event.getDescription());
		cv.put("starttime", _event.getStartTimeInt());
		cv.put("endtime", _event.getEndTimeInt());
		cv.put("location", _event.getLocation());
		cv.put("street", _event.getStreet());
		cv.put("zip", _event.getZIP());
		cv.put("city", _event.getCity());
		cv.put("facebookid", _event.getFacebookID());
		cv.put("latitude", _event.getLatitude());
		cv.put("longitude", _event.getLongitude());

		cv.put("attending", _event.getAttending());
		cv.put("declined", _event.getDeclined());
		cv.put("invited", _event.getInvited());
		cv.put("maybe", _event.getMayBe());
		cv.put("privacy", _event.getPrivacy());
		cv.put("timestamp", _event.getTimestamp());
		cv.put("picturelink", _event.getPictureLink());
		cv.put("url", _event.getURL());
		cv.put("eticketid", _event.getETicketId());
		cv.put("creationtimestamp", _event.getCreationTimestamp());
		cv.put("eventprice", _event.getEventPrice());
		cv.put("isevent", _event.getIsEvent());
		cv.put("iseticket", _event.getIsETicket());

		boolean result = true;

		// The null check comes first, so isOpen is never called on a null database.
		// insertWithOnConflict returns -1 on error, and any of the three conditions makes the
		// method return false.
		if (database == null || !database.isOpen() || database.insertWithOnConflict(EVENT_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
			result = false;
			Logger.e("Fehler beim Hinzufuegen des Events!");
		}

		return result;
	}

	/**
	 * returns the nearest Event in the Eventlist by comparing it with the
	 * current Systemtime
	 * 
	 * @return Event returns the next Event
	 */
	public Event getNextEvent() {
		// Works in whole seconds: the zone offset for now, including daylight saving, is
		// subtracted from starttime before comparing with the UTC time. Example: at UTC+1 the
		// offset is 3600; with currentTime 1000000, starttime 1003000 gives 999400 and is skipped,
		// while 1004000 gives 1000400 and qualifies. Ordering on starttime makes the first row the
		// earliest match. Returns null when nothing qualifies or on error.
		Logger.enter();
		Cursor cursor = null;
		long currentTime = System.currentTimeMillis();
		TimeZone tz = TimeZone.getDefault();
		// getOffset returns milliseconds, so this holds only the offset, in seconds.
		int currentTimeWithOffset = tz.getOffset(currentTime) / 1000;
		currentTime /= 1000;

		try {
			cursor = getDataset(EVENT_TABLE, "*", "WHERE starttime - " + currentTimeWithOffset + " > " + currentTime, "starttime", true, 1);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					Event event = fillEventWithCursor(cursor);
					cursor.close();
					return event;
				} else {
					cursor.close();
					return null;
				}
			} else {
				Logger.e("Cursor ist null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		Logger.e("Fehler beim Abrufen des naechsten Events!");
		return null;
	}
	
	/**
	 * Counts rows flagged isevent=1 whose endtime is at or after the current moment. retval starts
	 * at 1, which is what an exception leaves in place.
	 */
	public int getEventsCount() {
		Logger.enter();
		open();
		Cursor cursor = null;
		int retval = 1;
		
		try {
				
			long local = System.currentTimeMillis();
			String currentDate;
			Date currentLocalTime = new Date(local);
			// The local time is formatted with the default pattern and that text is parsed as UTC,
			// so the instant becomes the local wall-clock time read as UTC. Example: 14:30 in a
			// UTC+2 zone becomes 14:30 UTC, two hours after the real instant.
			SimpleDateFormat sdfUTC = new SimpleDateFormat();
			sdfUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
			SimpleDateFormat sdfLocale = new SimpleDateFormat();
			currentDate = sdfLocale.format(currentLocalTime);
			Date dateNow = sdfUTC.parse(currentDate);
			Time now = new Time();
			now.set(dateNow.getTime());
			
			// toMillis(true) yields milliseconds; dividing by 1000 matches the seconds stored in
			// endtime.
			cursor = getDataset(EVENT_TABLE, "count(*)", "WHERE isevent=1 and endtime>=" + now.toMillis(true) / 1000, null, false, 0);
			cursor.moveToFirst();
			retval = cursor.getInt(0);

		} catch (Exception e) {
			// on failure the default count is returned
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return retval;
	}
	/**
	 * returns a HashMap of EventObjects
	 * 
	 * @param _bIsETicketList
	 *            boolean of the flag if it is a eticket list
	 * @param _offset
	 *            the offset where to start
	 * @param _limit
	 *            the number of entries to get
	 * @return HashMap<Long, Event> , a hashmap of events
	 */
	public HashMap<Long, Event> getEventsAsHashMap(boolean _bIsETicketList, int _offset, int _limit) {
		// Selects rows by one flag, ordered on starttime within the requested window, and keys
		// them by event id. HashMap keeps no order, so the starttime order is lost. An empty
		// result gives an empty map, not null. An exception midway returns whatever entries were
		// collected before it.
		Logger.enter();
		open();
		Cursor cursor = null;
		HashMap<Long, Event> retval = new HashMap<Long, Event>();

		try {
			if (_bIsETicketList) {
				cursor = getDataset(EVENT_TABLE, "*", "WHERE iseticket=1", "starttime", true, _offset, _limit);
			} else {
				cursor = getDataset(EVENT_TABLE, "*", "WHERE isevent=1", "starttime", true, _offset, _limit);
			}

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						Event event = fillEventWithCursor(cursor);
						retval.put(event.getId(), event);
					} while (cursor.moveToNext());

					cursor.close();
				}
			} else {
				Logger.e("Cursor ist null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		Logger.e("Fehler beim Abrufen der Albums!");
		return retval;
	}

	/**
	 * returns an ArrayList of Events
	 * 
	 * @param _bIsETicketList
	 *            boolean flag if is eticketlist
	 * @param _offset
	 *            the offset where to start
	 * @param _limit
	 *            the number of entries to get
	 * @return ArrayList<Event> returns a new ArrayList of events
	 */
	public ArrayList<Event> getEvents(boolean _bIsETicketList, int _offset, int _limit) {
		// Uses the same selection as getEventsAsHashMap but keeps the starttime order in a list.
		// Returns null, not an empty list, when no row matches or the query fails, so callers must
		// check for null.
		Logger.enter();
		open();
		Cursor cursor = null;

		try {
			if (_bIsETicketList) {
				cursor = getDataset(EVENT_TABLE, "*", "WHERE iseticket=1", "starttime", true, _offset, _limit);
			} else {
				cursor = getDataset(EVENT_TABLE, "*", "WHERE isevent=1", "starttime", true, _offset, _limit);
			}

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					ArrayList<Event> events = new ArrayList<Event>();

					do {
						events.add(fillEventWithCursor(cursor));
					} while (cursor.moveToNext());

					cursor.close();
					return events;
				} else {
					cursor.close();
					return null;
				}
			} else {
				Logger.e("Cursor ist null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		Logger.e("Fehler beim Abrufen der Albums!");
		return null;
	}

	/**
	 * return an ArrayList of Events
	 * 
	 * @param _bIsETicketList
	 *            boolean flag if it is a eticketlist
	 * @return ArrayList<Event>
	 */
	public ArrayList<Event> getEvents(boolean _bIsETicketList) {
		// Same selection and null rules as the paged getEvents, but calls the getDataset overload
		// that takes no offset.
		Logger.enter();
		open();
		Cursor cursor = null;

		try {
			if (_bIsETicketList) {
				cursor = getDataset(EVENT_TABLE, "*", "WHERE iseticket=1", "starttime", true, 0);
			} else {
				cursor = getDataset(EVENT_TABLE, "*", "WHERE isevent=1", "starttime", true, 0);
			}

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					ArrayList<Event> events = new ArrayList<Event>();

					do {
						events.add(fillEventWithCursor(cursor));
					} while (cursor.moveToNext());

					cursor.close();
					return events;
				} else {
					cursor.close();
					return null;
				}
			} else {
				Logger.e("Cursor ist null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		Logger.e("Fehler beim Abrufen der Albums!");
		return null;
	}

	/**
	 * returns an Event by the given id
	 * 
	 * @param _lId
	 *            The id of the searched Event
	 * @return Event returns the found Event. null if no event on id
	 */
	public Event getEvent(long _lId) {
		// Null means either no row with this _id or a failed query; the two cases are not told
		// apart.
		Logger.enter();
		open();
		Cursor cursor = null;

		try {
			cursor = getDataset(EVENT_TABLE, "*", "WHERE _id=" + _lId, null, false, 1);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					Event event = fillEventWithCursor(cursor);
					cursor.close();
					return event;
				} else {
					cursor.close();
					return null;
				}
			} else {
				Logger.e("Cursor ist null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		Logger.e("Fehler beim Abrufen des Events!");
		return null;
	}

	/**
	 * deletes the Event in this Database
	 * 
	 * @param _id
	 *            The Id of the Event to delete
	 * @return boolean returns a success flag.
	 */
	public boolean deleteById(long _id) {
		open();
		return del(EVENT_TABLE, "_id='" + _id + "'");
	}

	/**
	 * Removes every row with isevent=0, whatever its iseticket value; del's result is discarded.
	 */
	public void deleteByETicketFlag() {
		open();
		del(EVENT_TABLE, "isevent=0");
	}

	/**
	 * deletes the Event in this Database
	 * 
	 * @param _id
	 *            The Id of the Event to delete
	 * @param _eTicketFlag
	 *            the eticketflag if event is a eticket
	 * @param _eventFlag
	 *            the eventflag if event is a event
	 * @return boolean returns a success flag.
	 */
	public boolean deleteByFlags(long _id, int _eTicketFlag, int _eventFlag) {
		// A row is removed only if its id and both flags match exactly. For example, a row that is
		// both event and e-ticket survives a call with _eTicketFlag 1 and _eventFlag 0.
		open();
		return del(EVENT_TABLE, "_id=" + _id + " and isevent=" + _eventFlag + " and iseticket=" + _eTicketFlag);
	}

	/**
	 * Clears only the e-ticket flag; the row stays, even if it now has neither flag. Errors are
	 * printed, not reported to the caller.
	 */
	public void updateEticketFlag(long _id) {
		open();
		try {
			database.execSQL("update " + EVENT_TABLE + " set iseticket=" + 0 + " where _id=" + _id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as updateEticketFlag, but clears isevent instead.
	 */
	public void updateEventFlagFlag(long _id) {
		open();
		try {
			database.execSQL("update " + EVENT_TABLE + " set isevent=" + 0 + " where _id=" + _id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The string is passed unchanged to the base class together with this table's name.
	 */
	public boolean updateColumn(String _strColumnsAndValues) {
		return updateColumn(EVENT_TABLE, _strColumnsAndValues);
	}

	/**
	 * Deletes rows that are only events, then clears isevent on all remaining rows, so entries
	 * that were also e-tickets stay as e-tickets only. The order matters: running the update first
	 * would leave no row with isevent=1 to delete, and event-only rows would survive with both
	 * flags 0.
	 */
	public void deleteAllEvents() {
		Logger.enter();
		open();
		try {
			if (database != null && database.isOpen()) {
				del(EVENT_TABLE, "isevent=1 and iseticket=0");

				database.execSQL("update " + EVENT_TABLE + " set isevent=" + 0);
			}
		} catch (Exception e) {
			Logger.e("Fehler beim Loeschen eines Datensatzes! " + e);
		}
	}

	/**
	 * Mirror of deleteAllEvents for e-tickets: e-ticket-only rows are deleted, then iseticket is
	 * cleared everywhere, so rows that were also events remain as events.
	 */
	public void deleteAllETickets() {
		Logger.enter();
		open();
		try {
			if (database != null && database.isOpen()) {
				del(EVENT_TABLE, "isevent=0 and iseticket=1");

				database.execSQL("update " + EVENT_TABLE + " set iseticket=" + 0);
			}
		} catch (Exception e) {
			Logger.e("Fehler beim Loeschen eines Datensatzes! " + e);
		}
	}

	/**
	 * based on Values of the dataset an Event will be constructed
	 * 
	 * @param _cursor
	 *            Cursor to a dataset
	 * @return Event based on the current dataset in the cursor
	 */
	private Event fillEventWithCursor(Cursor _cursor) {
		// Reads the cursor's current row without moving it. Each column is looked up by name and
		// applied only if present (-1 means absent), so a cursor with fewer columns leaves the
		// other Event fields at their defaults. The table has no deleted column, so that setter is
		// not reached for rows from this table.
		Logger.enter();
		Event event = new Event();
		int iCursorColumnIndex;

		iCursorColumnIndex = _cursor.getColumnIndex("_id");
		if (iCursorColumnIndex != -1) {
			event.setId(_cursor.getLong(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("name");
		if (iCursorColumnIndex != -1) {
			event.setName(_cursor.getString(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("description");
		if (iCursorColumnIndex != -1) {
			event.setDescription(_cursor.getString(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("starttime");
		if (iCursorColumnIndex != -1) {
			event.setStartTimeInt(_cursor.getInt(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("endtime");
		if (iCursorColumnIndex != -1) {
			event.setEndTimeInt(_cursor.getInt(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("location");
		if (iCursorColumnIndex != -1) {
			event.setLocation(_cursor.getString(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("street");
		if (iCursorColumnIndex != -1) {
			event.setStreet(_cursor.getString(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("zip");
		if (iCursorColumnIndex != -1) {
			event.setZIP(_cursor.getString(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("city");
		if (iCursorColumnIndex != -1) {
			event.setCity(_cursor.getString(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("facebookid");
		if (iCursorColumnIndex != -1) {
			event.setFacebookID(_cursor.getString(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("latitude");
		if (iCursorColumnIndex != -1) {
			event.setLatitude(_cursor.getDouble(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("longitude");
		if (iCursorColumnIndex != -1) {
			event.setLongitude(_cursor.getDouble(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("attending");
		if (iCursorColumnIndex != -1) {
			event.setAttending(_cursor.getInt(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("declined");
		if (iCursorColumnIndex != -1) {
			event.setDeclined(_cursor.getInt(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("invited");
		if (iCursorColumnIndex != -1) {
			event.setInvited(_cursor.getInt(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("maybe");
		if (iCursorColumnIndex != -1) {
			event.setMayBe(_cursor.getInt(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("privacy");
		if (iCursorColumnIndex != -1) {
			event.setPrivacy(_cursor.getString(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("deleted");
		if (iCursorColumnIndex != -1) {
			event.setDeleted(_cursor.getInt(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("timestamp");
		if (iCursorColumnIndex != -1) {
			event.setTimestamp(_cursor.getLong(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("picturelink");
		if (iCursorColumnIndex != -1) {
			event.setPictureLink(_cursor.getString(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("url");
		if (iCursorColumnIndex != -1) {
			event.setURL(_cursor.getString(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("eticketid");
		if (iCursorColumnIndex != -1) {
			event.setETicketId(_cursor.getLong(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("creationtimestamp");
		if (iCursorColumnIndex != -1) {
			event.setCreationTimestamp(_cursor.getLong(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("eventprice");
		if (iCursorColumnIndex != -1) {
			event.setEventPrice(_cursor.getInt(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("isevent");
		if (iCursorColumnIndex != -1) {
			event.setIsEvent(_cursor.getInt(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("iseticket");
		if (iCursorColumnIndex != -1) {
			event.setIsETicket(_cursor.getInt(iCursorColumnIndex));
		}
		return event;
	}
}
