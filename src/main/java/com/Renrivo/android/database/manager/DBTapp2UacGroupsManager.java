package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;

import java.util.ArrayList;

/**
 * Zuordnung Tapp -> UAC-Gruppen, die den Tapp sehen duerfen (uacgroupid 0 = oeffentlich)
 */
public class DBTapp2UacGroupsManager extends DBBaseManager
{
	public static final String TABLE = "tapp2uacgroups";

	private static final String FIELD_TAPPID = "tappid";
	private static final String FIELD_UACGROUPID = "uacgroupid";

	/** UAC-Gruppe fuer oeffentliche Tapps */
	public static final int PUBLIC_GROUP = 0;

	/**
	 * There is no primary key. The unique index on (tappid, uacgroupid) forbids duplicate pairs.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
			+ FIELD_TAPPID + " integer, "
			+ FIELD_UACGROUPID + " integer)";

	private static DBTapp2UacGroupsManager INSTANCE = null;

	public static DBTapp2UacGroupsManager getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new DBTapp2UacGroupsManager();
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
		_database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + TABLE + "_INDEX ON " + TABLE + "(" + FIELD_TAPPID + "," + FIELD_UACGROUPID + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion)
	{
		// Both statements use IF NOT EXISTS, so repeating them on every upgrade changes nothing.
		Logger.enter();
		// die Tabelle gibt es erst seit den Tapp-IDs: anlegen, falls sie fehlt
		onCreateTable(_database);
	}

	/**
	 * Ordnet einem Tapp eine UAC-Gruppe zu (ein schon vorhandenes Paar bleibt unveraendert)
	 * @param _iTappId		TappID
	 * @param _iUacGroupId	UAC-Gruppe, 0 = oeffentlich
	 * @return	wahr, wenn das Paar danach gespeichert ist
	 */
	public synchronized boolean insert(int _iTappId, int _iUacGroupId)
	{
		Logger.enter();
		open();

		ContentValues cv = new ContentValues();
		cv.put(FIELD_TAPPID, _iTappId);
		cv.put(FIELD_UACGROUPID, _iUacGroupId);

		if (database == null || !database.isOpen())
		{
			Logger.e("Fehler beim Hinzufuegen der UAC-Gruppe " + _iUacGroupId + " zum Tapp " + _iTappId + "!");
			return false;
		}

		// -1 heisst hier: Paar existiert schon (IGNORE)
		database.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
		return true;
	}

	/**
	 * Loescht alle Zuordnungen
	 */
	public synchronized void deleteAll()
	{
		Logger.enter();
		open();
		// A null where clause deletes every row.
		del(TABLE, null);
	}

	/**
	 * @param _iTappId	TappID
	 * @return	die UAC-Gruppen, die den Tapp sehen duerfen (leer, wenn keine Zuordnung existiert)
	 */
	public synchronized ArrayList<Integer> getUACIDs(int _iTappId)
	{
		Logger.enter();

		// Ordered by group ID. A tapp without any row gives an empty list.
		return readIntegers(FIELD_UACGROUPID, "WHERE " + FIELD_TAPPID + "=" + _iTappId, FIELD_UACGROUPID);
	}

	/**
	 * Ermittelt die Tapps, die ein Benutzer mit den angegebenen UAC-Gruppen NICHT sehen darf:
	 * Tapps mit Zuordnungen, aber ohne oeffentliche Zuordnung und ohne eine der Gruppen.
	 * Tapps ganz ohne Zuordnung gelten als sichtbar.
	 * @param _alUserGroups	UAC-Gruppen des Benutzers (leer = nur oeffentliche Tapps)
	 * @return	TappIDs der auszublendenden Tapps
	 */
	public synchronized ArrayList<Integer> getTappIDs(ArrayList<Integer> _alUserGroups)
	{
		Logger.enter();

		// The public group is always in the list, so public tapps are never hidden. Null or empty
		// user groups give just 0.
		StringBuilder sbGroups = new StringBuilder(String.valueOf(PUBLIC_GROUP));
		if (_alUserGroups != null)
		{
			for (Integer iGroup : _alUserGroups)
			{
				sbGroups.append(",").append(iGroup.intValue());
			}
		}

		// Example: rows (5,0), (6,3), (7,4) and user groups [3] give the list 0,3. Tapps 5 and 6
		// match the subquery, so only 7 is returned. Tapps without any row never appear, because
		// the outer query reads only this table.
		return readIntegers("DISTINCT " + FIELD_TAPPID, "WHERE " + FIELD_TAPPID + " NOT IN (SELECT " + FIELD_TAPPID + " FROM " + TABLE
				+ " WHERE " + FIELD_UACGROUPID + " IN (" + sbGroups + "))", FIELD_TAPPID);
	}

	/**
	 * @return die Zahlen der ersten Spalte von _strSelect, sortiert nach _strOrderBy
	 */
	private ArrayList<Integer> readIntegers(String _strSelect, String _strWhere, String _strOrderBy)
	{
		ArrayList<Integer> alValues = new ArrayList<Integer>();

		open();
		Cursor cursor = null;
		try
		{
			cursor = getDataset(TABLE, _strSelect, _strWhere, _strOrderBy, true, 0);
			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					// Reads column 0, so the first selected column must hold integers.
					alValues.add(cursor.getInt(0));
				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return alValues;
	}
}
