/*
 * Builds request URLs for the app's web content. addURLParams appends a fixed set of query
 * parameters. replaceURLParams swaps case-insensitive ##name## placeholders for values from
 * preferences, string and integer resources, the device identifier and the Facebook session, then
 * removes any marker that is left over. Both methods are static and read shared app state through
 * SlitteApp.getAppContext(), so that context must be available before either is called.
 */
package com.Renrivo.android.helpers;

import android.os.Build;
import android.text.TextUtils;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.facebook.Session;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public enum SlitteURLHelper {
    INSTANCE;

    /**
     * Add the following parameters to every URL:
     * sysname=Android
     * appname=Slitte
     * version=<Version>
     * displaysize=<Diagonale>
     */
    public static String addURLParams(String _strUrl) {
    	Logger.enter();
    	
    	String strNewUrl;
    	
    	// _strUrl must not be null. An existing query gets '&', otherwise '?' opens one; for
    	// example, "page" becomes "page?sysname=Android&appname=Slitte&version=...".
    	if (_strUrl.contains("?")) {
    		strNewUrl = _strUrl+"&sysname=Android";
    	} else {
    		strNewUrl = _strUrl+"?sysname=Android";
    	}
	
		strNewUrl += "&appname=Slitte";
		strNewUrl += "&version="+StaticMethods.getVersionCode(SlitteApp.getAppContext());
		strNewUrl += "&displaysize="+StaticMethods.getDisplaySize(SlitteApp.getAppContext());
        Logger.i("URL: "+strNewUrl);
        return strNewUrl;
    }
        	
	/**
	 * Replace some URL parameters:
	 * ##proflag##
	 * ##udid##
	 * ##tid##
	 * ##version##
	 * ##appname##
	 * ##iosversion##
	 * ##tobitnetname##
	 * ##tobitnetpassword##
	 * ##siteid##
	 * ##facebookname##
	 * ##FacebookUsername##
	 * ##fbtoken##
	 * ##fbPageId##
	 * ##os##
	 * ##colorscheme##
	 * ##facebookid##
	 * ##facebookconnect##
	 * ##norefresh##
	 * ##displaysize##
	 * ##personid##
	 *
	 * The following parameters will be stripped from the URL:
	 * ##waitcursor=\d*##
	 * ##captionbutton=.*##
	 * ##usenfc##
	 * ##facebook-tobitcardlink##
	 * ##.*##
	 * 
	 * @param _strUrl
	 * @return new URL or NULL if _strUrl is NULL
	 */
	public static String replaceURLParams(String _strUrl) {
		Logger.enter();
		String strNewUrl = null;

		if(_strUrl != null) {
			Logger.i("Old URL: "+_strUrl);
			strNewUrl = _strUrl;

			// Each replaceAll uses the (?i) flag, so ##ProFlag## and ##PROFLAG## are replaced too.
			// A placeholder that no step matches survives until the catch-all at the end.
			strNewUrl = strNewUrl.replaceAll("(?i)##proflag##", (SlitteApp.isSlittePro() ? "1" : "0"));
			
			String strDeviceId = DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext());			
			// replaceAll throws on a null replacement, so a missing device id becomes an empty
			// string. The same id fills both ##udid## and ##tid##.
			if (strDeviceId == null) {
				strDeviceId = "";
			}

			// udid
			strNewUrl = strNewUrl.replaceAll("(?i)##udid##", strDeviceId);
			// tid
			strNewUrl = strNewUrl.replaceAll("(?i)##tid##", strDeviceId);
			// version
			strNewUrl = strNewUrl.replaceAll("(?i)##version##", String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext())));
			// appname
			String strAppName;
			try {
				// The app name is URL-encoded before it is inserted. If encoding fails, the
				// placeholder stays in place and is later removed by the final catch-all.
				strAppName = URLEncoder.encode(SlitteApp.getAppContext().getString(R.string.location_name),"UTF-8");
				if (strAppName == null) {
					strAppName = "";
				}
				strNewUrl = strNewUrl.replaceAll("(?i)##appname##", strAppName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// iosversion (das ist nix iOS also komtm wohl android version)
			strNewUrl = strNewUrl.replaceAll("(?i)##iosversion##", String.valueOf(android.os.Build.VERSION.SDK_INT));
			// tobitnetname (Benutzername)
			String strTobitNetName = Preferences.getPreference(SlitteApp.getAppContext(), "user_name", "");
			if (strTobitNetName == null) {
				strTobitNetName = "";
			}
			strNewUrl = strNewUrl.replaceAll("(?i)##tobitnetname##", strTobitNetName);

			// tobitnetpassword (MD5: Benutzerpasswort)
			String strUserPassword = Preferences.getPreference(SlitteApp.getAppContext(), "password", "");
			if (strUserPassword == null){
				strUserPassword = "";
			} else if(strUserPassword.length() > 0){
				strUserPassword = StaticMethods.createMD5Password(strUserPassword);
			}

			strNewUrl = strNewUrl.replaceAll("(?i)##tobitnetpassword##", strUserPassword);

			// siteid
			strNewUrl = strNewUrl.replaceAll("(?i)##siteid##", SlitteApp.getAppContext().getString(R.string.site_id1) + "-" +SlitteApp.getAppContext().getString(R.string.site_id2) );

			String strFBFirstname = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_firstname", "");
			String strFBLastname = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_lastname", "");
			if(strFBFirstname == null){
				strFBFirstname = "";
			}
			if(strFBLastname == null){
				strFBLastname = "";
			}

			// facebookname (Vorname)
			strNewUrl = strNewUrl.replaceAll("(?i)##facebookname##", strFBFirstname);
			// FacebookUsername (Vorname Nachname)

			if(TextUtils.isEmpty(strFBFirstname) && TextUtils.isEmpty(strFBLastname)){
				strNewUrl = strNewUrl.replaceAll("(?i)##FacebookUsername##", "");
			} else {
				strNewUrl = strNewUrl.replaceAll("(?i)##FacebookUsername##", strFBFirstname +" "+strFBLastname);
			}

			// facebookid
			String strFBId = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_id", "");
			if(strFBId == null){
				strFBId = "";
			}
			// fbtoken
			String strFBToken = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_access_token", null);
			// The stored token wins. Without one, the active Facebook Session's token is used, and
			// with neither the placeholder is emptied.
			if(strFBToken == null) {
				strFBToken = (Session.getActiveSession() != null) ? Session.getActiveSession().getAccessToken() : null;
				if (strFBToken == null) {
					strFBToken = "";					
				}
			}
			strNewUrl = strNewUrl.replaceAll("(?i)##fbtoken##", strFBToken);
			
			// fbPageId
			if (SlitteApp.getLocation() != null && SlitteApp.getLocation().getFaceBookId() != null){
				strNewUrl = strNewUrl.replaceAll("(?i)##fbPageId##", SlitteApp.getLocation().getFaceBookId());
			} else {
				strNewUrl = strNewUrl.replaceAll("(?i)##fbPageId##", "");
			}
			
			// os
			strNewUrl = strNewUrl.replaceAll("(?i)##os##", "Android");

			// colorscheme
			strNewUrl = strNewUrl.replaceAll("(?i)##colorscheme##", String.valueOf(SlitteApp.getAppContext().getResources().getInteger(R.integer.colorsheme)));

            // facebookid
            strNewUrl = strNewUrl.replaceAll("(?i)##facebookid##", strFBId);
            // facebookconnect
			strNewUrl = strNewUrl.replaceAll("(?i)##facebookconnect##", "");

			// norefresh
			strNewUrl = strNewUrl.replaceAll("(?i)##norefresh##", "");

			// displaysize
			strNewUrl = strNewUrl.replaceAll("(?i)##displaysize##", Double.toString(StaticMethods.getDisplaySize(SlitteApp.getAppContext())));

			// personid
			strNewUrl = strNewUrl.replaceAll("(?i)##personid##", Preferences.getPreference(SlitteApp.getAppContext(), "person_id", ""));

			// Strip some info from the URL
			strNewUrl = strNewUrl.replaceAll("(?i)##waitcursor=\\d*##", "");
			strNewUrl = strNewUrl.replaceAll("(?i)##captionbutton=.*##", "");
			strNewUrl = strNewUrl.replaceAll("(?i)##usenfc##", "");
			strNewUrl = strNewUrl.replaceAll("(?i)##facebook-tobitcardlink##", "");

			strNewUrl = strNewUrl.replaceAll("(?i)##pro##", (SlitteApp.isSlittePro()?"1":"0"));
			// Without a saved location, both coordinates default to "-1.0".
			strNewUrl = strNewUrl.replaceAll("(?i)##longitude##", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", "-1.0"));
			strNewUrl = strNewUrl.replaceAll("(?i)##latitude##", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", "-1.0"));
			
			// The stored user id defaults to 0 and becomes text through the "" concatenation.
			strNewUrl = strNewUrl.replaceAll("(?i)##tobituserid##", ""+Preferences.getPreference(SlitteApp.getAppContext(), "PREF_TOBIT_USER_ID", 0));
			strNewUrl = strNewUrl.replaceAll("(?i)##adminmode##", SlitteApp.isInUACGroup(1, true) ? "1" : "0");

			// Removes any ##...## still present, so every placeholder replacement must stay above
			// this line or its marker is erased without being filled.
			strNewUrl = strNewUrl.replaceAll("##.*##", "");

			// the new URL may contain the password hash and the Facebook token, so it is not logged
			Logger.i("New URL created");
		}
		return strNewUrl;		
	}
}
