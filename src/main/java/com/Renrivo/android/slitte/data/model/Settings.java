/*
 * Holds one snapshot of app and store settings and moves it between three forms: a server JSON
 * object, the shared preferences and an Android Parcel. The JSON constructor parses the server
 * object, mirrors many flags into single preference keys, updates the page-admin flag from the
 * user-access groups, and ends by calling saveSettings, which writes the whole snapshot as one
 * JSON string under PREF_SETTINGS. The no-argument constructor rebuilds only the flag fields from
 * those single preference keys. The Parcel constructor and writeToParcel carry a fixed subset of
 * fields in one shared order.
 */
package com.Renrivo.android.slitte.data.model;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.Renrivo.android.database.manager.DBInterComManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings implements Parcelable {

	/**
	 * Integer flags default to 0 and the JSON constructor keeps that 0 when the server omits a
	 * key, yet it still writes the 0 to preferences.
	 */
	private int m_iAbholdienst = 0;
	private int m_iAcceptTobitCard = 0;
	private int m_iFacebookConnect = 0;
	private int m_iPushConfirm = 0;
	private int m_iPushNews = 0;
	private int m_iPushEvents = 0;
	private int m_iPushInterCom = 0;
	private int m_iSkipAccountCheck = 0;
	private int m_iAcceptPayPal = 0;
	private int m_iSendTestPush = 0;

	private int m_iOrderTypeId = 1;
	private int m_iOrderModeId = 1;
	private int m_iSplashTimeStamp = 0;
	private String m_strSplashURL = null;

	private int m_iSplashBrandingTimeStamp = 0;
	private String m_strSplashBrandingURL = null;

	private int m_iTickerBackgroundImageTimeStamp = 0;
	private String m_strTickerBackgroundImageURL = null;

	/**
	 * -1 is also what optInt returns when IntercomTimeStamp is absent, so -1 shows that no
	 * timestamp came from the server.
	 */
	private int m_iInterComTimestamp = -1;
	private int m_iDisableIntercom = 0;

	private int m_iIsAdmin = 0;

	private String m_strStreamURL = null;
	
	/**
	 * Inner, non-static class, so each group is created through a Settings instance; saveSettings
	 * serialises groups with toJSON and the JSON constructor reads them back with the same three
	 * keys.
	 */
	public class UACGroup
	{
		
		private int m_groupID = 0;
		private String m_groupName = "";
		private boolean m_active = true;
		
		public UACGroup(int _id, String _name, boolean _active)
		{
			m_groupID = _id;
			m_groupName = _name;
			m_active = _active;
			
			// Group 1 is forced inactive on API level 11 and above whatever _active says;
			// setActive can still turn it back on later.
			if(_id == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				m_active = false;
			}
		}
		
		public int getGroupID()
		{
			return m_groupID;
		}
		
		public String getGroupName()
		{
			return m_groupName;
		}
		
		public void setActive(boolean _active)
		{
			m_active = _active;
		}
		
		public boolean isActive()
		{
			return m_active;
		}
		
		/**
		 * Each put has its own try, so a failure on one key still lets the other two be written.
		 */
		public JSONObject toJSON()
		{
			JSONObject retval = new JSONObject();
			
			try
			{
				retval.put("GroupID", m_groupID);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			try
			{
				retval.put("Name", m_groupName);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			try
			{
				retval.put("Active", m_active);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			return retval;
		}
	}
	
	/**
	 * Stays null until the JSON constructor runs; the Parcel and no-argument constructors leave it
	 * null, and every reader checks for that.
	 */
	private ArrayList<UACGroup> m_uacGroups = null;
	
	private boolean m_diablePayByApp = false;
	
	private ArrayList<String> m_sOrderAddressFields = null;
	
	private String m_sOrderPickUpTimes = null;
	
	private String m_strLocationPersonID = null;
    
    private boolean m_bPrePaid = false;
    private boolean m_allowGoogleAnalytics = false;

	/**
	 * Reads only the flag fields from their single preference keys; URLs, timestamps, UAC groups
	 * and order data keep their field defaults here.
	 */
	public Settings() {
		Logger.enter();
		m_iAbholdienst = Preferences.getPreference(SlitteApp.getAppContext(),
				"abholdienst", 0);
		m_iAcceptTobitCard = Preferences.getPreference(
				SlitteApp.getAppContext(),
				"accept_tobit_card", 0);
		m_iFacebookConnect = Preferences.getPreference(
				SlitteApp.getAppContext(),
				"facebook_connect", 0);
		m_iAcceptPayPal = Preferences.getPreference(
				SlitteApp.getAppContext(),
				"PREFERENCES_ACCEPT_PAYPAL", 0);
		m_iPushNews = Preferences.getPreference(SlitteApp.getAppContext(),
				"push_news", 0);
		m_iPushEvents = Preferences.getPreference(SlitteApp.getAppContext(),
				"push_events", 0);
		m_iPushConfirm = Preferences.getPreference(SlitteApp.getAppContext(),
				"push_confirm", 0);
		m_iPushInterCom = Preferences.getPreference(SlitteApp.getAppContext(),
				"push_intercom", 0);
		m_iOrderTypeId = Preferences.getPreference(SlitteApp.getAppContext(),
				"order_type_id", 1);
		m_iOrderModeId = Preferences.getPreference(SlitteApp.getAppContext(),
				"order_mode_id", 1);
		m_iSkipAccountCheck = Preferences.getPreference(
				SlitteApp.getAppContext(),
				"skip_account_check", 0);
		
		// The admin flag is stored as a boolean preference and folded into the int field as 1 or
		// 0.
		m_iIsAdmin = Preferences.getPreference(SlitteApp.getAppContext(),
				"PREFERENCES_USER_IS_PAGE_ADMIN", false) ? 1 : 0;
	}

	/**
	 * Must read fields in exactly the order writeToParcel writes them, since a Parcel has no keys;
	 * adding a field means adding it at the same position in both methods. UAC groups, stream URL,
	 * admin flag and order data are not carried and keep their defaults.
	 */
	protected Settings(Parcel in) {
		m_iAbholdienst = in.readInt();
		m_iAcceptTobitCard = in.readInt();
		m_iFacebookConnect = in.readInt();
		m_iPushConfirm = in.readInt();
		m_iPushNews = in.readInt();
		m_iPushEvents = in.readInt();
		m_iSkipAccountCheck = in.readInt();
		m_iOrderTypeId = in.readInt();
		m_iOrderModeId = in.readInt();
		m_iSplashTimeStamp = in.readInt();
		m_strSplashURL = in.readString();
		m_iTickerBackgroundImageTimeStamp = in.readInt();
		m_strTickerBackgroundImageURL = in.readString();
		m_iDisableIntercom = in.readInt();
		m_iInterComTimestamp = in.readInt();
		m_iSplashBrandingTimeStamp = in.readInt();
		m_strSplashBrandingURL = in.readString();
		m_iPushInterCom = in.readInt();
		m_iAcceptPayPal = in.readInt();
	}

	/**
	 * A JSONException from any getInt or getString below jumps to the outer catch, which skips
	 * every later step, including saveSettings. A null argument leaves all field defaults and
	 * writes nothing.
	 */
	public Settings(JSONObject _jsonSettings) {
		Logger.enter();

		try {
			if (_jsonSettings != null) {
				Context context = SlitteApp.getAppContext();
				
				JSONObject storeData = _jsonSettings.optJSONObject("StoreData");
				if(storeData != null)
				{
					int iMarketVersion = storeData.optInt("Version");
					// optInt yields 0 when Version is missing, so only a positive version
					// overwrites the two stored version preferences.
					if(iMarketVersion > 0)
					{
						Preferences.setPreference(SlitteApp.getAppContext(),
								"PREF_MARKET_VERSION", iMarketVersion);
						Preferences.setPreference(SlitteApp.getAppContext(),
								"PREF_SERVER_APKVERSION", iMarketVersion);
					}
					String url = storeData.optString("URL");
					if(!TextUtils.isEmpty(url))
					{
						Preferences.setPreference(SlitteApp.getAppContext(),
								"PREF_MARKET_URL", url);
					}
				}
				
				JSONObject uacGroups = _jsonSettings.optJSONObject("UACGroups");
				
				// The list is always null at this point in a new object, so it is always created
				// here, even when UACGroups is absent.
				if(m_uacGroups == null)
				{
					m_uacGroups = new ArrayList<Settings.UACGroup>();
				}
				
				if(uacGroups != null)
				{
					JSONArray items = uacGroups.optJSONArray("Items");
					if(items != null)
					{
						boolean bFound = false;
						for(int i = 0; i < items.length(); i++)
						{
							JSONObject item = items.optJSONObject(i);
							if(item != null)
							{
								int iGroupID = item.optInt("GroupID");
								String iGroupName = item.optString("Name");
								boolean active = item.optBoolean("Active", true);
								
								// The list only holds groups added earlier in this same loop, so
								// this lookup matters for duplicate IDs: with Items [{GroupID 5,
								// Active false}, {GroupID 5, Active true}], the second entry takes
								// false from the first and both entries are kept.
								for(UACGroup group : m_uacGroups)
								{
									if(group.getGroupID() == iGroupID)
									{
										active = group.isActive();
										break;
									}
								}
								m_uacGroups.add(new UACGroup(iGroupID, iGroupName, active));
								
								// group 3 marks the user as page admin
								switch(iGroupID)
								{
									case 3:
									{
										Preferences.setPreference(SlitteApp.getAppContext(),
												"PREFERENCES_USER_IS_PAGE_ADMIN", true);
										bFound  = true;
									}break;
								}
							}
						}
						// Runs only when an Items array exists and holds no group 3; if the stored
						// flag was true, the InterCom tables are cleaned before the flag is
						// cleared, so a demoted admin loses that data once.
						if(bFound == false)
						{
							if(Preferences.getPreference(SlitteApp.getAppContext(),
									"PREFERENCES_USER_IS_PAGE_ADMIN", false))
							{
								DBInterComManager.getInstance().cleanInterComTables();
							}
							Preferences.setPreference(SlitteApp.getAppContext(),
									"PREFERENCES_USER_IS_PAGE_ADMIN", false);
						}
					}
				}

				
				// optInt gives 0 for a missing key, so these four fields fall back to 0 except the
				// timestamp, which falls back to -1.
				m_iSendTestPush = _jsonSettings.optInt("SendTestpush");
				m_iAcceptPayPal = _jsonSettings.optInt("AcceptPayPal");
				m_iInterComTimestamp = _jsonSettings.optInt("IntercomTimeStamp", -1);
				m_iDisableIntercom = _jsonSettings.optInt("DisableIntercom");
				
				// optString returns an empty string, not null, for a missing key, so the null
				// check never fails here and a missing URL becomes "".
				m_strStreamURL = _jsonSettings.optString("RadioStreamURL");
				if(m_strStreamURL != null)
				{
					m_strStreamURL = m_strStreamURL.trim();
				}
				
				m_iSplashBrandingTimeStamp = _jsonSettings.optInt("SplashBrandingTimeStamp");
				m_strSplashBrandingURL = _jsonSettings.optString("SplashBrandingURL");
				
				m_iPushInterCom =  _jsonSettings.optInt("PushInterCom");
				// Stored under the same key the no-argument constructor reads, so the next
				// empty-argument Settings picks up this value.
				Preferences.setPreference(context,
						"push_intercom", m_iPushInterCom);

				// Logs the full settings object indented by three spaces per level.
				Logger.i(_jsonSettings.toString(3));
				
				if (_jsonSettings.has("Abholdienst")) {
					m_iAbholdienst = _jsonSettings.getInt("Abholdienst");
				}
				Preferences.setPreference(context,
						"abholdienst", m_iAbholdienst);
				if (_jsonSettings.has("AcceptTobitCard")) {
					m_iAcceptTobitCard = _jsonSettings.getInt("AcceptTobitCard");
				}
				Preferences.setPreference(context,
						"accept_tobit_card",
						m_iAcceptTobitCard);
				if (_jsonSettings.has("FacebookConnect")) {
					m_iFacebookConnect = _jsonSettings.getInt("FacebookConnect");
				}
				Preferences.setPreference(context,
						"facebook_connect",
						m_iFacebookConnect);
				if (_jsonSettings.has("PushConfirm")) {
					m_iPushConfirm = _jsonSettings.getInt("PushConfirm");
				}
				Preferences.setPreference(context,
						"push_confirm", m_iPushConfirm);
				if (_jsonSettings.has("PushNews")) {
					m_iPushNews = _jsonSettings.getInt("PushNews");
				}
				Preferences.setPreference(context,
						"push_news", m_iPushNews);
				if (_jsonSettings.has("PushEvents")) {
					m_iPushEvents = _jsonSettings.getInt("PushEvents");
				}
				Preferences.setPreference(context,
						"push_events", m_iPushEvents);
				if (_jsonSettings.has("SkipAccountCheck")) {
					m_iSkipAccountCheck = _jsonSettings.getInt("SkipAccountCheck");
				}
				Preferences.setPreference(context,
						"skip_account_check",
						m_iSkipAccountCheck);
				if (_jsonSettings.has("OrderTypeID")) {
					m_iOrderTypeId = _jsonSettings.getInt("OrderTypeID");
				}
				if (_jsonSettings.has("OrderModeID")) {
					m_iOrderModeId = _jsonSettings.getInt("OrderModeID");
				}
				if (_jsonSettings.has("SplashTimeStamp")) {
					m_iSplashTimeStamp = _jsonSettings.getInt("SplashTimeStamp");
				}
				// isNull is true for a missing key as well as a JSON null, so this passes only
				// when a non-null value is present; a number value is returned as its text by
				// getString.
				if (_jsonSettings.isNull("SplashURL") == false) {
					m_strSplashURL = _jsonSettings.getString("SplashURL");
				}
				if (_jsonSettings.has("TickerImageTimeStamp")) {
					m_iTickerBackgroundImageTimeStamp = _jsonSettings.getInt("TickerImageTimeStamp");
				}
				if (_jsonSettings.isNull("TickerImageURL") == false) {
					m_strTickerBackgroundImageURL = _jsonSettings.getString("TickerImageURL");
				}
				
				// Reset before parsing so the result depends only on this JSON; any value other
				// than 1 means false.
				m_diablePayByApp = false;
				
				if(_jsonSettings.isNull("DisablePayByApp") == false)
				{
					m_diablePayByApp = _jsonSettings.getInt("DisablePayByApp") == 1;
				}
				
				m_sOrderAddressFields = null;
				
				if(_jsonSettings.isNull("OrderAddressFields") == false)
				{
					String tmpField = _jsonSettings.getString("OrderAddressFields");
					
					if(tmpField != null && TextUtils.isEmpty(tmpField) == false)
					{
						// The bar is escaped because split takes a regular expression.
						// "Street|City" gives ["Street", "City"]; a string of bars only, like
						// "||", gives an empty array, because trailing empty strings are dropped,
						// which leaves the list null.
						String[] tmpFields = tmpField.split("\\|");
						if(tmpFields != null && tmpFields.length > 0)
						{
							m_sOrderAddressFields = new ArrayList<String>();
							
							for(String field : tmpFields)
							{
								m_sOrderAddressFields.add(field);
							}
						}
					}
					
				}
				
				m_sOrderPickUpTimes = null;
				
				if(_jsonSettings.isNull("OrderPickupTime") == false)
				{
					m_sOrderPickUpTimes = _jsonSettings.getString("OrderPickupTime");
				}
				
				// When the key is absent the field keeps its null default; an empty string is also
				// turned into null, so callers only need one check.
				if(_jsonSettings.has("LocationPersonID"))
				{
					String locPersonId = _jsonSettings.getString("LocationPersonID");
					if(locPersonId != null)
					{
						if(TextUtils.isEmpty(locPersonId))
							locPersonId = null;
					}
					
					m_strLocationPersonID = locPersonId;
				}
                
                if(_jsonSettings.has("PrePaid"))
                {
                    if(_jsonSettings.isNull("PrePaid") == false)
                    {
                        // A local catch, so a value that is not a number leaves PrePaid false
                        // without aborting the rest of the constructor.
                        try
                        {
                            m_bPrePaid = _jsonSettings.getInt("PrePaid") == 1;
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                // A JSON null value makes getInt throw; the catch leaves the flag false.
                if(_jsonSettings.has("AllowGoogleAnalytics"))
                {
                    try
                    {
                        m_allowGoogleAnalytics = _jsonSettings.getInt("AllowGoogleAnalytics") == 1;
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // Called even when the key is absent, so analytics is switched off unless the
                // server sends 1.
                AnalyticsHelper.setEnableAnalytics(m_allowGoogleAnalytics);
				
				saveSettings();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a JSON object with the same key names the JSON constructor reads, so new Settings(new
	 * JSONObject(stored string)) rebuilds this snapshot. Store data comes from preferences, not
	 * from fields, and the result replaces PREF_SETTINGS entirely.
	 */
	public void saveSettings() {
		JSONObject jsonSettings = new JSONObject();
		JSONObject storeData = new JSONObject();
		try {
			storeData.put("Version",Preferences.getPreference(SlitteApp.getAppContext(),
					"PREF_MARKET_VERSION", 0));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// org.json drops a key when put receives null, so a missing market URL leaves no URL
			// key in the stored object.
			storeData.put("URL",Preferences.getPreference(SlitteApp.getAppContext(),
					"PREF_MARKET_URL", null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			jsonSettings.put("StoreData",storeData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONObject uacGroups = new JSONObject();
		
		// With no group list, an empty UACGroups object is still written; on reload it has no
		// Items array, so the admin flag is left unchanged.
		if(m_uacGroups != null)
		{
			JSONArray items = new JSONArray();
		
			// Each group's active state is written, so toggles made through setUACGroupsActive
			// survive a reload only after this method runs again.
			for(UACGroup uacgroup : m_uacGroups)
			{
				items.put(uacgroup.toJSON());
			}
			
			try {
				uacGroups.put("Items",items);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			jsonSettings.put("UACGroups",uacGroups);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jsonSettings.put("SendTestpush", m_iSendTestPush);
			jsonSettings.put("AcceptPayPal", m_iAcceptPayPal);
			jsonSettings.put("IntercomTimeStamp", m_iInterComTimestamp);
			jsonSettings.put("DisableIntercom", m_iDisableIntercom);
			// Null strings here are dropped as keys; on reload optString gives "" for the stream
			// and branding URLs, while the isNull checks keep splash and ticker URLs null.
			jsonSettings.put("RadioStreamURL",m_strStreamURL);
			jsonSettings.put("SplashBrandingTimeStamp", m_iSplashBrandingTimeStamp);
			jsonSettings.put("SplashBrandingURL",m_strSplashBrandingURL);
			jsonSettings.put("PushInterCom",m_iPushInterCom);

			jsonSettings.put("Abholdienst", m_iAbholdienst);
			jsonSettings.put("AcceptTobitCard", m_iAcceptTobitCard);
			jsonSettings.put("FacebookConnect", m_iFacebookConnect);
			jsonSettings.put("PushConfirm", m_iPushConfirm);
			jsonSettings.put("PushNews", m_iPushNews);
			jsonSettings.put("PushEvents", m_iPushEvents);
			jsonSettings.put("SkipAccountCheck", m_iSkipAccountCheck);
			jsonSettings.put("OrderTypeID", m_iOrderTypeId);
			jsonSettings.put("OrderModeID", m_iOrderModeId);
			jsonSettings.put("SplashTimeStamp", m_iSplashTimeStamp);
			jsonSettings.put("SplashURL", m_strSplashURL);
			jsonSettings.put("TickerImageTimeStamp", m_iTickerBackgroundImageTimeStamp);
			jsonSettings.put("TickerImageURL",m_strTickerBackgroundImageURL);
			jsonSettings.put("DisablePayByApp", m_diablePayByApp ? 1 : 0);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String orderAdressFields = null;
		
		if(m_sOrderAddressFields != null)
		{
			for(int i = 0; i < m_sOrderAddressFields.size(); i++)
			{
				String splitter = "";
				
				if(i > 0)
					splitter = "|";
				
				// Joins with a bar before every element but the first, the inverse of the split in
				// the JSON constructor: ["Street", "City"] becomes "Street|City". An empty or null
				// list leaves null, so the key is omitted.
				orderAdressFields = (orderAdressFields == null ? "" : orderAdressFields) + splitter + m_sOrderAddressFields.get(i); 
			}
		}
		try {
			jsonSettings.put("OrderAddressFields", orderAdressFields);
			jsonSettings.put("OrderPickupTime",m_sOrderPickUpTimes);
			jsonSettings.put("LocationPersonID", m_strLocationPersonID);
            jsonSettings.put("PrePaid", m_bPrePaid ? 1 : 0);
            jsonSettings.put("AllowGoogleAnalytics", m_allowGoogleAnalytics ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Preferences.setPreference(SlitteApp.getAppContext(),
				"PREF_SETTINGS", jsonSettings.toString());

	}

	/**
	 * Compares only the four push flags; a null argument counts as no change.
	 */
	public boolean hasPushChanged(Settings _otherSettings) {
		boolean result = false;

		if (_otherSettings != null) {
			if (m_iPushNews != _otherSettings.getPushNews() || 
				m_iPushEvents != _otherSettings.getUsePushEvents() ||
				m_iPushConfirm  != _otherSettings.getPushConfirm() ||
				m_iPushInterCom != _otherSettings.getPushInterCom()) {
				result = true;
			}
		}

		return result;
	}

	public int getAbholdienst() {
		return m_iAbholdienst;
	}

	public int getAcceptsTobitCard() {
		return m_iAcceptTobitCard;
	}
	
	public int getFacebookConnect() {
		return m_iFacebookConnect;
	}   


	public void setUsePushConfirm(int _iUsePush) {
		m_iPushConfirm = _iUsePush;
	}

	public int getPushConfirm() {
		return m_iPushConfirm;
	}

	public void setUsePushNews(int _iUsePush) {
		m_iPushNews = _iUsePush;
	}

	public int getPushNews() {
		return m_iPushNews;
	}

	public void setUsePushEvents(int _iUsePush) {
		m_iPushEvents = _iUsePush;
	}

	public int getUsePushEvents() {
		return m_iPushEvents;
	}

	public int getSkipAccountCheck() {
		return m_iSkipAccountCheck;
	}

	public int getOrderTypeId() {
		return m_iOrderTypeId;
	}

	public int getOrderModeId() {
		return m_iOrderModeId;
	}

	public int getSplashTimeStamp() {
		return m_iSplashTimeStamp;
	}
	
	public String getSplashURL() {
		return m_strSplashURL;
	}
	
	public int getTickerBackgroundImageTimeStamp() {
		return m_iTickerBackgroundImageTimeStamp;
	}
	
	public String getTickerBackgroundImageURL() {
		return m_strTickerBackgroundImageURL;
	}

	/**
	 * Sends just the four push flags; returns null instead of a partial object if a put fails.
	 */
	public JSONObject pushSettingsToJSON() {
		JSONObject object = null;
		Logger.enter();
		try {
			object = new JSONObject();
			object.put("PushNews", m_iPushNews);
			object.put("PushEvents", m_iPushEvents);
			object.put("PushConfirm", m_iPushConfirm);
			object.put("PushInterCom", m_iPushInterCom);
		} catch (JSONException e) {
			object = null;
			e.printStackTrace();
		}

		return object;
	}

	public int getInterComTimestamp() {
		return m_iInterComTimestamp;
	}

	public void setInterComTimestamp(int _iInterComTimestamp) {
		this.m_iInterComTimestamp = _iInterComTimestamp;
	}

	public int getDisableIntercom() {
		return m_iDisableIntercom;
	}

	public void setDisableIntercom(int _iDisableIntercom) {
		this.m_iDisableIntercom = _iDisableIntercom;
	}

	/**
	 * No file descriptors are written, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the read order in the Parcel constructor; keep the two in step.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_iAbholdienst);
		dest.writeInt(m_iAcceptTobitCard);
		dest.writeInt(m_iFacebookConnect);
		dest.writeInt(m_iPushConfirm);
		dest.writeInt(m_iPushNews);
		dest.writeInt(m_iPushEvents);
		dest.writeInt(m_iSkipAccountCheck);
		dest.writeInt(m_iOrderTypeId);
		dest.writeInt(m_iOrderModeId);
		dest.writeInt(m_iSplashTimeStamp);
		dest.writeString(m_strSplashURL);
		dest.writeInt(m_iTickerBackgroundImageTimeStamp);
		dest.writeString(m_strTickerBackgroundImageURL);
		dest.writeInt(m_iDisableIntercom);
		dest.writeInt(m_iInterComTimestamp);
		dest.writeInt(m_iSplashBrandingTimeStamp);
		dest.writeString(m_strSplashBrandingURL);
		dest.writeInt(m_iPushInterCom);
		dest.writeInt(m_iAcceptPayPal);
	}

	/**
	 * Used by Android to rebuild instances through the Parcel constructor.
	 */
	public static final Creator<Settings> CREATOR = new Creator<Settings>() {
		@Override
		public Settings createFromParcel(Parcel in) {
			return new Settings(in);
		}

		@Override
		public Settings[] newArray(int size) {
			return new Settings[size];
		}
	};

	public String getStreamURL() {
		return m_strStreamURL;
	}

	public void setStreamURL(String m_strStreamURL) {
		this.m_strStreamURL = m_strStreamURL;
	}

	public boolean isAdmin() {
		return (m_iIsAdmin != 0);
	}

	public void setIsAdmin(boolean _bIsAdmin) {
		this.m_iIsAdmin = !_bIsAdmin ? 0 : 1;
	}

	public int getSplashBrandingTimeStamp() {
		return m_iSplashBrandingTimeStamp;
	}

	public void setSplashBrandingTimeStamp(int _iSplashBrandingTimeStamp) {
		this.m_iSplashBrandingTimeStamp = _iSplashBrandingTimeStamp;
	}

	public String getSplashBrandingURL() {
		return m_strSplashBrandingURL;
	}

	public void setSplashBrandingURL(String _strSplashBrandingURL) {
		this.m_strSplashBrandingURL = _strSplashBrandingURL;
	}

	public int getPushInterCom() {
		return m_iPushInterCom;
	}

	public void setPushInterCom(int _iPushInterCom) {
		this.m_iPushInterCom = _iPushInterCom;
	}

	/**
	 * Only exactly 1 counts as accepted; a stored 2 reads as false.
	 */
	public boolean getAcceptPayPal() {
		return m_iAcceptPayPal == 1;
	}

	public void setAcceptPayPal(boolean _bAcceptPayPal) {
		this.m_iAcceptPayPal = _bAcceptPayPal ? 1 : 0;
	}

	public int getSendTestPush() {
		return m_iSendTestPush;
	}
	
	/**
	 * Returns false whenever no facebook_access_token preference exists, even if the group is
	 * listed. Otherwise a group matches on ID or on name, so either argument alone can match.
	 */
	public boolean isInUACGroup(int _groupID, String _name)
	{
		boolean retval = false;
		
		if(Preferences.getPreference(SlitteApp.getAppContext(), "facebook_access_token", null) != null)
		{
			if(m_uacGroups != null && m_uacGroups.size() > 0)
			{
				for(UACGroup group : m_uacGroups)
				{
					if(group.getGroupID() == _groupID  || group.getGroupName().equals(_name))
					{
						retval = true;
						break;
					}
				}
			}
		}
		
		return retval;
	}
	
	/**
	 * Returns the internal list itself, so changes by the caller change this object; may be null.
	 */
	public ArrayList<UACGroup> getUACGroups()
	{
		return m_uacGroups;
	}
	
	/**
	 * Copies the active state onto the first stored group with the same ID; IDs not in the stored
	 * list are ignored. Changes stay in memory until saveSettings is called.
	 */
	public void setUACGroupsActive(ArrayList<UACGroup> _groups)
	{
		if(_groups != null && _groups.size() > 0)
		{
			if(m_uacGroups != null && m_uacGroups.size() > 0)
			{
				for(int i = 0; i < _groups.size(); i++)
				{
					for(int j = 0; j < m_uacGroups.size(); j++)
					{
						if(_groups.get(i).getGroupID() == m_uacGroups.get(j).getGroupID())
						{
							Logger.e("UAC Setting: " + m_uacGroups.get(j).getGroupID() + " " + _groups.get(i).isActive());
							m_uacGroups.get(j).setActive(_groups.get(i).isActive());
							break;
						}
					}
				}
			}
		}
	}

	public boolean hasDisablePayByApp() {
		return m_diablePayByApp;
	}
	
	public ArrayList<String> getOrderAddressFields() {
		return m_sOrderAddressFields;
	}
	
	public String getOrderPickUpTimes() {
		return m_sOrderPickUpTimes;
	}
	
	public String getLocationPersonID()
	{
		return m_strLocationPersonID;
	}
    
    public boolean isPrePaid()
    {
        return m_bPrePaid;
    }
	
	/**
	 * Returns the IDs of inactive groups in list order, which includes group 1 on API level 11 and
	 * above unless it was re-enabled; the list is empty, never null, when there are no groups.
	 */
	public ArrayList<Integer> getDisableUACGroupIDs()
	{
		ArrayList<Integer> retval = new ArrayList<Integer>();
		
		if(m_uacGroups != null && m_uacGroups.size() > 0)
		{
			for(UACGroup group : m_uacGroups)
			{
				if(group.isActive() == false)
				{
					retval.add(group.getGroupID());
				}
			}
		}
		
		return retval;
	}
}
