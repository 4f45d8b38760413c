/*
 * Holds login credentials or an RFID card used for accounting and serializes them into a JSON
 * object whose fields depend on the app mode and a kiosk preference.
 */
package com.Renrivo.android.slitte.network.data;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Location;
import com.Renrivo.android.slitte.utils.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountingData {
	private int m_iAccountingTypeId;
	private String m_strLoginName;
	private String m_strCardRFID;
	private String m_strPasswordMD5;
	
	public AccountingData() {
		m_iAccountingTypeId = 0;
		m_strLoginName = null;
		m_strCardRFID = null;
		m_strPasswordMD5 = null;
	}
	
	/**
	 * Card and password stay null here; set them through the setters before calling toJSON if they
	 * are needed.
	 */
	public AccountingData(Location _clsLocation) {
		m_iAccountingTypeId = _clsLocation.getAccountingTypeId();
		m_strLoginName = _clsLocation.getTobitNetName();
	}
	
	public int getAccountingTypeId() {
		return m_iAccountingTypeId;
	}
	
	public void setAccountingTypeId(int _iAccountingTypeId) {
		this.m_iAccountingTypeId = _iAccountingTypeId;
	}
	
	public String getLoginName() {
		return m_strLoginName;
	}
	
	public void setLoginName(String _strLoginName) {
		this.m_strLoginName = _strLoginName;
	}
	
	public String getCardRFID() {
		return m_strCardRFID;
	}
	
	public void setCardRFID(String _strCardRFID) {
		this.m_strCardRFID = _strCardRFID;
	}
	
	public String getPassword() {
		return m_strPasswordMD5;
	}
	
	public void setPassword(String _strPassword) {
		this.m_strPasswordMD5 = _strPassword;
	}
	
	public JSONObject toJSON() {
		JSONObject jsonObject = null;
		try {
			jsonObject =  new JSONObject();
			jsonObject.put("AccountingTypeID", this.m_iAccountingTypeId);
			
			// slitte pro without net payment in kiosk mode pays by RFID card
			if(!SlitteApp.isSlittePro() || Preferences.getPreference(SlitteApp.getAppContext(), "net_payment_activated_for_kiosk_mode", false)) {
				jsonObject.put("LoginName", this.m_strLoginName);
				jsonObject.put("PasswordHash", this.m_strPasswordMD5);
			}
			else {
				// support RFID for Payment
				jsonObject.put("CardRFID", this.m_strCardRFID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On JSONException callers get null rather than a partly filled object.
			jsonObject = null;
		}
		return jsonObject;
	}
}
