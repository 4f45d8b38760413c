/*
 * Keeps a per-day history of sighted beacons in a local SQLite table, with one row per beacon id
 * and day and the day boundary shifted by six hours. addBeacon looks up the stored row through
 * getBeacon. It rewrites that row when its time falls on the current day and inserts a new row
 * otherwise, trimming a row once the table holds more than 365. getBeacons and fillBeaconCursor
 * turn rows back into BeaconModel objects. All access goes through the database, getDataset,
 * getCount and del that come from DBBaseManager.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.BeaconModel;
import com.Renrivo.android.slitte.manager.TimeManager;

import java.util.ArrayList;
import java.util.Calendar;

public class DBBeaconHistoryManager extends DBBaseManager
{
    private static DBBeaconHistoryManager INSTANCE = null;
    private static final String TABLE = "beaconhistory2";

    private static final String FIELD_ID = "dbid";
    private static final String FIELD_UUID = "uuid";
    private static final String FIELD_MAJOR = "major";
    private static final String FIELD_MINOR = "minor";
    private static final String FIELD_MAJORV2 = "majorv2";
    private static final String FIELD_MINORV2 = "minorv2";
    private static final String FIELD_SUBNUMBER = "subnumber";
    private static final String FIELD_TIMESTAMP = "timestamp";
    /**
     * No column is a key, so the update and delete clauses below pick a row by its pair of dbid
     * and timestamp.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + FIELD_ID + " integer, "
            + FIELD_UUID + " text, "
            + FIELD_MAJOR + " integer, "
            + FIELD_MINOR + " integer, "
            + FIELD_MAJORV2 + " integer, "
            + FIELD_MINORV2 + " integer, "
            + FIELD_SUBNUMBER + " integer, "
            + FIELD_TIMESTAMP + " long)";


    /**
     * Creates the instance on the first call and returns that same one until clearInstance drops
     * it.
     */
    public static DBBeaconHistoryManager getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new DBBeaconHistoryManager();
        }
        return INSTANCE;
    }

    /**
     * Clears only the static reference, so the next getInstance call builds a fresh manager.
     */
    public void clearInstance()
    {
        INSTANCE = null;
    }

    @Override
    public void onCreateTable(SQLiteDatabase _database)
    {
        Logger.enter();
        _database.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase _database, int _oldVersion)
    {

    }

    /**
     * getCount and getBeacon run before any write, so count is the total across all beacons before
     * this sighting is stored. Nothing is written if the database is not open or the beacon is
     * null.
     */
    public synchronized void addBeacon(BeaconModel _beacon)
    {
        Logger.enter();
        open();
        if (database != null
                && database.isOpen()
                && _beacon != null)
        {
            int count = getCount();
            BeaconModel beaconInDatabase = getBeacon(_beacon.getID());
            //let's get a timestamp for db time
            long currentTimeStamp = TimeManager.getInstance().getUTCTime();

            ContentValues cvBeacon = new ContentValues();
            cvBeacon.put(FIELD_ID, _beacon.getID());
            cvBeacon.put(FIELD_TIMESTAMP, currentTimeStamp);
            cvBeacon.put(FIELD_MAJOR, _beacon.getTobitMajor());  //updateMajor
            cvBeacon.put(FIELD_MINOR, _beacon.getTobitMinor());  //updateMinor
            cvBeacon.put(FIELD_MAJORV2, _beacon.getMajor());  //major for iBeacon
            cvBeacon.put(FIELD_MINORV2, _beacon.getMinor());  //minor for iBeacon
            cvBeacon.put(FIELD_UUID, _beacon.getUUID());
            cvBeacon.put(FIELD_SUBNUMBER, _beacon.getSubNumber());
            boolean updated = false;
            if (beaconInDatabase != null)
            {
                //check if there is an entry for today
                Calendar calCurrent = Calendar.getInstance();

                Calendar calBeacon = Calendar.getInstance();
                calBeacon.clear();
                // getLastFound is multiplied by 1000, so the stored timestamp is read here as
                // seconds since the epoch.
                calBeacon.setTimeInMillis(beaconInDatabase.getLastFound() * 1000L);

                //subtract 6 Hours to get time big enough to reach next day
                //4:59am will be 10:59pm of the day before
                calBeacon.add(Calendar.HOUR_OF_DAY, -6);

                // Only the stored time is shifted, not the current time. A row stored at 03:00 on
                // day 100 counts as day 99, so a sighting at 10:00 on day 100 inserts a new row
                // instead of updating.
                if (calCurrent.get(Calendar.DAY_OF_YEAR) == calBeacon.get(Calendar.DAY_OF_YEAR))
                {
                    //update
                    if (database.updateWithOnConflict(TABLE, cvBeacon, FIELD_ID + "=" + _beacon.getID() +
                                    " and " + FIELD_TIMESTAMP + "=" + beaconInDatabase.getLastFound(),
                            null, SQLiteDatabase.CONFLICT_REPLACE) < 0)
                    {
                        Logger.e("BEACON " + _beacon.getShowName() + " not updated");
                    } else
                    {
                        Logger.e("BEACON " + _beacon.getShowName() + " updated");
                    }
                    // Set after any update attempt, so this path never also inserts.
                    updated = true;
                }
            }
            if (!updated)
            {
                if (database.insertWithOnConflict(TABLE, null, cvBeacon,SQLiteDatabase.CONFLICT_REPLACE) < 0)
                {
                    Logger.e("BEACON " + _beacon.getShowName() + " not inserted");
                }
                else
                {
                    Logger.e("BEACON " + _beacon.getShowName() + " inserted");
                    // Trims one row per successful insert once count exceeds 365. With 366 rows,
                    // an insert makes 367 and deleteOldBeacon brings the table back to 366, as
                    // long as each delete succeeds.
                    if (count > 365)
                    {
                        deleteOldBeacon();
                    }
                }
            }
        }
    }

    /**
     * Reads at most one row for the dbid, sorted by dbid and timestamp. It returns null when there
     * is no row or the query throws, and the cursor is closed in every case.
     */
    private BeaconModel getBeacon(int _dbid)
    {
        BeaconModel retval = null;

        Cursor cBeacon = null;
        try
        {
            cBeacon = getDataset(TABLE, "*", "WHERE " + FIELD_ID + "=" + _dbid, FIELD_ID + "," + FIELD_TIMESTAMP, false, 1);
            if (cBeacon != null)
            {
                if (cBeacon.moveToFirst())
                {
                    retval = fillBeaconCursor(cBeacon);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cBeacon != null)
            {
                cBeacon.close();
            }
        }
        return retval;
    }

    //get complete count
    private int getCount()
    {
        return getCount(TABLE, "*", null);
    }

    //get and delete oldest Beacon
    private void deleteOldBeacon()
    {
        Cursor cBeacon = null;
        try
        {
            // Takes the first row sorted by timestamp and deletes the rows matching both its dbid
            // and its timestamp.
            cBeacon = getDataset(TABLE, "*", null, FIELD_TIMESTAMP, true, 1);
            if (cBeacon != null)
            {
                if (cBeacon.moveToFirst())
                {
                    del(TABLE, FIELD_ID + "=" + cBeacon.getInt(cBeacon.getColumnIndex(FIELD_ID)) +
                            " and " + FIELD_TIMESTAMP + "=" + cBeacon.getLong(cBeacon.getColumnIndex(FIELD_TIMESTAMP)));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cBeacon != null)
            {
                cBeacon.close();
            }
        }
    }

    //get BeaconHistory for beaconId
    public ArrayList<BeaconModel> getBeacons(int _dbid)
    {
        ArrayList<BeaconModel> retval = null;

        open();
        if (database != null
                && database.isOpen())
        {
            Cursor cBeacons = null;
            try
            {
                // A negative id means no filter, so the history of every beacon comes back, sorted
                // by dbid then timestamp.
                if (_dbid > -1)
                {
                    cBeacons = getDataset(TABLE, "*", "WHERE " +FIELD_ID+"="+_dbid, FIELD_ID + "," + FIELD_TIMESTAMP, true, 0);
                }
                else
                {
                    cBeacons = getDataset(TABLE, "*", null, FIELD_ID + "," + FIELD_TIMESTAMP, true, 0);
                }
                // The result is null when the database is not open or no cursor comes back, and an
                // empty list when there are no rows. If reading throws, the rows read so far are
                // kept.
                if (cBeacons != null)
                {
                    retval = new ArrayList<BeaconModel>();
                    if (cBeacons.moveToFirst())
                    {
                        do
                        {
                            BeaconModel beacon = fillBeaconCursor(cBeacons);
                            if (beacon != null)
                            {
                                retval.add(beacon);
                            }
                        }
                        while (cBeacons.moveToNext());
                    }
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
        }
        return retval;
    }

    /**
     * The constructor gets the uuid and the majorv2 and minorv2 columns. The dbid, timestamp and
     * major and minor columns are set afterwards, and subnumber is not read back.
     */
    private BeaconModel fillBeaconCursor(Cursor _cBeacon)
    {
        BeaconModel retval = null;
        if (_cBeacon != null)
        {
            //create BeaconModel with major and minor to show on UI
            retval = new BeaconModel(null,
                    _cBeacon.getString(_cBeacon.getColumnIndex(FIELD_UUID)),
                    _cBeacon.getInt(_cBeacon.getColumnIndex(FIELD_MAJORV2)),
                    _cBeacon.getInt(_cBeacon.getColumnIndex(FIELD_MINORV2)));
            retval.setID(_cBeacon.getInt(_cBeacon.getColumnIndex(FIELD_ID)));
            retval.setLastFound(_cBeacon.getLong(_cBeacon.getColumnIndex(FIELD_TIMESTAMP)));
            retval.setTobitMajor(_cBeacon.getInt(_cBeacon.getColumnIndex(FIELD_MAJOR)));
            retval.setTobitMinor(_cBeacon.getInt(_cBeacon.getColumnIndex(FIELD_MINOR)));
        }
        return retval;
    }
}
