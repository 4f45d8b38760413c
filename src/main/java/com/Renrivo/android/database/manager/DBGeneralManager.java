/*
 * Owns no table; it offers two ways to reset stored data. deleteTable drops one named table and
 * then runs every table manager's onCreateTable, so the dropped table comes back empty.
 * deleteDatabase removes the whole database file through the application context.
 */
package com.Renrivo.android.database.manager;

import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

public class DBGeneralManager extends DBBaseManager {

	private static DBGeneralManager INSTANCE = null;

	@Override
	public void onCreateTable(SQLiteDatabase _database) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
	}

	/**
	 * returns the current Instance if it is null, a new one is created
	 * 
	 * @return DBGeneralManager returns the current Instance
	 */
	public static DBGeneralManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DBGeneralManager();
		}

		return INSTANCE;
	}

	public void clearInstance() {
		INSTANCE = null;
	}

	/**
	 * 
	 * Loescht die angegebene Tabelle und legt fehlende Tabellen neu an
	 */
	public void deleteTable(String _strName) {
		try {

			// Dropping the news table also sets the first-ticker-load preference to true.
			if (_strName.equals("news"))
				Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_TICKER_LOAD", true);

			super.open();
			database.execSQL("DROP TABLE IF EXISTS " + _strName);
			// Every manager's onCreateTable runs, not only the one owning _strName. For the events
			// table this leaves existing data alone, because its statements use IF NOT EXISTS.
			DBNewsManager.getInstance().onCreateTable(database);
			DBAlbumsManager.getInstance().onCreateTable(database);
			DBArticleManager.getInstance().onCreateTable(database);
			DBEventsManager.getInstance().onCreateTable(database);
			DBImageManager.getInstance().onCreateTable(database);
			DBInterComManager.getInstance().onCreateTable(database);
			DBTabsManager.getInstance().onCreateTable(database);
			
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("Cannot drop Table");
		}
	}

	/**
	 * deletes the Database
	 */
	public void deleteDatabase() {
		Logger.enter();
		try {
			// The preference is removed before the file is deleted. deleteDatabase returns false
			// when nothing was deleted, and that result is only logged.
			Preferences.removePreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_TICKER_LOAD");
			boolean result = SlitteApp.getAppContext().deleteDatabase("Slitte.db");
			Logger.e("Database deleted Result: " + result); //$NON-NLS-1$

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
