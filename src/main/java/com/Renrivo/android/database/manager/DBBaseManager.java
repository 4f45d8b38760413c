/*
 * Shared base for table managers: it holds one SQLDatabaseNew helper and the database that helper
 * opened, and turns table, column, clause, order and limit fragments into raw SELECT statements.
 * Subclasses supply table creation and upgrade and call open() to set the database field. They
 * then read through getDataset or getCount and write through del or updateColumn.
 */
package com.Renrivo.android.database.manager;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.database.SQLDatabaseNew;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;

public abstract class DBBaseManager {
	protected SQLDatabaseNew		dbHelper;
	/**
	 * Null until open() succeeds; getDataset and del check it but never set it when it is null.
	 */
	protected SQLiteDatabase 	database;
	
	
	protected DBBaseManager() {
		dbHelper = new SQLDatabaseNew(SlitteApp.getAppContext());
	}
	
	
	public abstract void onCreateTable(SQLiteDatabase _database);
	
	
	public abstract void onUpgrade(SQLiteDatabase _database, int _oldVersion);
	
	
	/**
	 * If getWritableDatabase throws, the error is printed and database keeps its earlier value,
	 * which may be null.
	 */
	protected void open() {
		try {
			database = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	protected void close() {
		dbHelper.close();
	}
	
	
	/**
	 * Builds SELECT plus the given clause text, an ORDER BY and a LIMIT; for example ("albums",
	 * "*", "WHERE _id=5", "name", true, 0, 1) gives SELECT * FROM albums WHERE _id=5 ORDER BY name
	 * ASC LIMIT 1 offset 0. A limit of 0 or less leaves out both LIMIT and offset. Returns null if
	 * database was never opened or cannot be reopened.
	 */
	protected synchronized Cursor getDataset(String _strTabelle,
			String _strAuswahl, String _strWhere, String _strOrderBy,
			boolean _bAsc, int _offset, int _iLimit) {

		String strWhere 	= "";
		String strOrderBy	= "";
		String strLimit		= "";
		
		Cursor retval = null;
		
		if(database != null) {
			if(!database.isOpen()) {
				open();
			}
			
			if(database.isOpen()) {
				if(_strWhere != null) {
					strWhere = " " + _strWhere;
				}
				
				if(_strOrderBy != null) {
					strOrderBy = " ORDER BY " + _strOrderBy + (_bAsc ? " ASC" : " DESC");
				}
				
				if(_iLimit > 0) {
					strLimit = " LIMIT " + _iLimit + " offset " + _offset;
				}
				
				retval = database.rawQuery("SELECT " + _strAuswahl + " FROM "
						+ _strTabelle + strWhere + strOrderBy + strLimit, null);
			}
			else {
				Logger.e("Die Datenbank konnte nicht geoeffnet werden!");
			}
		}
		else {
			Logger.e("Die Datenbank ist nicht initialisiert!");
		}
		
		return retval;
	}
	
	
	protected synchronized Cursor getDataset(String _strTabelle,
			String _strAuswahl, String _strWhere, String _strOrderBy,
			boolean _bAsc, int _iLimit) {
		
		return getDataset(_strTabelle, _strAuswahl, _strWhere, _strOrderBy, _bAsc, 0, _iLimit);
	}
	
	
	/**
	 * Returns the number of rows the query yields, or -1 when no cursor could be made.
	 */
	protected synchronized int getCount(String _strTable, String _strSelect,
			String _strWhereString) {

		int iNrOfDatasets = -1;
		
		Cursor cursor = getDataset(_strTable, _strSelect, _strWhereString,
				null, false, 0);

		if (cursor != null) {
			iNrOfDatasets = cursor.getCount();

			cursor.close();
		}

		return iNrOfDatasets;
	}
	
	
	protected synchronized int getCount(String _strTable, String _strSelect,
			String _strWhereString, int _limit) {

		int iNrOfDatasets = -1;
		
		Cursor cursor = getDataset(_strTable, _strSelect, _strWhereString,
				null, false, _limit);

		if (cursor != null) {
			iNrOfDatasets = cursor.getCount();

			cursor.close();
		}

		return iNrOfDatasets;
	}
	
	
	/**
	 * Returns true whenever delete runs without an exception, even if no row matched. Returns
	 * false if the database is not open or the delete throws.
	 */
	protected synchronized boolean del(String _strTabelle, String _whereString) {
		Logger.enter("del from " + _strTabelle + " where " + _whereString);

		try {
			if (database != null && database.isOpen()) {
				if (database.delete(_strTabelle, _whereString, null) != -1) {
					return true;
				}
			}
		} catch (Exception e) {
			Logger.e("Fehler beim Loeschen eines Datensatzes! " + e);
		}
		
		return false;
	}
	
	
	/**
	 * The caller's text follows SET directly, so any WHERE clause must be inside it; without one,
	 * every row of the table is updated.
	 */
	protected boolean updateColumn(String _strTabelle, String strColumnsAndValues) {
		Logger.enter();
		
		open();
		
		if(database != null && database.isOpen()) {
			try {
				database.execSQL("UPDATE " + _strTabelle + " SET " + strColumnsAndValues);
				
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
}
