/*
 * Wraps a byte array with a code and a message, and adds accessors for the array and its length.
 */
package com.Renrivo.android.ReturnObjects;

/**
 * ReturnObject fuer Byte Arrays 
 */
public class ROByteArray extends RO<byte[]> {
	
	/**
	 * Initialized after the superclass constructor, so it copies the already computed flag into a
	 * field that hides the inherited one.
	 */
	public final boolean ok = super.ok;
	
	public ROByteArray(Integer _nCode, String _strMessage, byte[] _returnByteArray) {
		super(_nCode, _strMessage, _returnByteArray);
	}

	public ROByteArray(byte[] _returnByteArray) {
		super(ReturnCodes.OK, "", _returnByteArray);
	}
	
	// ***** Getters *****
	@Override
	public Integer getCode() {
		return super.getCode();
	}
	@Override
	public String getMessage() {
		return super.getMessage();
	}
	public byte[] getByteArray(){
		return super.getObject();
	}
	public int getSize(){
		return super.getObject().length;
	}
}
