/*
 * Collects app, user, location and device details for a request and flattens them into one
 * JSONObject through toJSON, nesting the device data's own JSON.
 */
package com.Renrivo.android.slitte.network.data;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.DeviceData;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestData {
	/**
	 * Has a setter but no getter; its value is read only by toJSON.
	 */
	private String m_strSiteId;
	
	private String m_strAppVersion;
	private String m_strAppName;
	private String m_strOSName;
	private String m_strFBUserId;
	private String m_strFBAccessToken;
	private String m_strPersonID;
	/**
	 * Location and language IDs are ints, so unset ones are sent as 0.
	 */
	private int m_iLocationID;
	private int m_iLanguageId;
	private DeviceData m_DeviceData;

	public void setSiteId(String _strSiteId) { this.m_strSiteId = _strSiteId; }
	public String getAppVersion() { return m_strAppVersion; }
	public void setAppVersion(String _strAppVersion) { this.m_strAppVersion = _strAppVersion; }
	public String getAppName() { return m_strAppName; }
	public void setAppName(String _strAppName) { this.m_strAppName = _strAppName; }
	public String getOSName() { return m_strOSName; }
	public void setOSName(String _strOSName) { this.m_strOSName = _strOSName; }
	public String getFBUserID() { return m_strFBUserId; }
	public void setFBUserId(String _strFBUserId) { this.m_strFBUserId = _strFBUserId; }
	public String getFBAccessToken() { return m_strFBAccessToken; }
	public void setFBAccessToken(String _strFBAccessToken) { this.m_strFBAccessToken = _strFBAccessToken; }
	public int getLanguageId() { return m_iLanguageId; }
	public void setLanguageId(int _iLanguageId) { this.m_iLanguageId = _iLanguageId; }
	public DeviceData getDeviceData() { return m_DeviceData; }
	public void setDeviceData(DeviceData _DeviceData) { this.m_DeviceData = _DeviceData; }
	public void setPersonID(String _personID) { m_strPersonID = _personID;	}
	public String getPersonID() { return m_strPersonID; }
	
	/**
	 * Keys whose value is still null are left out, since org.json removes a key put with null. On
	 * JSONException the method returns null instead of a partial object.
	 */
	public JSONObject toJSON() {
		Logger.enter();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("SiteID", this.m_strSiteId);
    		jsonObject.put("AppVersion", this.m_strAppVersion);
    		jsonObject.put("AppName", this.m_strAppName);
    		jsonObject.put("OSName", this.m_strOSName);
    		jsonObject.put("FBUserID",  this.m_strFBUserId);
    		jsonObject.put("FBAccessToken", this.m_strFBAccessToken);
    		jsonObject.put("LanguageID", this.m_iLanguageId);
    		jsonObject.put("LocationID", this.m_iLocationID);
    		jsonObject.put("PersonID", this.m_strPersonID);
    		// The null check avoids calling toJSON on unset device data; in that case the
    		// DeviceData key is simply omitted.
    		jsonObject.put("DeviceData", null != m_DeviceData ? this.m_DeviceData.toJSON() : null);
		} catch (JSONException e) {
			jsonObject = null;
			e.printStackTrace();
		}
		return jsonObject;
	}
	public int getLocationID() {
		return m_iLocationID;
	}
	public void setLocationID(int m_iLocationID) {
		this.m_iLocationID = m_iLocationID;
	}
}
