/*
 * Maps a tab's icon name to a drawable resource ID in two ways: a small icon for the tab list and
 * a background drawable. A single instance is built when the class is initialized, and its
 * constructor fills both maps with the same set of lowercase keys. The two lookup methods
 * lowercase the requested name and search their own map. An empty or unknown name falls back to
 * the "web" entry, so callers get a usable ID instead of null.
 */
package com.Renrivo.android.slitte.manager;

import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;

import java.util.HashMap;

/**
 * Manager, welche eine Zuweisung eines TabNames/IconNames auf eine entsprechende Ressource ID erzeugen kann.
 * Erzeugt werden, je nach Bedarf ResourceIDs fuer aktive Tabs oder Liste weiterer moeglicher Tabs
 */
public class TabResourceManager {

	/**
	 * Built once during class initialization, so both maps are already filled before getInstance
	 * can return it. The private constructor keeps it the only instance.
	 */
	private static final TabResourceManager m_tabResourceManager = new TabResourceManager();

	/**
	 * Keys are all lowercase because both lookup methods lowercase their input before searching.
	 */
	private HashMap<String, Integer> m_hmTabNameToTabListRescource = null;
	/**
	 * Holds exactly the same keys as the list map, so any name that one lookup knows, the other
	 * knows too.
	 */
	private HashMap<String, Integer> m_hmTabNameToBackgroundRescource = null;

	/**
	 * Fills both maps once. No shown method writes to them afterwards, so every later call only
	 * reads.
	 */
	private TabResourceManager() {
		Logger.enter();

		m_hmTabNameToTabListRescource = new HashMap<>();
		// Several keys share one drawable: "uhr", "veranstaltungen" and "events" all give
		// ic_action_events, and "fussball" and "ball" both give ic_action_ball. Adding another
		// name for an existing icon needs only a new key.
		m_hmTabNameToTabListRescource.put("uhr", R.drawable.ic_action_events);
		m_hmTabNameToTabListRescource.put("info", R.drawable.ic_action_info);
		m_hmTabNameToTabListRescource.put("bestellen", R.drawable.ic_action_bestellen);
		m_hmTabNameToTabListRescource.put("fotos", R.drawable.ic_action_fotos);
		m_hmTabNameToTabListRescource.put("zimmer", R.drawable.ic_action_zimmer);
		m_hmTabNameToTabListRescource.put("termine", R.drawable.ic_action_termin);
		m_hmTabNameToTabListRescource.put("tisch", R.drawable.ic_action_tisch);
		m_hmTabNameToTabListRescource.put("aktuell", R.drawable.ic_action_aktuell);
		m_hmTabNameToTabListRescource.put("blatt", R.drawable.ic_action_blatt);
		m_hmTabNameToTabListRescource.put("einstellungen", R.drawable.ic_action_einstellungen);
		m_hmTabNameToTabListRescource.put("flieger", R.drawable.ic_action_flieger);
		m_hmTabNameToTabListRescource.put("herz", R.drawable.ic_action_herz);
		// A key does not have to match its drawable name. "konto" gives ic_action_euro, and
		// activecards, offenebestellungen and reservierung further down also point to drawables
		// with other names.
		m_hmTabNameToTabListRescource.put("konto", R.drawable.ic_action_euro);
		m_hmTabNameToTabListRescource.put("kreis", R.drawable.ic_action_kreis);
		m_hmTabNameToTabListRescource.put("musik", R.drawable.ic_action_musik);
		m_hmTabNameToTabListRescource.put("person", R.drawable.ic_action_person);
		m_hmTabNameToTabListRescource.put("plus", R.drawable.ic_action_plus);
		m_hmTabNameToTabListRescource.put("radio", R.drawable.ic_action_radio);
		m_hmTabNameToTabListRescource.put("stern", R.drawable.ic_action_stern);
		m_hmTabNameToTabListRescource.put("tabelle", R.drawable.ic_action_tabelle);
		// Both lookups fall back to the "web" entry. If this key were removed or renamed, every
		// empty or unknown name would return null.
		m_hmTabNameToTabListRescource.put("web", R.drawable.ic_action_web);
		m_hmTabNameToTabListRescource.put("fussball", R.drawable.ic_action_ball);
		m_hmTabNameToTabListRescource.put("veranstaltungen", R.drawable.ic_action_events);
		m_hmTabNameToTabListRescource.put("tv", R.drawable.ic_action_tv);
		m_hmTabNameToTabListRescource.put("video", R.drawable.ic_action_video);
		m_hmTabNameToTabListRescource.put("angebot", R.drawable.ic_action_angebot);
		m_hmTabNameToTabListRescource.put("kicktipp", R.drawable.ic_action_kicktipp);
		m_hmTabNameToTabListRescource.put("glocke", R.drawable.ic_action_glocke);
		m_hmTabNameToTabListRescource.put("link", R.drawable.ic_action_link);
		m_hmTabNameToTabListRescource.put("lupe", R.drawable.ic_action_lupe);
		m_hmTabNameToTabListRescource.put("verkehr", R.drawable.ic_action_verkehr);
		m_hmTabNameToTabListRescource.put("webcam", R.drawable.ic_action_webcam);
		m_hmTabNameToTabListRescource.put("wetter", R.drawable.ic_action_wetter);
		m_hmTabNameToTabListRescource.put("wecker", R.drawable.ic_action_wecker);
		m_hmTabNameToTabListRescource.put("sprechblase", R.drawable.ic_action_sprechblase);
		m_hmTabNameToTabListRescource.put("kader", R.drawable.ic_action_kader);
		m_hmTabNameToTabListRescource.put("podcast", R.drawable.ic_action_podcast);
		m_hmTabNameToTabListRescource.put("pokal", R.drawable.ic_action_pokal);
		m_hmTabNameToTabListRescource.put("bus", R.drawable.ic_action_bus);
		m_hmTabNameToTabListRescource.put("events", R.drawable.ic_action_events);
		// events1 to events3 use numbered list drawables, while the background map uses
		// events_one, events_two and events_three for the same keys.
		m_hmTabNameToTabListRescource.put("events1", R.drawable.ic_action_events1);
		m_hmTabNameToTabListRescource.put("events2", R.drawable.ic_action_events2);
		m_hmTabNameToTabListRescource.put("events3", R.drawable.ic_action_events3);
		m_hmTabNameToTabListRescource.put("mehr", R.drawable.ic_action_mehr);
		m_hmTabNameToTabListRescource.put("willkommen", R.drawable.ic_action_willkommen);
        m_hmTabNameToTabListRescource.put("smartphoneapp", R.drawable.ic_action_smartphone);
        m_hmTabNameToTabListRescource.put("conference", R.drawable.ic_action_conference);
        m_hmTabNameToTabListRescource.put("pin", R.drawable.ic_action_pin);
        m_hmTabNameToTabListRescource.put("lock", R.drawable.ic_action_lock);
        m_hmTabNameToTabListRescource.put("offenebestellungen", R.drawable.ic_action_offene_bestellung);
        m_hmTabNameToTabListRescource.put("activecards", R.drawable.ic_action_card);
        m_hmTabNameToTabListRescource.put("ball", R.drawable.ic_action_ball);
        m_hmTabNameToTabListRescource.put("chayns", R.drawable.ic_action_chayns);
        m_hmTabNameToTabListRescource.put("shop", R.drawable.ic_action_shop);
        m_hmTabNameToTabListRescource.put("kamera", R.drawable.ic_action_kamera);
        m_hmTabNameToTabListRescource.put("reservierung", R.drawable.ic_action_reservation);
        // From here on the list drawables carry a _list suffix, while the background map uses the
        // names without it. For example, "facebook" gives ic_action_facebook_list here and
        // ic_action_facebook there.
        m_hmTabNameToTabListRescource.put("facebook", R.drawable.ic_action_facebook_list);
        m_hmTabNameToTabListRescource.put("googleplus", R.drawable.ic_action_googleplus_list);
        m_hmTabNameToTabListRescource.put("instagram", R.drawable.ic_action_instagram_list);
        m_hmTabNameToTabListRescource.put("twitter", R.drawable.ic_action_twitter_list);
        m_hmTabNameToTabListRescource.put("youtube", R.drawable.ic_action_youtube_list);
        m_hmTabNameToTabListRescource.put("achtung", R.drawable.ic_action_achtung_list);
        m_hmTabNameToTabListRescource.put("cd", R.drawable.ic_action_cd_list);
        m_hmTabNameToTabListRescource.put("haken", R.drawable.ic_action_haken_list);
        m_hmTabNameToTabListRescource.put("rss", R.drawable.ic_action_rss_list);
        m_hmTabNameToTabListRescource.put("schere", R.drawable.ic_action_schere_list);
        m_hmTabNameToTabListRescource.put("smile", R.drawable.ic_action_smile_list);
        m_hmTabNameToTabListRescource.put("stift", R.drawable.ic_action_stift_list);
        m_hmTabNameToTabListRescource.put("wrench", R.drawable.ic_action_wrench_list);
        m_hmTabNameToTabListRescource.put("diagramm", R.drawable.ic_action_diagramm_list);
        m_hmTabNameToTabListRescource.put("schluessel", R.drawable.ic_action_schluessel_list);
        m_hmTabNameToTabListRescource.put("server", R.drawable.ic_action_server_list);
        m_hmTabNameToTabListRescource.put("sonne", R.drawable.ic_action_sonne_list);
        m_hmTabNameToTabListRescource.put("teilen", R.drawable.ic_action_teilen_list);

		// Must be kept in step with the list map. A key added only to the list map would get the
		// web background here, and an error would be logged.
		m_hmTabNameToBackgroundRescource = new HashMap<>();
		// The aliases match the list map: uhr, veranstaltungen and events give R.drawable.events,
		// and fussball and ball give R.drawable.ball.
		m_hmTabNameToBackgroundRescource.put("uhr", R.drawable.events);
		m_hmTabNameToBackgroundRescource.put("info", R.drawable.info);
		m_hmTabNameToBackgroundRescource.put("bestellen", R.drawable.bestellen);
		m_hmTabNameToBackgroundRescource.put("fotos", R.drawable.fotos);
		m_hmTabNameToBackgroundRescource.put("zimmer", R.drawable.zimmer);
		m_hmTabNameToBackgroundRescource.put("termine", R.drawable.termine);
		m_hmTabNameToBackgroundRescource.put("tisch", R.drawable.tisch);
		m_hmTabNameToBackgroundRescource.put("aktuell", R.drawable.aktuell);
		m_hmTabNameToBackgroundRescource.put("blatt", R.drawable.blatt);
		m_hmTabNameToBackgroundRescource.put("einstellungen", R.drawable.einstellungen);
		m_hmTabNameToBackgroundRescource.put("flieger", R.drawable.flieger);
		m_hmTabNameToBackgroundRescource.put("herz", R.drawable.herz);
		// "konto" uses R.drawable.euro, matching the ic_action_euro icon it has in the list map.
		m_hmTabNameToBackgroundRescource.put("konto", R.drawable.euro);
		m_hmTabNameToBackgroundRescource.put("kreis", R.drawable.kreis);
		m_hmTabNameToBackgroundRescource.put("musik", R.drawable.musik);
		m_hmTabNameToBackgroundRescource.put("person", R.drawable.person);
		m_hmTabNameToBackgroundRescource.put("plus", R.drawable.plus);
		m_hmTabNameToBackgroundRescource.put("radio", R.drawable.radio);
		m_hmTabNameToBackgroundRescource.put("stern", R.drawable.stern);
		m_hmTabNameToBackgroundRescource.put("tabelle", R.drawable.tabelle);
		m_hmTabNameToBackgroundRescource.put("web", R.drawable.web);
		m_hmTabNameToBackgroundRescource.put("fussball", R.drawable.ball);
		m_hmTabNameToBackgroundRescource.put("veranstaltungen", R.drawable.events);
		m_hmTabNameToBackgroundRescource.put("tv", R.drawable.tv);
		m_hmTabNameToBackgroundRescource.put("video", R.drawable.video);
		m_hmTabNameToBackgroundRescource.put("angebot", R.drawable.angebot);
		m_hmTabNameToBackgroundRescource.put("kicktipp", R.drawable.kicktipp);
		m_hmTabNameToBackgroundRescource.put("glocke", R.drawable.glocke);
		m_hmTabNameToBackgroundRescource.put("link", R.drawable.link);
		m_hmTabNameToBackgroundRescource.put("lupe", R.drawable.lupe);
		m_hmTabNameToBackgroundRescource.put("verkehr", R.drawable.verkehr);
		m_hmTabNameToBackgroundRescource.put("webcam", R.drawable.webcam);
		m_hmTabNameToBackgroundRescource.put("wetter", R.drawable.wetter);
		m_hmTabNameToBackgroundRescource.put("wecker", R.drawable.wecker);
		m_hmTabNameToBackgroundRescource.put("sprechblase", R.drawable.sprechblase);
		m_hmTabNameToBackgroundRescource.put("kader", R.drawable.kader);
		m_hmTabNameToBackgroundRescource.put("podcast", R.drawable.podcast);
		m_hmTabNameToBackgroundRescource.put("pokal", R.drawable.pokal);
		m_hmTabNameToBackgroundRescource.put("bus", R.drawable.bus);
		m_hmTabNameToBackgroundRescource.put("events", R.drawable.events);
		// The numbered event keys map to spelled-out drawable names, so "events2" gives
		// R.drawable.events_two.
		m_hmTabNameToBackgroundRescource.put("events1", R.drawable.events_one);
		m_hmTabNameToBackgroundRescource.put("events2", R.drawable.events_two);
		m_hmTabNameToBackgroundRescource.put("events3", R.drawable.events_three);
		m_hmTabNameToBackgroundRescource.put("mehr", R.drawable.mehr);
		m_hmTabNameToBackgroundRescource.put("willkommen", R.drawable.willkommen);
        // "smartphoneapp" uses the smartphoneapp_two drawable, not one named after the key.
        m_hmTabNameToBackgroundRescource.put("smartphoneapp", R.drawable.smartphoneapp_two);
        m_hmTabNameToBackgroundRescource.put("conference", R.drawable.conference);
        m_hmTabNameToBackgroundRescource.put("pin", R.drawable.pin);
        m_hmTabNameToBackgroundRescource.put("lock", R.drawable.lock);
        m_hmTabNameToBackgroundRescource.put("offenebestellungen", R.drawable.offenebestellung);
        // "activecards" gives R.drawable.card, and "offenebestellungen" above gives
        // R.drawable.offenebestellung, so the resource names differ from the keys.
        m_hmTabNameToBackgroundRescource.put("activecards", R.drawable.card);
        m_hmTabNameToBackgroundRescource.put("ball", R.drawable.ball);
        m_hmTabNameToBackgroundRescource.put("chayns", R.drawable.chayns);
        m_hmTabNameToBackgroundRescource.put("shop", R.drawable.shop);
        m_hmTabNameToBackgroundRescource.put("kamera", R.drawable.kamera);
        m_hmTabNameToBackgroundRescource.put("reservierung", R.drawable.reservierung);
        // From here on the backgrounds are the ic_action_* drawables without the _list suffix that
        // the list map uses for the same keys.
        m_hmTabNameToBackgroundRescource.put("facebook", R.drawable.ic_action_facebook);
        m_hmTabNameToBackgroundRescource.put("googleplus", R.drawable.ic_action_googleplus);
        m_hmTabNameToBackgroundRescource.put("instagram", R.drawable.ic_action_instagram);
        m_hmTabNameToBackgroundRescource.put("twitter", R.drawable.ic_action_twitter);
        m_hmTabNameToBackgroundRescource.put("youtube", R.drawable.ic_action_youtube);
        m_hmTabNameToBackgroundRescource.put("achtung", R.drawable.ic_action_achtung);
        m_hmTabNameToBackgroundRescource.put("cd", R.drawable.ic_action_cd);
        m_hmTabNameToBackgroundRescource.put("haken", R.drawable.ic_action_haken);
        m_hmTabNameToBackgroundRescource.put("rss", R.drawable.ic_action_rss);
        m_hmTabNameToBackgroundRescource.put("schere", R.drawable.ic_action_schere);
        // wrench and smile are put in a different order than in the list map, and the order of
        // puts has no effect on lookups.
        m_hmTabNameToBackgroundRescource.put("wrench", R.drawable.ic_action_wrench);
        m_hmTabNameToBackgroundRescource.put("smile", R.drawable.ic_action_smile);
        m_hmTabNameToBackgroundRescource.put("stift", R.drawable.ic_action_stift);
        m_hmTabNameToBackgroundRescource.put("diagramm", R.drawable.ic_action_diagramm);
        m_hmTabNameToBackgroundRescource.put("schluessel", R.drawable.ic_action_schluessel);
        m_hmTabNameToBackgroundRescource.put("server", R.drawable.ic_action_server);
        m_hmTabNameToBackgroundRescource.put("sonne", R.drawable.ic_action_sonne);
        m_hmTabNameToBackgroundRescource.put("teilen", R.drawable.ic_action_teilen);
	}

	/**
	 * Always returns the same instance built at class initialization, and creates nothing itself.
	 */
	public static TabResourceManager getInstance() {
		Logger.enter();
		return m_tabResourceManager;
	}

	/**
	 * Lowercases the name first, so "Fotos" and "FOTOS" both find the "fotos" entry and return
	 * ic_action_fotos. A null, empty or unknown name logs an error and returns the list icon
	 * stored under "web".
	 */
	public Integer getMoreListIconResourceIdByIconName(String _iconName) {
		Logger.enter();
		Integer iReturnValue;
		// TextUtils.isEmpty is true for both null and "", so toLowerCase below never runs on null.
		if (TextUtils.isEmpty(_iconName)) {
			Logger.e("IconName war leer! - Default wird gesetzt!");
			iReturnValue = m_hmTabNameToTabListRescource.get("web"); // Setze Default Wert
		} else {
			// The parameter is reassigned, so the error message below also shows the lowercased
			// form. For example, "Unbekannt" is logged as "unbekannt".
			_iconName = _iconName.toLowerCase();
			// containsKey is checked first, so a missing name takes the fallback instead of
			// returning null from get.
			if (m_hmTabNameToTabListRescource.containsKey(_iconName)) {
				iReturnValue = m_hmTabNameToTabListRescource.get(_iconName);
			} else {
				Logger.e("IconName >" + _iconName + "< konnte nicht gefunden werden! - Default wird gesetzt!");
				iReturnValue = m_hmTabNameToTabListRescource.get("web"); // Setze Default Wert
			}
		}
		return iReturnValue;
	}

	/**
	 * Follows the same rules as getMoreListIconResourceIdByIconName but reads the background map.
	 * For example, "Facebook" gives ic_action_facebook here, while "" or an unknown name gives
	 * R.drawable.web.
	 */
	public Integer getBackgroundIconResourceIdByIconName(String _iconName) {
		Logger.enter();
		Integer iReturnValue;
		if (TextUtils.isEmpty(_iconName)) {
			Logger.e("IconName war leer! - Default wird gesetzt!");
			iReturnValue = m_hmTabNameToBackgroundRescource.get("web"); // Setze Default Wert
		} else {
			// Lowercasing is needed because every key in the background map is lowercase, so
			// "Wetter" only matches once it becomes "wetter".
			_iconName = _iconName.toLowerCase();
			if (m_hmTabNameToBackgroundRescource.containsKey(_iconName)) {
				iReturnValue = m_hmTabNameToBackgroundRescource.get(_iconName);
			} else {
				Logger.e("IconName >" + _iconName + "< konnte nicht gefunden werden! - Default wird gesetzt!");
				// Falls back to the background stored under "web", the same key the list lookup
				// uses for its fallback.
				iReturnValue = m_hmTabNameToBackgroundRescource.get("web"); // Setze Default Wert
			}
		}
		return iReturnValue;
	}
}
