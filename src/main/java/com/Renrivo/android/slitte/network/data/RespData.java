/*
 * Reads the nested status object of a response JSON once, at construction, and exposes its status
 * code and text through getters.
 */
package com.Renrivo.android.slitte.network.data;

import org.json.JSONObject;

/**
 * Der Status einer PayBit-Antwort aus ihrem Objekt "RespData": 1000 = ok, 1014 = ok ohne Daten
 */
public class RespData
{
	/**
	 * Stays -1 when the response has no nested object or that object has no usable status, so -1
	 * means no status was delivered.
	 */
	private int m_iStatus = -1;
	private String m_strResponseText;

	public RespData(JSONObject _jsonResponse)
	{
		JSONObject jsonRespData = _jsonResponse.optJSONObject("RespData");

		if (jsonRespData != null)
		{
			m_iStatus = jsonRespData.optInt("Status", -1);
			m_strResponseText = jsonRespData.optString("ResponseText", null);
		}
	}

	public int getStatus()
	{
		return m_iStatus;
	}

	public String getResponseText()
	{
		return m_strResponseText;
	}
}
