/*
 * Keeps one SQLite table of beacons, filled wholesale from a server JSON array and read back as
 * BeaconModel objects. setBeacons clears and refills the table inside one transaction, so a failed
 * import leaves the old set untouched. A unique index on dbid makes a repeated ID replace the
 * earlier row. The code relies on the base class's open(), database field and query helpers, and
 * its public data methods are synchronized on the instance.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.BeaconModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Die Beacons der Location (aus den Serverdaten), nach denen gescannt wird
 */
public class DBBeaconManager extends DBBaseManager
{
	public static final String TABLE = "beacons";

	private static final String FIELD_ID = "dbid";
	private static final String FIELD_NAME = "name";
	private static final String FIELD_UUID = "uuid";
	private static final String FIELD_MAJOR = "major";
	private static final String FIELD_MINOR = "minor";
	private static final String FIELD_TOBITMAJOR = "tobitmajor";
	private static final String FIELD_TOBITMINOR = "tobitminor";
	private static final String FIELD_SUBNUMBER = "subnumber";
	private static final String FIELD_PUSHMESSAGE = "pushmessage";
	private static final String FIELD_ACTION = "action";
	private static final String FIELD_ACTIONPARAMETER = "actionparameter";
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
			+ FIELD_ID + " integer, "
			+ FIELD_NAME + " text, "
			+ FIELD_UUID + " text, "
			+ FIELD_MAJOR + " integer, "
			+ FIELD_MINOR + " integer, "
			+ FIELD_TOBITMAJOR + " integer, "
			+ FIELD_TOBITMINOR + " integer, "
			+ FIELD_SUBNUMBER + " integer, "
			+ FIELD_PUSHMESSAGE + " text, "
			+ FIELD_ACTION + " integer, "
			+ FIELD_ACTIONPARAMETER + " text)";

	private static DBBeaconManager INSTANCE = null;

	/**
	 * Lazily creates the shared instance; after clearInstance the next call builds a fresh one.
	 */
	public static DBBeaconManager getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new DBBeaconManager();
		}
		return INSTANCE;
	}

	public void clearInstance()
	{
		INSTANCE = null;
	}

	@Override
	public void onCreateTable(SQLiteDatabase _database)
	{
		Logger.enter();
		_database.execSQL(CREATE_TABLE);
		// The unique index on dbid is what lets CONFLICT_REPLACE in setBeacons overwrite a
		// repeated ID, e.g. two beacons with ID 7 leave only the later one.
		_database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + TABLE + "_INDEX ON " + TABLE + "(" + FIELD_ID + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion)
	{
		// die Tabelle legt SQLDatabaseNew.onUpgrade (Version < 41) ueber onCreateTable an
	}

	/**
	 * Ersetzt alle Beacons der Location durch die Beacons aus den Serverdaten.
	 * Ein Beacon: {ID, Name, UUID, Major, Minor, TobitMajor, TobitMinor, SubNumber, PushMessage, Action, ActionParameter}
	 * (Major/Minor = iBeacon-Werte; TobitMajor/TobitMinor ohne Angabe -1)
	 * @param _jaBeacons	alle Beacons der Location (leer = keine Beacons)
	 * @return	wahr, wenn alle Beacons gespeichert wurden
	 */
	public synchronized boolean setBeacons(JSONArray _jaBeacons)
	{
		Logger.enter();
		open();

		// If open() leaves the database unavailable, nothing is deleted and false is returned.
		if (database == null || !database.isOpen())
		{
			Logger.e("Fehler beim Speichern der Beacons!");
			return false;
		}

		boolean bSuccess = false;
		database.beginTransaction();
		try
		{
			// Deleting inside the transaction means the old rows come back if any later step
			// fails; an empty array leaves the table empty and returns true.
			database.delete(TABLE, null, null);

			for (int i = 0; i < _jaBeacons.length(); i++)
			{
				// getJSONObject and getInt/getString on ID, UUID, Major and Minor throw
				// JSONException when a value is missing or not convertible, which rolls the whole
				// import back.
				JSONObject jsonBeacon = _jaBeacons.getJSONObject(i);

				ContentValues cvBeacon = new ContentValues();
				cvBeacon.put(FIELD_ID, jsonBeacon.getInt("ID"));
				// isNull is true both for a missing key and for JSON null, so absent optional
				// texts become SQL NULL.
				cvBeacon.put(FIELD_NAME, jsonBeacon.isNull("Name") ? null : jsonBeacon.getString("Name"));
				cvBeacon.put(FIELD_UUID, jsonBeacon.getString("UUID"));
				cvBeacon.put(FIELD_MAJOR, jsonBeacon.getInt("Major"));
				cvBeacon.put(FIELD_MINOR, jsonBeacon.getInt("Minor"));
				// Absent Tobit values default to -1, while SubNumber and Action fall back to
				// optInt's 0.
				cvBeacon.put(FIELD_TOBITMAJOR, jsonBeacon.optInt("TobitMajor", -1));
				cvBeacon.put(FIELD_TOBITMINOR, jsonBeacon.optInt("TobitMinor", -1));
				cvBeacon.put(FIELD_SUBNUMBER, jsonBeacon.optInt("SubNumber"));
				cvBeacon.put(FIELD_PUSHMESSAGE, jsonBeacon.isNull("PushMessage") ? null : jsonBeacon.getString("PushMessage"));
				cvBeacon.put(FIELD_ACTION, jsonBeacon.optInt("Action"));
				cvBeacon.put(FIELD_ACTIONPARAMETER, jsonBeacon.isNull("ActionParameter") ? null : jsonBeacon.getString("ActionParameter"));

				// -1 signals a failed insert; returning here skips setTransactionSuccessful, so
				// endTransaction in finally rolls back the delete and all earlier inserts.
				if (database.insertWithOnConflict(TABLE, null, cvBeacon, SQLiteDatabase.CONFLICT_REPLACE) == -1)
				{
					Logger.e("Fehler beim Hinzufuegen des Beacons " + jsonBeacon.getInt("ID") + "!");
					return false;
				}
			}

			database.setTransactionSuccessful();
			bSuccess = true;
		}
		catch (JSONException e)
		{
			Logger.e("Fehlerhafte Beacon-Daten! " + e);
		}
		finally
		{
			database.endTransaction();
		}
		return bSuccess;
	}

	/**
	 * @return	wahr, wenn die Location Beacons hat
	 */
	public synchronized boolean hasBeacons()
	{
		Logger.enter();
		open();
		return getCount(TABLE, FIELD_ID, null) > 0;
	}

	/**
	 * @return	alle Beacons der Location (leer, wenn es keine gibt)
	 */
	public synchronized ArrayList<BeaconModel> getBeacons()
	{
		Logger.enter();

		ArrayList<BeaconModel> retval = new ArrayList<BeaconModel>();

		open();
		Cursor cBeacons = null;
		try
		{
			// Selects all columns with dbid passed as the ordering field, which is why
			// fillBeaconCursor looks columns up by name.
			cBeacons = getDataset(TABLE, "*", null, FIELD_ID, true, 0);
			if (cBeacons != null && cBeacons.moveToFirst())
			{
				do
				{
					retval.add(fillBeaconCursor(cBeacons));
				}
				while (cBeacons.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cBeacons != null)
			{
				cBeacons.close();
			}
		}
		return retval;
	}

	private BeaconModel fillBeaconCursor(Cursor _cBeacon)
	{
		// The model is built with null as its first argument, and the stored name is set
		// separately through setShowName.
		BeaconModel retval = new BeaconModel(null,
				_cBeacon.getString(_cBeacon.getColumnIndex(FIELD_UUID)),
				_cBeacon.getInt(_cBeacon.getColumnIndex(FIELD_MAJOR)),
				_cBeacon.getInt(_cBeacon.getColumnIndex(FIELD_MINOR)));
		retval.setID(_cBeacon.getInt(_cBeacon.getColumnIndex(FIELD_ID)));
		retval.setShowName(_cBeacon.getString(_cBeacon.getColumnIndex(FIELD_NAME)));
		retval.setTobitMajor(_cBeacon.getInt(_cBeacon.getColumnIndex(FIELD_TOBITMAJOR)));
		retval.setTobitMinor(_cBeacon.getInt(_cBeacon.getColumnIndex(FIELD_TOBITMINOR)));
		retval.setSubNumber(_cBeacon.getInt(_cBeacon.getColumnIndex(FIELD_SUBNUMBER)));
		retval.setPushMessage(_cBeacon.getString(_cBeacon.getColumnIndex(FIELD_PUSHMESSAGE)));
		retval.setAction(_cBeacon.getInt(_cBeacon.getColumnIndex(FIELD_ACTION)));
		retval.setActionParameter(_cBeacon.getString(_cBeacon.getColumnIndex(FIELD_ACTIONPARAMETER)));
		return retval;
	}
}
