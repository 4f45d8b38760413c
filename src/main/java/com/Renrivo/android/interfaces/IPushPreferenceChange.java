/*
 * Reports a push setting change for one message receiver.
 */
package com.Renrivo.android.interfaces;

public interface IPushPreferenceChange{

	public void callback(String _strMessageReceiverId,boolean _fState);

}
