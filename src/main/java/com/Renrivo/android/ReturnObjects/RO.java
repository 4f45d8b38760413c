/*
 * Wraps a result value together with an integer code and a message, and sets the public ok flag
 * only when the code equals ReturnCodes.OK.
 */
package com.Renrivo.android.ReturnObjects;

public class RO<ReturnObject> {
	private final Integer nCode;
	private final String strMessage;
	private final ReturnObject returnObject;
	
	public final boolean ok;
	
	// Constructors
	public RO(ReturnObject _returnObject) {
		this.nCode = ReturnCodes.OK;
		this.strMessage = "";
		this.returnObject = _returnObject;
		this.ok = true;
	}
	
	public RO(Integer _nCode, String _strMessage, ReturnObject _returnObject) {
		this.nCode = _nCode;
		this.strMessage = _strMessage;
		this.returnObject = _returnObject;
		// A null code throws NullPointerException here when intValue is called.
		this.ok = _nCode.intValue() == ReturnCodes.OK ? true : false;
	}
	
	public Integer getCode(){ 
		return nCode; 
	}
	public String getMessage(){ 
		return strMessage; 
	}
	public ReturnObject getObject() {
		return returnObject;
	}
	public int getBaseCode() { 
		// Rounds the code down to a multiple of 1000 by integer division, e.g. 123456 becomes
		// 123000.
		return ReturnCodes.base(nCode); 
	}
	
	public String getFullMessage() {
		return "Fehler " + getCode() + ": " + getMessage();
	}
	
}
