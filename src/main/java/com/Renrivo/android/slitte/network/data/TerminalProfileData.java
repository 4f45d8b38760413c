/*
 * Extracts the cash payment card and terminal profile ID from the TerminalProfileData object of a
 * JSON response, leaving either one null when it is absent.
 */
package com.Renrivo.android.slitte.network.data;

import com.Renrivo.android.helpers.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalProfileData {
	private String m_strCashPaymentCard;
	private String m_strTerminalProfileId;
	
	public TerminalProfileData(JSONObject _response) {
		Logger.enter();
		m_strCashPaymentCard = null;
		m_strTerminalProfileId = null;
		
		if(m_strTerminalProfileId != null) {
			return;
		}
		
		if (_response == null) {
			return;
		}
		
		// Both a missing key and an explicit JSON null leave both fields null.
		if(!_response.has("TerminalProfileData") || _response.isNull("TerminalProfileData")) {
			return;
		}
		
		try {
			JSONObject terminalProfileDataObject = _response.getJSONObject("TerminalProfileData");
			if (terminalProfileDataObject != null && terminalProfileDataObject.has("CashPaymentCard")) {
				m_strCashPaymentCard = terminalProfileDataObject.getString("CashPaymentCard");
			}
			if (terminalProfileDataObject != null && terminalProfileDataObject.has("TerminalProfileID")) {
				m_strTerminalProfileId = terminalProfileDataObject.getString("TerminalProfileID");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCashPaymentCard() {
		return m_strCashPaymentCard;
	}
	
	public String getTerminalProfileId() {
		return m_strTerminalProfileId;
	}
}
