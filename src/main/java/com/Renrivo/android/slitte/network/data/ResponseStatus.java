/*
 * Copies five values of a status JSON object into fields once, at construction, and exposes them
 * through getters; numeric values fall back to -1 and text values to null when their key is
 * absent.
 */
package com.Renrivo.android.slitte.network.data;

import org.json.JSONObject;

/**
 * Das Objekt "ResponseStatus" der BarForce- und TKWY-Antworten; der Code ist die Ordinalzahl von ResponseStatusType oder ein Sondercode (201, 300)
 */
public class ResponseStatus
{
	private int m_iStatus;
	private int m_iStatusCode;
	private String m_strStatusMessage;
	private String m_strStatusText;
	private String m_strExceptionText;

	/**
	 * Takes the status object itself, not the enclosing response that RespData receives, and a
	 * null argument throws NullPointerException.
	 */
	public ResponseStatus(JSONObject _jsonResponseStatus)
	{
		m_iStatus = _jsonResponseStatus.optInt("Status", -1);
		// Status and StatusCode are separate keys, and -1 in either means the key was missing or
		// held no number.
		m_iStatusCode = _jsonResponseStatus.optInt("StatusCode", -1);
		m_strStatusMessage = _jsonResponseStatus.optString("StatusMessage", null);
		m_strStatusText = _jsonResponseStatus.optString("StatusText", null);
		m_strExceptionText = _jsonResponseStatus.optString("ExceptionText", null);
	}

	public int getStatus()
	{
		return m_iStatus;
	}

	public int getStatusCode()
	{
		return m_iStatusCode;
	}

	public String getStatusMessage()
	{
		return m_strStatusMessage;
	}

	public String getStatusText()
	{
		return m_strStatusText;
	}

	public String getExceptionText()
	{
		return m_strExceptionText;
	}
}
