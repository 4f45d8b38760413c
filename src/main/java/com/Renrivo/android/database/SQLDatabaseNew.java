/*
 * SQLite helper for the app database that only creates and migrates tables, delegating each
 * table's schema to a singleton manager. Android calls onCreate for a new database and onUpgrade
 * when the stored version is below DATABASE_VERSION.
 */
package com.Renrivo.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBArticleManager;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.database.manager.DBEventsManager;
import com.Renrivo.android.database.manager.DBImageManager;
import com.Renrivo.android.database.manager.DBInterComManager;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.database.manager.DBTapp2UacGroupsManager;
import com.Renrivo.android.helpers.Logger;

public class SQLDatabaseNew extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "Slitte.db";
	/**
	 * Raising this number makes Android run onUpgrade the next time an existing database is
	 * opened.
	 */
	public static final int DATABASE_VERSION = 43;

	public SQLDatabaseNew(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.enter();

		// A fresh install gets all ten manager tables at once, including the beacon tables that
		// onUpgrade adds separately.
		DBTabsManager.getInstance().onCreateTable(db);
		DBAlbumsManager.getInstance().onCreateTable(db);
		DBEventsManager.getInstance().onCreateTable(db);
		DBArticleManager.getInstance().onCreateTable(db);
		DBInterComManager.getInstance().onCreateTable(db);
		DBNewsManager.getInstance().onCreateTable(db);
		DBImageManager.getInstance().onCreateTable(db);
		DBBeaconHistoryManager.getInstance().onCreateTable(db);
		DBBeaconManager.getInstance().onCreateTable(db);
		DBTapp2UacGroupsManager.getInstance().onCreateTable(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Logger.enter();
		// Tabs
		DBTabsManager.getInstance().onUpgrade(db, oldVersion);
		// Each manager receives the old version and decides which migration steps to run; the
		// albums, events, article, intercom and image managers are not called on upgrade.
		DBTapp2UacGroupsManager.getInstance().onUpgrade(db, oldVersion);
		// News
		DBNewsManager.getInstance().onUpgrade(db, oldVersion);

		//beacon
		if(oldVersion < 41) {
			// Only databases below version 41 get the beacon tables here. An upgrade from 40
			// creates them; an upgrade from 41 or 42 skips this step.
			DBBeaconHistoryManager.getInstance().onCreateTable(db);
			DBBeaconManager.getInstance().onCreateTable(db);
		}
	}

}
