/*
 * Carries a status code and a status message for an account result; each setter stores a value
 * that the matching getter returns unchanged.
 */
package com.Renrivo.android.slitte.data.model;

/**
 *         contains additional information about account
 */

public class AccountResult {
	private int m_statusCode;
	private String m_statusMessage;	
	
	public void setStatusCode(int _code) {
		this.m_statusCode = _code;
	}

	public void setStatusMessage(String _message) {
		this.m_statusMessage = _message;
	}

	/**
	 * 
	 * @return statuscode
	 */
	public int getStatusCode() {
		return this.m_statusCode;
	}

	/**
	 * 
	 * @return statusmessage
	 */
	public String getStatusText() {
		// Returns the text stored by setStatusMessage, which stays null until that setter is
		// called.
		return this.m_statusMessage;
	}
}
