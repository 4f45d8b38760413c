/*
 * Stores navigation tabs in a SQLite table with one row per unique name, and converts between Tab
 * objects and rows. getTabs builds its WHERE clause from the display flag, an optional type-6
 * filter, and the tapp ids that DBTapp2UacGroupsManager returns for the given groups. It turns
 * each row into a Tab through fillTabWithCursor and returns the tabs keyed by name. When no row
 * matches and the request is not RSS-only, the table is seeded from a JSON string resource through
 * addTab. addTab upserts a row and then writes the tab's group links to DBTapp2UacGroupsManager,
 * and each public query calls open() first.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBTabsManager extends DBBaseManager {

	public static final String TAB_TABLE = "tabs";
	/**
	 * rssshowrssdate defaults to 1 for new tables, so a row written without that column reads back
	 * as showing the date.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TAB_TABLE
			+ " (name text, display integer, timestamp long, sortid integer, "
			+ "text text, url text, browser text, tapptypeid integer, hinttext text, icon text, rssdisplaytype integer, "
			+ "rssshowrssdate integer default 1, introtext text, tappimage text,  headline text, tappid integer)";

	/**
	 * Shared instance, built on the first getInstance call; clearInstance sets it back to null so
	 * the next call creates a fresh one.
	 */
	private static DBTabsManager INSTANCE = null;

	@Override
    public void onCreateTable(SQLiteDatabase _database) {
        Logger.enter();
        _database.execSQL(CREATE_TABLE);
        // The unique index on name is what makes addTab's CONFLICT_REPLACE overwrite a same-named
        // tab instead of adding a second row.
        _database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + TAB_TABLE + "_INDEX ON " + TAB_TABLE + "(name)");
	}

	@Override
    public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
        Logger.enter();

        // Runs on every upgrade, whatever the old version, and sets the stored tapp timestamp to
        // 0.
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_TAPP_TIMESTAMP", 0L);

        // The version checks add up: a database at version 37 runs all three blocks, while one at
        // version 41 only gets the tappid column.
        if(_oldVersion < 38)
        {
            _database.execSQL("ALTER TABLE " + TAB_TABLE + " ADD rssshowrssdate text");
            _database.execSQL("ALTER TABLE " + TAB_TABLE + " ADD introtext text");
            _database.execSQL("ALTER TABLE " + TAB_TABLE + " ADD tappimage text");
        }
        if(_oldVersion < 40)
        {
            _database.execSQL("ALTER TABLE " + TAB_TABLE + " ADD headline text");
        }
        if(_oldVersion < 42)
        {
            _database.execSQL("ALTER TABLE " + TAB_TABLE + " ADD tappid integer");
        }
	}

    public static DBTabsManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DBTabsManager();
		}
		return INSTANCE;
	}

    public void clearInstance() {
        INSTANCE = null;
    }

	@Override
    public void close() {
		super.close();
	}

    /**
     * Looks up at most one row by exact name; returns null when there is no match, the cursor is
     * null, or any exception is thrown.
     */
    public Tab getTab(String _strTabName) {
        Logger.enter();
        Cursor cursor = null;
        open();
        try {
            // double quotes inside the name are escaped for the quoted SQL literal
            cursor = getDataset(TAB_TABLE, "*", "WHERE name=\"" + String.valueOf(_strTabName).replace("\"", "\"\"") + "\"", null, false, 1);
            if (cursor != null) {
                Tab tab = null;
                if (cursor.moveToFirst()) {
                    tab = this.fillTabWithCursor(cursor);
                }
                cursor.close();
                return tab;
            } else {
                Logger.e("Cursor == null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after a null cursor or a caught exception, because a successful lookup
        // returns from inside the try.
        Logger.e("Fehler beim Abrufen des Tabs \"" + _strTabName + "\"!");

        return null;
    }

	public HashMap<String, Tab> getTabs(final boolean _bOnlyRSSTabs) {
        return getTabs(_bOnlyRSSTabs, null, false, false);
    }

    public HashMap<String, Tab> getTabs(final boolean _bOnlyRSSTabs, boolean _ignoreUACGroups) {
		return getTabs(_bOnlyRSSTabs, null, _ignoreUACGroups, false);
	}

	/**
	 * Returns null on a null cursor or any exception, but an empty map when rows simply do not
	 * exist after seeding.
	 */
	public HashMap<String, Tab> getTabs(final boolean _bOnlyRSSTabs, ArrayList<Integer> _uacgroups, boolean _ignoreUACGroups, boolean _withUACIDs) {
		Logger.enter();
		HashMap<String, Tab> hmTabs = new HashMap<String, Tab>();
		open();
		Cursor cursor;
        cursor = null;
		try {
			String tappselection = "";
			if(!_ignoreUACGroups)
			{
				// A null group list becomes an empty one, so getTappIDs is still asked which tapps
				// to exclude.
				if(_uacgroups==null)
				{
					_uacgroups = new ArrayList<Integer>();
				}
				ArrayList<Integer> tappIds = DBTapp2UacGroupsManager.getInstance().getTappIDs(_uacgroups);
				if(tappIds!=null&&tappIds.size()>0)
				{
					// With excluded ids 3 and 7 the clause becomes " AND ( tappid!=3 AND
					// tappid!=7)", which leaves out rows whose tappid is in the list.
					tappselection +=" AND (";
					for(int i=0;i<tappIds.size();i++)
					{
						String andOr = "";
						if(i>0)
						{
							andOr = " AND ";
						}
						tappselection +=andOr+" tappid!="+String.valueOf(tappIds.get(i));
					}
					tappselection +=")";
				}
			}
			if (_bOnlyRSSTabs == true) {
				// Type 6 is the same value that fillTabWithCursor maps to the Ticker data type.
				cursor = getDataset(TAB_TABLE, "*", "WHERE display=1 AND tapptypeid=6"+tappselection, "sortid", true, 0);

			} else {
				cursor = getDataset(TAB_TABLE, "*", "WHERE display=1"+tappselection, "sortid", true, 0);
			}
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						Tab tab = fillTabWithCursor(cursor);
						if(_withUACIDs)
						{
							tab.setUACIDs(DBTapp2UacGroupsManager.getInstance().getUACIDs(tab.getTappID()));
						}
						// Keyed by name, so a later row with the same name replaces an earlier
						// one; HashMap does not keep the sortid order of the query.
						hmTabs.put(tab.getName(), tab);
					} while (cursor.moveToNext());
				} else {
					// Seeding: the taborder resource must hold a JSON object with a "Tab" array.
					// Every entry is stored through addTab, but only displayed entries go into the
					// result. A JSON error stops the loop, and entries stored before it stay in
					// the table.
					if (_bOnlyRSSTabs == false) {
						String strJSONTabs = SlitteApp.getAppContext().getString(R.string.taborder);
						JSONObject jsonTabs;
						try {
							jsonTabs = new JSONObject(strJSONTabs);
							JSONArray jsonArrayTabs = jsonTabs.getJSONArray("Tab");
							for (int iCount = 0; iCount < jsonArrayTabs.length(); iCount++) {
								Tab tab = new Tab(jsonArrayTabs.getJSONObject(iCount));
								if (tab.isDisplayed()) {
									hmTabs.put(tab.getName(), tab);
								}
								addTab(tab);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				cursor.close();
			} else {
				Logger.e("Cursor == null");
				Logger.e("Fehler beim Abrufen der Tabs!");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("Fehler beim Abrufen der Tabs!");
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hmTabs;
	}

    public HashMap<String, Tab> getTabs() {
        return getTabs(false, null, false, false);
    }

    public HashMap<String, Tab> getTabs(ArrayList<Integer> _uacGroups, boolean _withUACIDs) {
        return getTabs(false, _uacGroups, false, _withUACIDs);
    }

	public boolean addTab(Tab _tab)
	{
		return addTab(_tab,false);
	}

    /**
     * Upserts the tab by name and, only after the insert succeeds, records its group links; it
     * returns false when the database is null or closed or the insert fails.
     */
    public boolean addTab(Tab _tab, boolean CheckDisplayFlag) {
        Logger.enter();
        open();

        String strName = _tab.getName();
        ContentValues cvTab = new ContentValues();
        cvTab.put("name", strName);

        //special case for PayBitSystem
        if(SlitteApp.isTKWY() && _tab.getName()!=null && _tab.getUrl()!=null && _tab.getName().equalsIgnoreCase("Tapps4451"))
        {
            if(CheckDisplayFlag) {
                PayBitSystemConnector paybitConnector = new PayBitSystemConnector();
                String url = SlitteURLHelper.replaceURLParams(_tab.getUrl());
                cvTab.put("display", paybitConnector.checkVisibilityOfOpenOrders(url));
            }
            else
            {
                cvTab.put("display", _tab.isDisplayed());
            }
        }
        else {
            cvTab.put("display", _tab.isDisplayed());
        }

        // A timestamp of 0 or less is left out; because REPLACE writes a whole new row, the
        // replaced row then has no timestamp instead of keeping the old one.
        if (_tab.getTimestamp() > 0) {
            cvTab.put("timestamp", _tab.getTimestamp());
        }
        cvTab.put("sortid", _tab.getSortId());
        cvTab.put("text", _tab.getText());
        cvTab.put("url", _tab.getUrl());
        cvTab.put("browser", _tab.getBrowser());
        cvTab.put("icon", _tab.getIcon());
        cvTab.put("tapptypeid", _tab.getTappTypeID());
        cvTab.put("hinttext", _tab.getHintText());
        cvTab.put("rssdisplaytype", _tab.getRssDisplayType());
        // Stored as 1 or 0; fillTabWithCursor reads only the value 1 back as true.
        cvTab.put("rssshowrssdate", _tab.getShowRSSDate() == true ? 1 : 0);
        cvTab.put("introtext", _tab.getIntroText());
        cvTab.put("tappimage", _tab.getTappImage());

        cvTab.put("headline", _tab.getHeadline());
        cvTab.put("tappid", _tab.getTappID());

        if (database == null || database.isOpen() == false
                || database.insertWithOnConflict(TAB_TABLE, null, cvTab, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
            Logger.e("Fehler beim Hinzufuegen des Tabs!");
            return false;
        }
        else
        {
            // Each group id given on the tab is linked to its tapp id. A tab with no ids gets a
            // link to group 0, but only if its tapp has no links yet, so repeated adds do not
            // stack group-0 links.
            if(_tab.getUACIDs()!=null&&_tab.getUACIDs().size()>0)
            {
                for(Integer id : _tab.getUACIDs())
                {
                    DBTapp2UacGroupsManager.getInstance().insert(_tab.getTappID(),id);
                }
            }
            else
            {
                if(DBTapp2UacGroupsManager.getInstance().getUACIDs(_tab.getTappID()).size()==0)
                {
                    DBTapp2UacGroupsManager.getInstance().insert(_tab.getTappID(), 0);
                }

            }
        }
        return true;
    }

	public void delete(String _name) {
		// single quotes inside the name are escaped for the quoted SQL literal
		del(TAB_TABLE, " name='" + String.valueOf(_name).replace("'", "''") + "'");
	}

	public void deleteAll() {
        // Keeps the five named tabs and every type-6 tab. Rows whose name or tapptypeid is NULL
        // are also kept, because a comparison with NULL is not true in SQL. Afterwards every group
        // link is removed, including the links of the kept tabs.
        del(TAB_TABLE, " name!='Albums' AND name!='Rooms' AND name!='Scheduler' AND name!='Tables' AND name!='Ticker' AND tapptypeid!=6");
		DBTapp2UacGroupsManager.getInstance().deleteAll();
	}

	/**
	 * Each column is copied only if the cursor has it, so a narrower projection leaves the Tab's
	 * own defaults for the missing fields.
	 */
	public Tab fillTabWithCursor(Cursor _cursor) {
		Tab tab = new Tab();
		int iCursorColumnIndex = _cursor.getColumnIndex("name");
		if (iCursorColumnIndex != -1) {
			tab.setName(_cursor.getString(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("display");
		if (iCursorColumnIndex != -1) {
			// Any positive value counts as displayed, whereas rssshowrssdate below requires
			// exactly 1.
			tab.setDisplayed(_cursor.getInt(iCursorColumnIndex) > 0 ? true : false);
		}
		iCursorColumnIndex = _cursor.getColumnIndex("timestamp");
		if (iCursorColumnIndex != -1) {
			tab.setTimestamp(_cursor.getLong(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("sortid");
		if (iCursorColumnIndex != -1) {
			tab.setSortId(_cursor.getInt(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("text");
		if (iCursorColumnIndex != -1) {
			tab.setText(_cursor.getString(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("url");
		if (iCursorColumnIndex != -1) {
			tab.setUrl(_cursor.getString(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("icon");
		if (iCursorColumnIndex != -1) {
			tab.setIcon(_cursor.getString(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("browser");
		if (iCursorColumnIndex != -1) {
			tab.setBrowser(_cursor.getString(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("tapptypeid");
		if (iCursorColumnIndex != -1) {
			tab.setTappTypeID(_cursor.getInt(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("hinttext");
		if (iCursorColumnIndex != -1) {
			tab.setHintText(_cursor.getString(iCursorColumnIndex));
		}
		iCursorColumnIndex = _cursor.getColumnIndex("rssdisplaytype");
		if (iCursorColumnIndex != -1) {
			tab.setRssDisplayType(_cursor.getInt(iCursorColumnIndex));
		}
        iCursorColumnIndex = _cursor.getColumnIndex("rssshowrssdate");
        if (iCursorColumnIndex != -1) {
            tab.setShowRSSDate(_cursor.getInt(iCursorColumnIndex) == 1 ? true : false);
        }
        iCursorColumnIndex = _cursor.getColumnIndex("introtext");
        if (iCursorColumnIndex != -1) {
            tab.setIntroText(_cursor.getString(iCursorColumnIndex));
        }
        iCursorColumnIndex = _cursor.getColumnIndex("tappimage");
		if (iCursorColumnIndex != -1) {
			tab.setTappImage(_cursor.getString(iCursorColumnIndex));
		}

        iCursorColumnIndex = _cursor.getColumnIndex("headline");
        if (iCursorColumnIndex != -1) {
            tab.setHeadline(_cursor.getString(iCursorColumnIndex));
        }
        iCursorColumnIndex = _cursor.getColumnIndex("tappid");
        if (iCursorColumnIndex != -1) {
            tab.setTappID(_cursor.getInt(iCursorColumnIndex));
        }

        // Checks by name come before the type check: a type-6 tab named Albums becomes Album, not
        // Ticker. Tabs that match no rule keep the Tab's default data type.
        if (tab.getName().equalsIgnoreCase("Albums")) {
			tab.setDataType(Globals.eDataTypes.Album);
		} else if (tab.getName().equalsIgnoreCase("Scheduler") || tab.getName().equalsIgnoreCase("etickets")) {
			tab.setDataType(Globals.eDataTypes.Events);
		} else if (tab.getTappTypeID() == 6) {
			tab.setDataType(Globals.eDataTypes.Ticker);
		}
		return tab;
	}

}
