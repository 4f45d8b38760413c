/*
 * Builds one JSON snapshot of app, device and user state from resources, preferences, the app's
 * settings and location data, and the tab database. getGlobalInformation is the only public entry
 * point. It calls the AppInfo, Device and AppUser builders, and each of those fills its own object
 * through further nested builders for colors, tabs, playback, user groups, metrics, fonts and
 * margins. Every builder catches its own exceptions and returns whatever it managed to fill, so a
 * failing lookup gives a missing or partial section rather than an exception to the caller. All
 * values are read live on each call; nothing is cached between calls.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Build;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalInformation {

    /**
     * Create JSONObject including global infos
     *
     * @param _tab
     * @return Global Info in a JSONObject
     */
    public static JSONObject getGlobalInformation(Tab _tab) {
        JSONObject retval = new JSONObject();

        //AppInfo Attribute
        try {
            // Each of the three sections sits in its own try, so a failure in one still leaves the
            // other two in the result. _tab may be null, in which case AppInfo leaves out the
            // selected-tab entry.
            retval.put("AppInfo", AppInfo.getAppInfo(_tab));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Device Attribute
        try {
            retval.put("Device", Device.getDevice());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //AppUser Attribute
        try {
            retval.put("AppUser", AppUser.getAppUser());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Never null: if all three sections failed, the result is an empty object.
        return retval;
    }

    private static class AppInfo {
        /**
         * Create JSONObject including AppInfo
         *
         * @param _tab
         * @return AppInfo in a JSONObject
         */
        private static JSONObject getAppInfo(Tab _tab) {
            JSONObject retval = new JSONObject();

            // One try covers every put below, so an exception partway, such as a missing resource,
            // stops filling and returns the keys already added. When location data is null, the
            // page id falls back to an empty string and the licence value to 0. SchemeColors,
            // Tapps and PlaybackInfo are nested values built by the helper classes below. Tapps is
            // dropped entirely when its builder returns null, because JSONObject.put with a null
            // value removes the key.
            try {
                //ColorScheme Attribute
                retval.put("ColorScheme", SlitteApp.getAppContext().getResources().getInteger(R.integer.colorsheme));

                //FacebookAppID Attribute
                retval.put("FacebookAppID", SlitteApp.getAppContext().getResources().getString(R.string.facebook_app_id));

                //FacebookPageID Attribute
                retval.put("FacebookPageID", SlitteApp.getLocationData() != null ? SlitteApp.getLocationData().getFacebookID() : "");

                //SiteID Attribute
                retval.put("SiteID", SlitteApp.getAppContext().getResources().getString(R.string.site_id1) + "-" + SlitteApp.getAppContext().getResources().getString(R.string.site_id2));

                //Title Attribute
                retval.put("Title", SlitteApp.getAppContext().getResources().getText(R.string.location_name));

                //Version Attribute
                retval.put("Version", String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext())));

                //SchemeColors Attribute
                retval.put("SchemeColors", ColorScheme.getColorScheme());

                //Tapps Attribute
                retval.put("Tapps", TappInfo.getTappInfo());

                //PlaybackInfo Attribute
                retval.put("PlaybackInfo", PlaybackInfo.getPlaybackInfo());

                //ChaynsProLicence Attribute
                retval.put("ChaynsProLicence", SlitteApp.getLocationData() != null ? SlitteApp.getLocationData().getChaynsProLicence() : 0);

                // The selected tab is added only when the caller passed one. It has the same four
                // fields as each Tapps entry but never the group ids.
                if (_tab != null) {
                    //TappSelected Attribute
                    try {
                        retval.put("TappSelected", new JSONObject()
                                .put("InternalName", _tab.getName())
                                .put("ShowName", _tab.getText())
                                .put("SortID", _tab.getSortId())
                                .put("TappID", _tab.getTappID())
                        );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return retval;
        }

        private static class ColorScheme {
            /**
             * Create JSONObject including ColorScheme
             *
             * @return ColorScheme in a JSONObject
             */
            private static JSONObject getColorScheme() {
                JSONObject retval = new JSONObject();

                // Each color is read as an ARGB int, the alpha byte is masked off with 0xFFFFFF,
                // and the rest is printed as six uppercase hex digits. For example, 0xFF336699
                // becomes 0x336699 and then "#336699". The mask keeps the value at or below
                // 0xFFFFFF, so the output never gets more than six digits. %06X pads with zeros,
                // so 0x0000FF gives "#0000FF".
                try {
                    //Background Attribute
                    retval.put("Background", String.format("#%06X", 0xFFFFFF & SlitteApp.getAppContext().getResources().getColor(R.color.background_color)));

                    //C100 Attribute
                    retval.put("C100", String.format("#%06X", 0xFFFFFF & SlitteApp.getAppContext().getResources().getColor(R.color.Percent100)));

                    //C80 Attribute
                    retval.put("C80", String.format("#%06X", 0xFFFFFF & SlitteApp.getAppContext().getResources().getColor(R.color.Percent80)));

                    //C30 Attribute
                    retval.put("C30", String.format("#%06X", 0xFFFFFF & SlitteApp.getAppContext().getResources().getColor(R.color.Percent30)));

                    //C20 Attribute
                    retval.put("C20", String.format("#%06X", 0xFFFFFF & SlitteApp.getAppContext().getResources().getColor(R.color.Percent20)));

                    //C10 Attribute
                    retval.put("C10", String.format("#%06X", 0xFFFFFF & SlitteApp.getAppContext().getResources().getColor(R.color.Percent10)));

                    //Item Attribute
                    retval.put("Item", String.format("#%06X", 0xFFFFFF & SlitteApp.getAppContext().getResources().getColor(R.color.card_background)));

                    //Menu Attribute
                    retval.put("Menu", String.format("#%06X", 0xFFFFFF & SlitteApp.getAppContext().getResources().getColor(R.color.menu)));

                    //StartScreenBackground Attribute
                    retval.put("StartScreenBackground", String.format("#%06X", 0xFFFFFF & SlitteApp.getAppContext().getResources().getColor(R.color.startscreen_background)));

                    //Text Attribute
                    retval.put("Text", String.format("#%06X", 0xFFFFFF & SlitteApp.getAppContext().getResources().getColor(R.color.bodytext)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return retval;
            }
        }

        private static class TappInfo {
            /**
             * Create JSONArray including TappInfo for all visible Tapps
             *
             * @return TappInfos in a JSONArray
             */
            private static JSONArray getTappInfo() {
                // Stays null when the tab map is null or empty, and the caller's put then drops
                // the Tapps key instead of writing an empty array.
                JSONArray retval = null;

                // Only the map's values are used; its keys play no part in the result.
                HashMap<String, Tab> tabHashMap = DBTabsManager.getInstance().getTabs(null, true);
                if (tabHashMap != null && tabHashMap.size() > 0) {
                    // HashMap values come in no defined order, so the array order is unspecified;
                    // SortID is included in each entry.
                    Collection<Tab> tabs = tabHashMap.values();
                    retval = new JSONArray();

                    for (Tab tab : tabs) {
                        // Tabs whose isDisplayed is false are left out, so the array can be empty
                        // but not null when the map holds only hidden tabs.
                        if (tab.isDisplayed()) {
                            // A JSONException on one tab drops only that tab, and the loop goes on
                            // with the rest.
                            try {
                                JSONObject tapp = new JSONObject()
                                        .put("InternalName", tab.getName())
                                        .put("ShowName", tab.getText())
                                        .put("SortID", tab.getSortId())
                                        .put("TappID", tab.getTappID());

                                // UACGroupIDs is added only for a non-empty id list. A null or
                                // empty list leaves the entry without that key rather than with an
                                // empty array.
                                if (tab.getUACIDs() != null && tab.getUACIDs().size() > 0) {
                                    JSONArray uacgroupIds = new JSONArray();
                                    for (Integer uacid : tab.getUACIDs()) {
                                        uacgroupIds.put(uacid);
                                    }
                                    tapp.put("UACGroupIDs", uacgroupIds);
                                }

                                retval.put(tapp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                return retval;
            }
        }

        private static class PlaybackInfo {
            /**
             * Check if app control is visible and create JSONObject including play status and stream url
             *
             * @return Play status in a JSONObject
             */
            private static JSONObject getPlaybackInfo() {
                JSONObject retval = new JSONObject();

                // Both flags are sent as 1 or 0 rather than as JSON booleans. The visibility
                // preference defaults to false, so it reads 0 when it was never stored.
                try {
                    //IsAppControlVisible Attribute
                    retval.put("IsAppControlVisible", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false) ? 1 : 0);

                    //PlayBackStatus Attribute
                    retval.put("PlayBackStatus", SlitteApp.isPlayStream() ? 1 : 0);

                    // The stored preference URL wins. Only when it is null does the settings'
                    // stream URL fill in, and if both are null the put drops the StreamURL key.
                    String streamURL = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null);
                    if (streamURL == null && SlitteApp.getSettings() != null && SlitteApp.getSettings().getStreamURL() != null) {
                        streamURL = SlitteApp.getSettings().getStreamURL();
                    }

                    //StreamURL Attribute
                    retval.put("StreamURL", streamURL);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return retval;
            }
        }
    }

    private static class AppUser {
        /**
         * Create JSONObject including AppUser
         *
         * @return AppUser in a JSONObject
         */
        private static JSONObject getAppUser() {
            JSONObject retval = new JSONObject();

            // A preference lookup that yields null leaves its key out, since JSONObject.put with a
            // null value removes the mapping; the user id defaults to 0 instead. One try covers
            // all the puts, so a failure stops the rest, including UACGroups.
            try {
                //FacebookID Attribute
                retval.put("FacebookID", Preferences.getPreference(SlitteApp.getAppContext(), "facebook_id", null));

                //FacebookAccessToken Attribute
                retval.put("FacebookAccessToken", Preferences.getPreference(SlitteApp.getAppContext(), "facebook_access_token", null));

                //FacebookUserName Attribute
                retval.put("FacebookUserName", Preferences.getPreference(SlitteApp.getAppContext(), "facebook_firstname", null) + " " + Preferences.getPreference(SlitteApp.getAppContext(), "facebook_lastname", null));

                //PersonID Attribute
                retval.put("PersonID", Preferences.getPreference(SlitteApp.getAppContext(), "person_id", null));

                //UACGroups Attribute
                retval.put("UACGroups", UACGroup.getUACGroups());

                //TobitUserID Attribute
                retval.put("TobitUserID", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_TOBIT_USER_ID", 0));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return retval;
        }

        private static class UACGroup {
            /**
             * Create JSONArray including UACGroups
             *
             * @return UACGroups in a JSONArray
             */
            private static JSONArray getUACGroups() {
                // Null unless settings exist and hold at least one group; when null, the UACGroups
                // key is omitted. Each group becomes GroupID, Name and Active, with Active as 1 or
                // 0.
                JSONArray retval = null;

                if (SlitteApp.getSettings() != null && SlitteApp.getSettings().getUACGroups() != null && SlitteApp.getSettings().getUACGroups().size() > 0) {
                    retval = new JSONArray();

                    for (Settings.UACGroup group : SlitteApp.getSettings().getUACGroups()) {
                        // A JSONException for one group skips only that group.
                        try {
                            //UACGroup Attribute
                            retval.put(new JSONObject()
                                    .put("GroupID", group.getGroupID())
                                    .put("Name", group.getGroupName())
                                    .put("Active", group.isActive() ? 1 : 0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return retval;
            }
        }
    }

    private static class Device {
        /**
         * Create JSONObject including Device
         *
         * @return Device Info in a JSONObject
         */
        private static JSONObject getDevice() {
            JSONObject retval = new JSONObject();

            // SystemVersion and Model come straight from the platform's Build fields. Metrics is
            // put last, so any failure earlier in this try also leaves it out.
            try {
                //SystemName Attribute
                retval.put("SystemName", "Android");

                //SystemVersion Attribute
                retval.put("SystemVersion", Build.VERSION.RELEASE);

                //UID Attribute
                retval.put("UID", DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext()));

                //LanguageID Attribute
                retval.put("LanguageID", SlitteApp.getAppContext().getString(R.string.language_id));

                //Model Attribute
                retval.put("Model", android.os.Build.MODEL);

                //Metrics Attribute
                retval.put("Metrics", DeviceMetrics.getDeviceMetrics());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return retval;
        }

        private static class DeviceMetrics {
            /**
             * Create JSONObject including Device Metrics
             *
             * @return Device Metrics in a JSONObject
             */
            private static JSONObject getDeviceMetrics() {
                JSONObject retval = new JSONObject();

                // Sizes are resource ids that the Font and Margin helpers below turn into pixels.
                // Every font gets only a bottom margin, because left, top and right are passed as
                // 0. ContentTileMargin uses the same resource for left and right and none for top,
                // while TappIntroMargin sets all four sides.
                try {
                    //BodyText Attribute
                    retval.put("BodyText", Font.getFont(R.dimen.bodytext, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_default));

                    //ContentTileMargin Attribute
                    retval.put("ContentTileMargin", Margin.getMargin(R.dimen.content_tile_margin_bottom, R.dimen.ticker_card_padding_left_right, 0, R.dimen.ticker_card_padding_left_right));

                    //FontFace Attribute
                    retval.put("FontFace", "sans-serif");

                    //H1 Attribute
                    retval.put("H1", Font.getFont(R.dimen.headline_h1, R.dimen.headline_h1_margin_bottom, 0, 0, 0, R.dimen.text_line_height_h1));

                    //H2 Attribute
                    retval.put("H2", Font.getFont(R.dimen.headline_h2, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_h2));

                    //Subtitle Attribute
                    retval.put("Subtitle", Font.getFont(R.dimen.title_subline, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_title_subline));

                    //TappIntroMargin Attribute
                    retval.put("TappIntroMargin", Margin.getMargin(R.dimen.tapp_header_margin_bottom, R.dimen.default_margin, R.dimen.tapp_header_margin_top, R.dimen.default_margin));

                    //Title Attribute
                    retval.put("Title", Font.getFont(R.dimen.title, R.dimen.default_margin, 0, 0, 0, R.dimen.text_line_height_title));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return retval;
            }

            private static class Margin {
                /**
                 * Create JSONObject including margin values
                 *
                 * @param _Bottom id of margin resource in DIP, 0 for none
                 * @param _Left   id of margin resource in DIP, 0 for none
                 * @param _Top    id of margin resource in DIP, 0 for none
                 * @param _Right  id of margin resource in DIP, 0 for none
                 *
                 * @return Margin in a JSONObject
                 */
                private static JSONObject getMargin(int _Bottom, int _Left, int _Top, int _Right) {
                    JSONObject retval = new JSONObject();

                    // An id of 0 means no margin and yields 0 without a resource lookup. Other ids
                    // go through dpToPx, with false for bottom and top and true for left and
                    // right. For example, getMargin(id, 0, 0, 0) gives a converted Bottom and 0
                    // for Left, Right and Top.
                    try {
                        retval.put("Bottom", _Bottom == 0 ? 0 : StaticMethods.dpToPx(_Bottom, false));
                        retval.put("Left", _Left == 0 ? 0 : StaticMethods.dpToPx(_Left, true));
                        retval.put("Right", _Right == 0 ? 0 : StaticMethods.dpToPx(_Right, true));
                        retval.put("Top", _Top == 0 ? 0 : StaticMethods.dpToPx(_Top, false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return retval;
                }
            }

            private static class Font {
                /**
                 * Create JSONObject including font object
                 *
                 * @param _resourceID         id of font size resource in SP
                 * @param _resourceBottom     id of bottom margin resource in DIP
                 * @param _resourceLeft       id of left margin resource in DIP
                 * @param _resourceTop        id of top margin resource in DIP
                 * @param _resourceRight      id of right margin resource in DIP
                 * @param _resourceLineHeight id of line height resource in DIP
                 * @return Font in a JSONObject
                 */
                private static JSONObject getFont(int _resourceID, int _resourceBottom, int _resourceLeft, int _resourceTop, int _resourceRight, int _resourceLineHeight) {
                    JSONObject retval = new JSONObject();

                    // LineHeight is converted with the same true flag that the horizontal margins
                    // use, and Size goes through spToPx. The margin is nested as its own object
                    // under Margin. Unlike the margin sides, the line height and size ids are
                    // passed on without a 0 check.
                    try {
                        //LineHeight Attribute
                        retval.put("LineHeight", StaticMethods.dpToPx(_resourceLineHeight, true));

                        //Margin Attribute
                        retval.put("Margin", Margin.getMargin(_resourceBottom, _resourceLeft, _resourceTop, _resourceRight));

                        //Size Attribute
                        retval.put("Size", StaticMethods.spToPx(_resourceID));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return retval;
                }
            }
        }
    }
}
