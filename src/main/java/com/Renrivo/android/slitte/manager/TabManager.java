/*
 * Turns the tab configuration held in the taborder string resource into Tab objects, and builds
 * the Fragment that displays a single Tab. getTabsFromAppValues parses the resource into a map
 * keyed by tab name. createViewFragment picks a fragment class for a Tab first by its name, then
 * by tapp type ID 6, and otherwise uses URLFragement. Every fragment receives the Tab itself
 * through the Bundle made by buildBundle.
 */
package com.Renrivo.android.slitte.manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.KioskModeFragment;
import com.Renrivo.android.slitte.fragments.New.InterComFragment;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.New.ScheduleTapp;
import com.Renrivo.android.slitte.fragments.NewAccountFragment;
import com.Renrivo.android.slitte.fragments.OrderArticleOverviewFragment;
import com.Renrivo.android.slitte.fragments.Pro.ProActiveCardFragment;
import com.Renrivo.android.slitte.fragments.Pro.ProOpenBookingFragment;
import com.Renrivo.android.slitte.fragments.TickerFragment;
import com.Renrivo.android.slitte.fragments.URLFragement;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum TabManager {

	INSTANCE;

	/**
	 * Returns null when the resource has no non-null "Tab" entry or is not valid JSON, while an
	 * empty array gives an empty map. A later tab with the same name replaces an earlier one, and
	 * the HashMap does not keep the array order.
	 */
	public static HashMap<String, Tab> getTabsFromAppValues(boolean _bOnlyIsDisplayed) {
		Logger.enter();
		HashMap<String, Tab> hmTabs = null;
		JSONObject jsonTabs;
		Tab tab;
		// The resource stores quotes escaped as &quot;, and they must be turned back into real
		// quotes before JSONObject can parse the text.
		String strTabs = SlitteApp.getAppContext().getString(R.string.taborder).replace("&quot;", "\"");
		Logger.i(strTabs);

		try {
			jsonTabs = new JSONObject(strTabs);
			if (!jsonTabs.isNull("Tab")) {
				hmTabs = new HashMap<String, Tab>();
				JSONArray jsonArrayTabs = jsonTabs.getJSONArray("Tab");
				// If one element fails to parse, the JSONException ends the loop, but the tabs
				// added before it stay in the map and are still returned.
				for (int i = 0; i < jsonArrayTabs.length(); i++) {
					tab = new Tab(jsonArrayTabs.getJSONObject(i));
					// Nur Tabs des Tab-Array hinzufügen, welche auch
					// angezeigt werden sollen
					if (tab.isDisplayed() || !_bOnlyIsDisplayed) {
						hmTabs.put(tab.getName(), tab);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hmTabs;
	}

	/**
	 * Erzeugt anhand eines übergebenen Tabs ein Fragment. Mögliche Rückgabe-Objekte sind u.a.: Scheduler, Account, Ticker, Pro-Tabs sowie ein normaler URLFragment
	 * @param _tab Ein Tab, zu welchem ein entsprechendes Fragment erzeugt werden soll
	 * @return Erzeugtes Fragment
	 */
	public static Fragment createViewFragment(Tab _tab) {
		Logger.enter();
		Fragment returnFragment;
		// Info always gets its URL rebuilt, which overwrites the URL on the caller's own Tab, so
		// the Bundle carries the new URL. No name branch below matches Info, so it ends at the
		// type ID check or at the URLFragement fallback.
		if (_tab.getName().equalsIgnoreCase("Info")) {
			// Example: with kiosk mode on this gives "&KioskMode=1", and with it off
			// "&KioskMode=0".
			String strKioskMode = "&KioskMode=" + ((SlitteApp.isKioskMode()) ? "1" : "0");
			String strUrl = "http://infotab.example/slitte/InfoTab.aspx?SiteID=" + SlitteApp.getAppContext().getString(R.string.site_id1)
					+ "-" + SlitteApp.getAppContext().getString(R.string.site_id2) + "&AppName=slitte&SysName=Android&Version=" + StaticMethods.getVersionCode(SlitteApp.getAppContext()) + strKioskMode + "##norefresh##";
            _tab.setUrl(strUrl);
		}
		// Name checks ignore case and run before the type ID check, so a tab named Ticker gets
		// TickerFragment even if its type ID is 6. Example: a tab named "ETICKETS" reaches the
		// Scheduler branch and gets ScheduleTapp.
		if (_tab.getName().equalsIgnoreCase("ActiveCards")) {
			returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), ProActiveCardFragment.class.getName(), buildBundle(_tab));
		} else if (_tab.getName().equalsIgnoreCase("Albums")) {
			returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), PhotosTapp.class.getName(), buildBundle(_tab));
		} else if (_tab.getName().equalsIgnoreCase("Articles")) {
			returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), OrderArticleOverviewFragment.class.getName(), buildBundle(_tab));
  		} else if (_tab.getName().equalsIgnoreCase("KioskMode")) {
			returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), KioskModeFragment.class.getName(), buildBundle(_tab));
		} else if (_tab.getName().equalsIgnoreCase("OpenBookings")) {
			returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), ProOpenBookingFragment.class.getName(), buildBundle(_tab));
		} else if (_tab.getName().equalsIgnoreCase("Scheduler") || _tab.getName().equalsIgnoreCase("etickets")) {
			returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), ScheduleTapp.class.getName(), buildBundle(_tab));
		} else if (_tab.getName().equalsIgnoreCase("Ticker")) {
			returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), TickerFragment.class.getName(), buildBundle(_tab));
		} else if (_tab.getName().equalsIgnoreCase("Account")) {
			returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), NewAccountFragment.class.getName(), buildBundle(_tab));
        } else if (_tab.getName().equalsIgnoreCase("Intercom")) {
            returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), InterComFragment.class.getName(), buildBundle(_tab));
		} else if (_tab.getTappTypeID() == 6) { // RSS-Tapp
			returnFragment =  Fragment.instantiate(SlitteApp.getAppContext(), RSSTapp.class.getName(), buildBundle(_tab));
		} else {
			returnFragment = Fragment.instantiate(SlitteApp.getAppContext(), URLFragement.class.getName(), buildBundle(_tab));
		}
		return returnFragment;
	}

	/**
	 * Each call makes a new Bundle, and the receiving fragments must read the Tab back under the
	 * key "TAB_ARGS_PARCEL".
	 */
	private static Bundle buildBundle(Tab _tab) {
		Bundle bundleFragmentArgs = new Bundle();
		bundleFragmentArgs.putParcelable("TAB_ARGS_PARCEL", _tab); // Tab anhängen, welcher Fragment-spezifische Argumente enthält
		return bundleFragmentArgs;
	}
}
