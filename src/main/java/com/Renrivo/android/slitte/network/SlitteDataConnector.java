/*
 * Fetches a location's data from the portal's SLITTE web service and stores it in the local
 * database and preferences. It also wraps the portal's push-setting, device, test push, ticker
 * deletion, card and account calls. Every request carries a "ReqData" block from getRequestData
 * and goes through the inherited sendRequest; isResponseOK or getAccountResult then read the
 * reply's "ResponseStatus". getSlitteData runs the bulk loads: it sets the inherited downloading
 * flag, calls the private load methods and clears the flag in finally. The loaders check
 * isDataTransferStoped between steps, end early with false on a stop, and post EventBus events
 * when stored data changed.
 */
package com.Renrivo.android.slitte.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.database.TickerDataProvider;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBArticleManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.database.manager.DBEventsManager;
import com.Renrivo.android.database.manager.DBImageManager;
import com.Renrivo.android.database.manager.DBInterComManager;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.AccountResult;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.ArticleGroup;
import com.Renrivo.android.slitte.data.model.ArticleImage;
import com.Renrivo.android.slitte.data.model.ArticleOptionGroup;
import com.Renrivo.android.slitte.data.model.DeviceData;
import com.Renrivo.android.slitte.data.model.Event;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.data.model.Settings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.dialog.DialogTobitCard;
import com.Renrivo.android.slitte.json.intercom.JsonInterComLoadThreadsModel;
import com.Renrivo.android.slitte.json.intercom.JsonInterComThreadModel;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.network.data.ResponseStatusType;
import com.Renrivo.android.slitte.network.events.OnAlbumChangedEvent;
import com.Renrivo.android.slitte.network.events.OnBannerChangedEvent;
import com.Renrivo.android.slitte.network.events.OnEventsChangedEvent;
import com.Renrivo.android.slitte.network.events.OnRssChangedEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.network.events.OnTickerChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lädt die Daten der Location vom Slitte-Portal (Tabs, Settings, Location, Ticker, Events, Alben, Artikel, InterCom)
 * und schreibt sie in die Datenbank bzw. die Preferences; dazu die übrigen Aufrufe des Portals (Karte, Testpush, Gerät).
 * Jede Antwort enthält "ResponseStatus" {StatusCode, StatusMessage}, StatusCode 0 (ResponseStatusType.OK) = Erfolg.
 */
public class SlitteDataConnector extends NetworkConnectorInterface {

    /**
     * Adds nothing to the base setup except a log entry.
     */
    public SlitteDataConnector() {
        super();
        Logger.enter();
    }

    // region Daten laden

    /**
     * lädt die Daten des Typs vom Server und schreibt sie in die Datenbank
     *
     * @param _eType Datentyp, All = alle übrigen
     * @return true, wenn alle Daten geladen und gespeichert wurden
     */
    public boolean getSlitteData(Globals.eDataTypes _eType) {
        Logger.enter();

        // Stays false for a data type without its own case, so the default branch makes the method
        // return false.
        boolean bSuccess = false;
        // Set before any request and cleared in finally, so the flag is reset even when a loader
        // throws.
        setIsDownloading(true);

        try {
            switch (_eType) {
                case All:
                    // For All, each loader is called even after an earlier one failed. The call
                    // stands left of &&, so it is never short-circuited and can only turn bSuccess
                    // false. For example, if loadTicker returns false and the rest return true,
                    // the result is false, yet events, albums and articles are still loaded.
                    bSuccess = loadTabs();
                    bSuccess = loadTicker() && bSuccess;
                    bSuccess = loadEvents() && bSuccess;
                    bSuccess = loadAlbums() && bSuccess;
                    bSuccess = loadArticles() && bSuccess;
                    break;

                case Tabs:
                    bSuccess = loadTabs();
                    break;

                case Ticker:
                    bSuccess = loadTicker();
                    break;

                case Events:
                    bSuccess = loadEvents();
                    break;

                case Album:
                    bSuccess = loadAlbums();
                    break;

                case Articles:
                    bSuccess = loadArticles();
                    break;

                default:
                    Logger.w("getSlitteData: kein Datentyp (" + _eType + ")");
                    break;
            }
        } catch (Throwable t) {
            // Any Throwable, Errors included, is logged and sent to analytics instead of reaching
            // the caller. The result is then false.
            Logger.e(ExceptionUtils.getStackTrace(t));
            AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
            bSuccess = false;
        } finally {
            setIsDownloading(false);
        }

        // A stop requested during the run turns even a fully successful load into false.
        return bSuccess && !isDataTransferStoped();
    }

    /**
     * Tabs samt Settings, Location und Beacons
     */
    private boolean loadTabs() throws Exception {
        Logger.enter();

        // Settings and location are fetched first. Their failure lowers the result but does not
        // prevent the tab request.
        boolean bSuccess = loadSettings();
        bSuccess = loadLocation() && bSuccess;

        if (isDataTransferStoped()) {
            return false;
        }

        // letzter bekannter Tab-Zeitstempel: der Server liefert nur die Tabs, die sich seitdem geändert haben (0 = alle)
        long lTappTimeStamp = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_TAPP_TIMESTAMP", 0L);

        // The stored tab timestamp goes out as "TimeStamp"; the first load sends 0.
        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("ReqData", getRequestData(true, Globals.eDataTypes.Tabs));
        jsonRequest.put("TimeStamp", lTappTimeStamp);

        JSONObject jsonResponse = sendRequest(eWebServiceType.SLITTE, "GetTabs", jsonRequest, true);

        if (!isResponseOK(jsonResponse, "GetTabs")) {
            return false;
        }

        // optJSONArray gives null when "Tabs" is missing or not an array. That counts as failure,
        // and the stored timestamp stays unchanged.
        JSONArray jaTabs = jsonResponse.optJSONArray("Tabs");
        if (jaTabs == null) {
            Logger.e("GetTabs: keine Tabs in der Antwort");
            return false;
        }

        // vollständige Liste: alte Tabs entfernen
        if (lTappTimeStamp == 0) {
            // Only a full load empties the table. A delta load keeps the existing rows and passes
            // each delivered tab to addTab.
            DBTabsManager.getInstance().deleteAll();
        }

        // Starts from the old value, so an empty delta keeps it and the stored timestamp never
        // moves backwards. For example, stored 100 and tabs at 120 and 90 store 120.
        long lMaxTimeStamp = lTappTimeStamp;
        for (int i = 0; i < jaTabs.length(); i++) {
            Tab tab = new Tab(jaTabs.getJSONObject(i));

            // A failed insert lowers the result, but the loop goes on with the next tab.
            if (!DBTabsManager.getInstance().addTab(tab, true)) {
                bSuccess = false;
            }

            if (tab.getTimestamp() > lMaxTimeStamp) {
                lMaxTimeStamp = tab.getTimestamp();
            }
        }

        // The next call sends this value as "TimeStamp" and gets only newer tabs.
        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_TAPP_TIMESTAMP", lMaxTimeStamp);

        // Listeners hear about a full load even with zero tabs, since the table was cleared. A
        // delta load notifies them only when it delivered tabs.
        if (lTappTimeStamp == 0 || jaTabs.length() > 0) {
            EventBus.getInstance().post(new OnTabsChangedEvent());
        }

        return bSuccess;
    }

    /**
     * Settings der Location (speichern sich selbst in PREF_SETTINGS)
     */
    private boolean loadSettings() throws Exception {
        Logger.enter();

        JSONObject jsonRequest = new JSONObject();
        // Uses the same request data type as the tab call.
        jsonRequest.put("ReqData", getRequestData(true, Globals.eDataTypes.Tabs));

        JSONObject jsonResponse = sendRequest(eWebServiceType.SLITTE, "GetSettings", jsonRequest, true);

        if (!isResponseOK(jsonResponse, "GetSettings")) {
            return false;
        }

        JSONObject jsonSettings = jsonResponse.optJSONObject("Settings");
        if (jsonSettings == null) {
            Logger.e("GetSettings: keine Settings in der Antwort");
            return false;
        }

        // Settings(JSON) speichert sich selbst in PREF_SETTINGS (und die Push-Flags in ihre Preferences)
        new Settings(jsonSettings);

        // The new object is not kept. True here means only that the response held a Settings
        // object; a constructor exception goes up to getSlitteData.
        return true;
    }

    /**
     * Location, Location-Daten (als JSON in PREF_LOCATION / PREF_LOCATION_DATA), Terminalprofil (Pro) und Beacons
     */
    private boolean loadLocation() throws Exception {
        Logger.enter();

        Context context = SlitteApp.getAppContext();

        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("ReqData", getRequestData(true, Globals.eDataTypes.Tabs));

        JSONObject jsonResponse = sendRequest(eWebServiceType.SLITTE, "GetLocation", jsonRequest, true);

        if (!isResponseOK(jsonResponse, "GetLocation")) {
            return false;
        }

        // A missing Location or LocationData leaves the stored value as it was and is not counted
        // as failure. Only the beacon save can make this method return false after an OK response.
        boolean bSuccess = true;

        JSONObject jsonLocation = jsonResponse.optJSONObject("Location");
        if (jsonLocation != null) {
            Preferences.setPreference(context, SlitteApp.PREF_LOCATION, jsonLocation.toString());
        }

        JSONObject jsonLocationData = jsonResponse.optJSONObject("LocationData");
        if (jsonLocationData != null) {
            Preferences.setPreference(context, SlitteApp.PREF_LOCATION_DATA, jsonLocationData.toString());
        }

        // Pro: das Terminalprofil des Geräts (TerminalProfileID, CashPaymentCard) kommt mit der Location, wie SlitteApp.getTerminalProfileData() es liest
        JSONObject jsonTerminalProfile = jsonResponse.optJSONObject("TerminalProfileData");
        if (jsonTerminalProfile != null) {
            // The profile is stored wrapped as an object with the single key
            // "TerminalProfileData". A response without a profile removes the stored one, so an
            // old profile cannot outlive its removal on the server.
            Preferences.setPreference(context, SlitteApp.PREF_TERMINAL_PROFILE_DATA, new JSONObject().put("TerminalProfileData", jsonTerminalProfile).toString());
        } else {
            Preferences.removePreference(context, SlitteApp.PREF_TERMINAL_PROFILE_DATA);
        }

        JSONArray jaBeacons = jsonResponse.optJSONArray("Beacons");
        if (jaBeacons != null) {
            // The raw beacon array is passed to setBeacons. A missing array keeps the stored
            // beacons and leaves the result true.
            bSuccess = DBBeaconManager.getInstance().setBeacons(jaBeacons);
        }

        return bSuccess;
    }

    /**
     * Ticker der Location und die Einträge der RSS-Tapps
     */
    private boolean loadTicker() throws Exception {
        Logger.enter();

        // Checked again because loadTicker can also be called directly for the Ticker type.
        if (isDataTransferStoped()) {
            return false;
        }

        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("ReqData", getRequestData(true, Globals.eDataTypes.Ticker));

        JSONObject jsonResponse = sendRequest(eWebServiceType.SLITTE, "GetTicker", jsonRequest, true);

        if (!isResponseOK(jsonResponse, "GetTicker")) {
            return false;
        }

        JSONArray jaTicker = jsonResponse.optJSONArray("Ticker");
        // A missing "Ticker" array fails before anything is written or any event is posted.
        if (jaTicker == null) {
            Logger.e("GetTicker: kein Ticker in der Antwort");
            return false;
        }

        // beim ersten Laden gelten alle Einträge als gelesen
        boolean bRead = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_TICKER_LOAD", true);

        // Holds tabs from getTabs(true), keyed by the TappName used below. A null result becomes
        // an empty map, so lookups return null instead of throwing.
        HashMap<String, Tab> hmRssTabs = DBTabsManager.getInstance().getTabs(true);
        if (hmRssTabs == null) {
            hmRssTabs = new HashMap<String, Tab>();
        }

        boolean bSuccess = true;
        boolean bTickerChanged = false;
        boolean bBannerChanged = false;

        // ältester Eintrag je RSS-Tapp
        HashMap<String, Long> hmOldestRss = new HashMap<String, Long>();

        for (int i = 0; i < jaTicker.length(); i++) {
            // Checked before every entry. Returning here skips the cleanup and all change events,
            // even for entries already stored.
            if (isDataTransferStoped()) {
                return false;
            }

            JSONObject jsonNews = jaTicker.getJSONObject(i);
            String strTappName = jsonNews.optString("TappName");

            // Entries without a TappName are stored without a tab. Type only decides which event
            // is posted: the banner event or the ticker event.
            if (TextUtils.isEmpty(strTappName)) {
                if (!DBNewsManager.getInstance().addNews(jsonNews, bRead, null)) {
                    bSuccess = false;
                }

                if (jsonNews.optInt("Type") == News.TYPE_AD_BANNER) {
                    bBannerChanged = true;
                } else {
                    bTickerChanged = true;
                }
            } else {
                // An unknown TappName gets null from the map, so the entry is stored as it would
                // be without a tab.
                if (!DBNewsManager.getInstance().addNews(jsonNews, bRead, hmRssTabs.get(strTappName))) {
                    bSuccess = false;
                }

                // Keeps the smallest CreationTimeStamp per tapp. For example, entries at 500, 300
                // and 400 for one tapp leave 300. optLong returns 0 when the field is missing.
                long lCreationTimeStamp = jsonNews.optLong("CreationTimeStamp");
                Long lOldest = hmOldestRss.get(strTappName);
                if (lOldest == null || lCreationTimeStamp < lOldest) {
                    hmOldestRss.put(strTappName, lCreationTimeStamp);
                }
            }
        }

        // der Server liefert die aktuellen Einträge je RSS-Tapp: ältere löschen
        for (String strTappName : hmOldestRss.keySet()) {
            // Runs only after the whole array is stored. Tapps with no entries in this response
            // are not in the map and keep their rows.
            DBNewsManager.getInstance().cleanUpOldRssFeedEntries(strTappName, hmOldestRss.get(strTappName));
        }

        // Both flags are set only by entries without a TappName, so RSS entries alone trigger just
        // the RSS event.
        if (bTickerChanged) {
            EventBus.getInstance().post(new OnTickerChangedEvent());

            // das Ticker-Widget (TickerDataProvider) liest seine Zeilen neu
            TickerDataProvider.notifyContentProviderUpdateData();
        }

        if (bBannerChanged) {
            EventBus.getInstance().post(new OnBannerChangedEvent());
        }

        if (!hmOldestRss.isEmpty()) {
            // The event carries the names of the tapps that received entries, copied into a new
            // list.
            EventBus.getInstance().post(new OnRssChangedEvent(new ArrayList<String>(hmOldestRss.keySet())));
        }

        return bSuccess;
    }

    /**
     * Events und eTickets (vollständige Listen)
     */
    private boolean loadEvents() throws Exception {
        Logger.enter();

        if (isDataTransferStoped()) {
            return false;
        }

        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("ReqData", getRequestData(true, Globals.eDataTypes.Events));

        JSONObject jsonResponse = sendRequest(eWebServiceType.SLITTE, "GetEvents", jsonRequest, true);

        if (!isResponseOK(jsonResponse, "GetEvents")) {
            return false;
        }

        boolean bSuccess = true;

        JSONArray jaEvents = jsonResponse.optJSONArray("Events");
        // Each list is cleared only when its array is present, so a missing "Events" or "ETickets"
        // keeps its stored rows.
        if (jaEvents != null) {
            DBEventsManager.getInstance().deleteAllEvents();

            for (int i = 0; i < jaEvents.length(); i++) {
                // Plain events pass null and false. The e-ticket loop below passes the nested
                // "Event" object, the whole ticket object and true.
                Event event = new Event(jaEvents.getJSONObject(i), null, false);

                // Entries marked deleted are skipped and do not count as failures.
                if (!event.isDeleted() && !DBEventsManager.getInstance().addEvent(event)) {
                    bSuccess = false;
                }
            }
        }

        JSONArray jaETickets = jsonResponse.optJSONArray("ETickets");
        if (jaETickets != null) {
            DBEventsManager.getInstance().deleteAllETickets();

            for (int i = 0; i < jaETickets.length(); i++) {
                JSONObject jsonETicket = jaETickets.getJSONObject(i);
                // getJSONObject throws JSONException when "Event" is absent, and the exception
                // leaves this method.
                Event event = new Event(jsonETicket.getJSONObject("Event"), jsonETicket, true);

                if (!event.isDeleted() && !DBEventsManager.getInstance().addEvent(event)) {
                    bSuccess = false;
                }
            }
        }

        // Posted after every OK response, even when neither array was present.
        EventBus.getInstance().post(new OnEventsChangedEvent());

        return bSuccess;
    }

    /**
     * Alben: der Server liefert die seit dem letzten Album-Zeitstempel geänderten Alben (0 = alle)
     */
    private boolean loadAlbums() throws Exception {
        Logger.enter();

        if (isDataTransferStoped()) {
            return false;
        }

        // The request timestamp comes from the stored albums, not from a preference. For example,
        // albums at 10, 40 and 25 send TimeStamp 40.
        ArrayList<Album> alAlbums = DBAlbumsManager.getInstance().getAlbums();

        long lTimeStamp = 0;
        for (Album album : alAlbums) {
            if (album.getTimestamp() > lTimeStamp) {
                lTimeStamp = album.getTimestamp();
            }
        }

        // An empty album table marks the first load. This flag is passed to addAlbum for every
        // album in the response.
        boolean bIsFirstStart = alAlbums.isEmpty();

        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("ReqData", getRequestData(true, Globals.eDataTypes.Album));
        jsonRequest.put("TimeStamp", lTimeStamp);

        JSONObject jsonResponse = sendRequest(eWebServiceType.SLITTE, "GetAlbums", jsonRequest, true);

        if (!isResponseOK(jsonResponse, "GetAlbums")) {
            return false;
        }

        JSONArray jaAlbums = jsonResponse.optJSONArray("Albums");
        if (jaAlbums == null) {
            Logger.e("GetAlbums: keine Alben in der Antwort");
            return false;
        }

        boolean bSuccess = true;

        for (int i = 0; i < jaAlbums.length(); i++) {
            // A stop inside the loop returns false and posts no change event, even though some
            // albums were already written.
            if (isDataTransferStoped()) {
                return false;
            }

            JSONObject jsonAlbum = jaAlbums.getJSONObject(i);

            // Any Deleted value above 0 removes the album's images first, then the album row.
            // getLong throws if AlbumID is missing.
            if (jsonAlbum.optInt("Deleted") > 0) {
                long lAlbumId = jsonAlbum.getLong("AlbumID");
                DBAlbumsManager.getInstance().deleteImages(lAlbumId);
                DBAlbumsManager.getInstance().deleteAlbum(lAlbumId);
            } else if (!DBAlbumsManager.getInstance().addAlbum(jsonAlbum, bIsFirstStart)) {
                bSuccess = false;
            }
        }

        // Posted when the response held any album, deleted ones included.
        if (jaAlbums.length() > 0) {
            EventBus.getInstance().post(new OnAlbumChangedEvent());
        }

        return bSuccess;
    }

    /**
     * Artikel: Bereiche, Gruppen, Optionsgruppen, Artikel und Bilder (vollständige Liste, ersetzt die alte)
     */
    private boolean loadArticles() throws Exception {
        Logger.enter();

        if (isDataTransferStoped()) {
            return false;
        }

        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("ReqData", getRequestData(true, Globals.eDataTypes.Articles));

        JSONObject jsonResponse = sendRequest(eWebServiceType.SLITTE, "GetArticles", jsonRequest, true);

        if (!isResponseOK(jsonResponse, "GetArticles")) {
            return false;
        }

        JSONArray jaAreas = jsonResponse.optJSONArray("ArticleAreas");
        JSONArray jaGroups = jsonResponse.optJSONArray("ArticleGroups");
        JSONArray jaOptionGroups = jsonResponse.optJSONArray("ArticleOptionGroups");
        JSONArray jaArticles = jsonResponse.optJSONArray("Articles");
        JSONArray jaImages = jsonResponse.optJSONArray("Images");

        // All five arrays must be present before anything is deleted, so an incomplete answer
        // keeps the old article data.
        if (jaAreas == null || jaGroups == null || jaOptionGroups == null || jaArticles == null || jaImages == null) {
            Logger.e("GetArticles: unvollständige Antwort");
            return false;
        }

        DBArticleManager articleManager = DBArticleManager.getInstance();
        // The six article tables are emptied through a null where clause. The image table is not
        // emptied; images are synced entry by entry below.
        articleManager.del(DBArticleManager.ARTICLEAREA_TABLE, null);
        articleManager.del(DBArticleManager.ARTICLEGROUP_TABLE, null);
        articleManager.del(DBArticleManager.ARTICLE_TABLE, null);
        articleManager.del(DBArticleManager.ARTICLE_OPTIONGROUP_TABLE, null);
        articleManager.del(DBArticleManager.OPTIONGROUP_TABLE, null);
        articleManager.del(DBArticleManager.OPTION_TABLE, null);

        boolean bSuccess = true;

        // Areas, groups, option groups and articles are inserted in this order. Entries carrying a
        // delete flag are skipped, not stored.
        for (int i = 0; i < jaAreas.length(); i++) {
            JSONObject jsonArea = jaAreas.getJSONObject(i);

            // Areas are stored from raw JSON. Any DeleteFlag other than 0, including a missing one
            // read as 0, decides whether the area is skipped.
            if (jsonArea.optInt("DeleteFlag") == 0 && !articleManager.addArticleArea(jsonArea)) {
                bSuccess = false;
            }
        }

        for (int i = 0; i < jaGroups.length(); i++) {
            ArticleGroup articleGroup = new ArticleGroup(jaGroups.getJSONObject(i));

            if (!articleGroup.hasDeleteFlag() && !articleManager.addArticleGroup(articleGroup)) {
                bSuccess = false;
            }
        }

        for (int i = 0; i < jaOptionGroups.length(); i++) {
            ArticleOptionGroup optionGroup = new ArticleOptionGroup(jaOptionGroups.getJSONObject(i));

            if (!optionGroup.hasDeleteFlag() && !articleManager.addArticleOptionGroup(optionGroup)) {
                bSuccess = false;
            }
        }

        for (int i = 0; i < jaArticles.length(); i++) {
            Article article = new Article(jaArticles.getJSONObject(i));

            if (!article.hasDeleteFlag() && !articleManager.addArticle(article)) {
                bSuccess = false;
            }
        }

        // Bilder: neue und geänderte speichern (addImage verwirft die zwischengespeicherte Datei), gelöschte entfernen
        String strImageBaseURL = jsonResponse.optString("ImageBaseURL");

        for (int i = 0; i < jaImages.length(); i++) {
            ArticleImage image = new ArticleImage(jaImages.getJSONObject(i), strImageBaseURL);

            if (image.hasDeleteFlag()) {
                // Removes the row whose _id equals the image id.
                DBImageManager.getInstance().del(DBImageManager.IMAGE_TABLE, "_id=" + image.getImageId());
            } else {
                ArticleImage oldImage = DBImageManager.getInstance().getImage(image.getImageId());

                // An image is written only when it is new, its timestamp changed or its server
                // path differs; unchanged images are left alone. TextUtils.equals treats two nulls
                // as equal.
                if (oldImage == null || oldImage.getTimeStamp() != image.getTimeStamp()
                        || !TextUtils.equals(oldImage.getServerImagePath(), image.getServerImagePath())) {
                    if (!DBImageManager.getInstance().addImage(image)) {
                        bSuccess = false;
                    }
                }
            }
        }

        return bSuccess;
    }

    /**
     * lädt die InterCom-Threads samt Nachrichten und speichert sie in der Datenbank
     */
    public void getInterComThreads() {
        Logger.enter();

        Context context = SlitteApp.getAppContext();
        Settings settings = SlitteApp.getSettings();

        // A missing Settings object does not block the call; only an explicit 1 does. This return
        // happens before the downloading flag is set.
        if (settings != null && settings.getDisableIntercom() == 1) {
            Logger.i("InterCom ist abgeschaltet");
            return;
        }

        setIsDownloading(true);

        try {
            String strFBUserId = Preferences.getPreference(context, "facebook_id", null);
            // With no Settings object, the user counts as non-admin.
            boolean bIsAdmin = settings != null && settings.isInUACGroup(3, null);

            JsonInterComLoadThreadsModel jsonLoadThreads = new JsonInterComLoadThreadsModel(SlitteApp.getSiteID(), null, null, null,
                    strFBUserId, Preferences.getPreference(context, "facebook_access_token", null), false,
                    DBInterComManager.getInstance().getInterComUserUID(), bIsAdmin);

            JSONObject jsonRequest = jsonLoadThreads.toJson();

            // ohne Facebook-Login wird das Gerät über seine Geräte-ID erkannt
            if (TextUtils.isEmpty(strFBUserId)) {
                jsonRequest.put("UDID", DeviceIdentifier.getDeviceIdentifier(context));
            }

            jsonRequest.put("ReqData", getRequestData(true, Globals.eDataTypes.None));

            JSONObject jsonResponse = sendRequest(eWebServiceType.SLITTE, "InterCom_GetThreads", jsonRequest, true);

            // A failed status is only logged by isResponseOK. This method returns nothing, so
            // callers cannot tell success from failure.
            if (isResponseOK(jsonResponse, "InterCom_GetThreads")) {
                JSONArray jaThreads = jsonResponse.optJSONArray("Threads");

                if (jaThreads != null) {
                    for (int i = 0; i < jaThreads.length(); i++) {
                        JsonInterComThreadModel thread = new JsonInterComThreadModel(jaThreads.getJSONObject(i));

                        // For each thread, the thread is updated or added first, then its messages
                        // are stored. Nothing is deleted here, so threads missing from the
                        // response stay in the database.
                        DBInterComManager.getInstance().updateOrAddInterComThread(thread);
                        DBInterComManager.getInstance().addAllInterComMessagesFromThread(thread);
                    }
                } else {
                    Logger.e("InterCom_GetThreads: keine Threads in der Antwort");
                }
            }
        } catch (Throwable t) {
            // Any Throwable is logged and reported, and the finally block still clears the
            // downloading flag.
            Logger.e(ExceptionUtils.getStackTrace(t));
            AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
        } finally {
            setIsDownloading(false);
        }
    }

    // endregion

    // region Einstellungen / Gerät

    /**
     * speichert die Push-Einstellungen des Benutzers auf dem Server
     *
     * @return true, wenn der Server sie übernommen hat
     */
    public boolean saveSettings(Settings _settings) {
        Logger.enter();

        try {
            // The request body comes from pushSettingsToJSON, with ReqData added. Any exception
            // makes the method return false.
            JSONObject jsonRequest = _settings.pushSettingsToJSON();
            jsonRequest.put("ReqData", getRequestData(true, Globals.eDataTypes.None));

            return isResponseOK(sendRequest(eWebServiceType.SLITTE, "SetPushSettings", jsonRequest, true), "SetPushSettings");
        } catch (Throwable t) {
            Logger.e(ExceptionUtils.getStackTrace(t));
            AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
        }

        return false;
    }

    /**
     * sendet die Gerätedaten (Geräte-ID, Push-Token, System, Gerätename im Kiosk-Modus)
     */
    public void sendDeviceData() {
        Logger.enter();

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("ReqData", getRequestData(true, Globals.eDataTypes.None));
            jsonRequest.put("DeviceData", new DeviceData(SlitteApp.getAppContext()).toJSON());

            // The reply is not read, and the method returns nothing.
            sendRequest(eWebServiceType.SLITTE, "SetDeviceData", jsonRequest, false);
        } catch (Throwable t) {
            Logger.e(ExceptionUtils.getStackTrace(t));
            AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
        }
    }

    /**
     * bittet den Server, einen Testpush ("testpush") an dieses Gerät zu schicken
     */
    public void sendTestpush() {
        Logger.enter();

        try {
            JSONObject jsonRequest = new JSONObject();
            // getRequestData gets false here and in the feedback call, while the other calls pass
            // true.
            jsonRequest.put("ReqData", getRequestData(false, Globals.eDataTypes.None));

            sendRequest(eWebServiceType.SLITTE, "SendTestpush", jsonRequest, false);
        } catch (Throwable t) {
            Logger.e(ExceptionUtils.getStackTrace(t));
            AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
        }
    }

    /**
     * meldet, ob der Testpush angekommen ist
     *
     * @param _bSuccess true, wenn der Testpush vor dem Timeout angekommen ist
     */
    public void sendTestpushFeedback(boolean _bSuccess) {
        Logger.enter();

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("ReqData", getRequestData(false, Globals.eDataTypes.None));
            jsonRequest.put("Success", _bSuccess);

            // As with the test push request, the reply is discarded.
            sendRequest(eWebServiceType.SLITTE, "TestpushFeedback", jsonRequest, false);
        } catch (Throwable t) {
            Logger.e(ExceptionUtils.getStackTrace(t));
            AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
        }
    }

    // endregion

    // region Ticker

    /**
     * löscht einen Ticker- bzw. RSS-Eintrag auf dem Server (Admin) und danach in der Datenbank
     *
     * @param _lNewsId ID des Eintrags
     * @return true, wenn der Server den Eintrag gelöscht hat
     */
    public boolean deleteTickerEntry(long _lNewsId) {
        Logger.enter();

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("ReqData", getRequestData(true, Globals.eDataTypes.Ticker));
            jsonRequest.put("TickerID", _lNewsId);

            JSONObject jsonResponse = sendRequest(eWebServiceType.SLITTE, "DeleteTickerEntry", jsonRequest, true);

            // Local rows are removed only after the server confirmed the deletion: the news row by
            // _id and its image rows by newsid. No change event is posted here.
            if (isResponseOK(jsonResponse, "DeleteTickerEntry")) {
                DBNewsManager.getInstance().del(DBNewsManager.NEWS_TABLE, "_id=" + _lNewsId);
                DBNewsManager.getInstance().del(DBNewsManager.NEWS_IMAGE_TABLE, "newsid=" + _lNewsId);
                return true;
            }
        } catch (Throwable t) {
            Logger.e(ExceptionUtils.getStackTrace(t));
            AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
        }

        return false;
    }

    // endregion

    // region Karte / Konto

    /**
     * verknüpft ein Tobit-Konto (Kartennummer bzw. Benutzername und Passwort) mit dem Facebook-Konto;
     * das Ergebnis wird im UI-Thread als Dialog angezeigt. Bei einem Fehler öffnet OK den Eingabe-Dialog erneut.
     *
     * @param _activity        Activity für die Dialoge
     * @param _strUser         Kartennummer oder Benutzername
     * @param _strPassword     Passwort (leer bei einer Kartennummer)
     * @param _callback        wird nach erfolgreicher Verknüpfung im UI-Thread aufgerufen
     * @param _iDialogTextResId Text des Eingabe-Dialogs (DialogTobitCard) für einen neuen Versuch
     */
    public void linkAccountWithFacebook(final Activity _activity, String _strUser, String _strPassword, final ICallback _callback,
                                        final int _iDialogTextResId) {
        Logger.enter();

        boolean bSuccess = false;
        String strMessage = null;

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("ReqData", getRequestData(true, Globals.eDataTypes.None));
            // A null user is sent as an empty LoginName.
            jsonRequest.put("LoginName", (_strUser == null) ? "" : _strUser);

            if (!TextUtils.isEmpty(_strPassword)) {
                // PasswordHash is added only for a non-empty password, so a card number alone
                // sends just LoginName.
                jsonRequest.put("PasswordHash", StaticMethods.createMD5Password(_strPassword));
            }

            JSONObject jsonResponse = sendRequest(eWebServiceType.SLITTE, "LinkAccountWithFacebook", jsonRequest, true);

            // The status is read directly, not through isResponseOK, because its message is also
            // shown on success.
            if (jsonResponse != null && jsonResponse.has("ResponseStatus")) {
                ResponseStatus responseStatus = new ResponseStatus(jsonResponse.getJSONObject("ResponseStatus"));

                // Success means the code equals the ordinal of ResponseStatusType.OK, so that
                // enum's order must match the server's codes.
                bSuccess = responseStatus.getStatusCode() == ResponseStatusType.OK.ordinal();
                strMessage = responseStatus.getStatusMessage();
            } else if (!isDataTransferStoped()) {
                Logger.w("LinkAccountWithFacebook-Response == null");
            }
        } catch (Throwable t) {
            Logger.e(ExceptionUtils.getStackTrace(t));
            AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
        }

        // A failure without a server message, including after an exception, shows the
        // no-connection text.
        if (!bSuccess && TextUtils.isEmpty(strMessage)) {
            strMessage = SlitteApp.getAppContext().getString(R.string.no_connection_dialog_text);
        }

        // Final copies, so the Runnable below can read the results.
        final boolean bLinked = bSuccess;
        final String strDialogText = strMessage;

        // The request ran on the caller's thread; dialogs have to be shown on the UI thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.enter();

                // On success, a dialog appears only if the server sent a message. The callback is
                // called in the same run, right after that dialog is shown.
                if (bLinked) {
                    if (!TextUtils.isEmpty(strDialogText)) {
                        DialogManager.showOkDialog(_activity, strDialogText, null, true);
                    }

                    if (_callback != null) {
                        _callback.callback();
                    }
                } else {
                    // On failure, OK dismisses this dialog and reopens the card input dialog with
                    // the same text id and callback, so the user can retry. Cancel has no
                    // listener.
                    DialogManager.show(_activity, null, strDialogText, _activity.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface _dialog, int _iWhich) {
                                    _dialog.dismiss();
                                    new DialogTobitCard(_activity).show(_iDialogTextResId, _callback);
                                }
                            }, _activity.getString(R.string.cancel), null, true);
                }
            }
        });
    }

    /**
     * sperrt die Karte der Person
     *
     * @return Ergebnis (StatusCode 0 = gesperrt) mit dem Text für den Benutzer
     */
    public AccountResult lockCard(String _strPersonId) {
        Logger.enter();

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("ReqData", getRequestData(true, Globals.eDataTypes.None));
            // A null person id is sent as an empty PersonID.
            jsonRequest.put("PersonID", (_strPersonId == null) ? "" : _strPersonId);

            // Any reply, even one with an error status, becomes an AccountResult. An exception
            // falls through to the no-connection result below.
            return getAccountResult(sendRequest(eWebServiceType.SLITTE, "LockCard", jsonRequest, true), "LockCard");
        } catch (Throwable t) {
            Logger.e(ExceptionUtils.getStackTrace(t));
            AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
        }

        // Passing null produces the result with code -1 and the no-connection text.
        return getAccountResult(null, "LockCard");
    }

    /**
     * ordnet der Person eine Karte (RFID bzw. Kartennummer) zu
     *
     * @param _strRfid     RFID bzw. Kartennummer
     * @param _strPersonId PersonID des Kontos
     * @param _strPassword Passwort der Karte (null beim Auflegen per NFC)
     * @return Ergebnis (StatusCode 0 = zugeordnet) mit dem Text für den Benutzer
     */
    public AccountResult setPersonRFID(String _strRfid, String _strPersonId, String _strPassword) {
        Logger.enter();

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("ReqData", getRequestData(true, Globals.eDataTypes.None));
            jsonRequest.put("RFID", (_strRfid == null) ? "" : _strRfid);
            jsonRequest.put("PersonID", (_strPersonId == null) ? "" : _strPersonId);

            // PasswordHash is added only for a non-empty password, so a card placed via NFC with a
            // null password sends just RFID and PersonID.
            if (!TextUtils.isEmpty(_strPassword)) {
                jsonRequest.put("PasswordHash", StaticMethods.createMD5Password(_strPassword));
            }

            return getAccountResult(sendRequest(eWebServiceType.SLITTE, "SetPersonRFID", jsonRequest, true), "SetPersonRFID");
        } catch (Throwable t) {
            Logger.e(ExceptionUtils.getStackTrace(t));
            AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
        }

        return getAccountResult(null, "SetPersonRFID");
    }

    /**
     * prüft eine aufgelegte Karte für den Benutzer; der StatusCode sagt, was die App tut
     * (1 Konto zeigen, 2/7 Hinweis, 3 anmelden, 4/5 Karte zuordnen?, 6 URL aus StatusMessage öffnen)
     *
     * @return Status oder null, wenn der Server nicht antwortet
     */
    public ResponseStatus checkCardforUser(String _strRfid) {
        Logger.enter();

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("ReqData", getRequestData(true, Globals.eDataTypes.None));
            jsonRequest.put("RFID", (_strRfid == null) ? "" : _strRfid);

            JSONObject jsonResponse = sendRequest(eWebServiceType.SLITTE, "CheckCardForUser", jsonRequest, true);

            // The status is returned whatever its code; the caller acts on it. Null comes back
            // only for no reply, a reply without ResponseStatus, or an exception.
            if (jsonResponse != null && jsonResponse.has("ResponseStatus")) {
                return new ResponseStatus(jsonResponse.getJSONObject("ResponseStatus"));
            } else if (!isDataTransferStoped()) {
                Logger.w("CheckCardForUser-Response == null");
            }
        } catch (Throwable t) {
            Logger.e(ExceptionUtils.getStackTrace(t));
            AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
        }

        return null;
    }

    // endregion

    // region Hilfsmethoden

    /**
     * @return true, wenn der Server geantwortet hat und der ResponseStatus OK ist
     */
    private boolean isResponseOK(JSONObject _jsonResponse, String _strFunction) {
        Logger.enter();

        // A null reply is logged only when no stop was requested, so a stopped transfer does not
        // produce a warning.
        if (_jsonResponse == null) {
            if (!isDataTransferStoped()) {
                Logger.w(_strFunction + "-Response == null");
            }
            return false;
        }

        JSONObject jsonResponseStatus = _jsonResponse.optJSONObject("ResponseStatus");
        if (jsonResponseStatus == null) {
            Logger.e(_strFunction + ": kein ResponseStatus in der Antwort");
            return false;
        }

        ResponseStatus responseStatus = new ResponseStatus(jsonResponseStatus);
        // Any code other than OK's ordinal counts as failure, and the code and message are logged.
        if (responseStatus.getStatusCode() != ResponseStatusType.OK.ordinal()) {
            Logger.e(_strFunction + ": Fehler " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage());
            return false;
        }

        return true;
    }

    /**
     * Ergebnis eines Konto-Aufrufs aus dem ResponseStatus; ohne Antwort -1 und der Verbindungsfehler-Text
     */
    private AccountResult getAccountResult(JSONObject _jsonResponse, String _strFunction) {
        Logger.enter();

        AccountResult retval = new AccountResult();
        // A null reply and a reply without ResponseStatus are treated alike.
        JSONObject jsonResponseStatus = (_jsonResponse != null) ? _jsonResponse.optJSONObject("ResponseStatus") : null;

        if (jsonResponseStatus != null) {
            ResponseStatus responseStatus = new ResponseStatus(jsonResponseStatus);

            retval.setStatusCode(responseStatus.getStatusCode());
            retval.setStatusMessage(responseStatus.getStatusMessage());
        } else {
            if (!isDataTransferStoped()) {
                Logger.w(_strFunction + "-Response == null");
            }

            // -1 lies outside the range of any enum ordinal, such as OK's 0, so callers can tell a
            // missing reply from a server status.
            retval.setStatusCode(-1);
            retval.setStatusMessage(SlitteApp.getAppContext().getString(R.string.no_connection_dialog_text));
        }

        return retval;
    }

    // endregion
}
