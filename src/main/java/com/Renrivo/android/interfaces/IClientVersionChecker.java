/*
 * Callback that receives a version check's status and message.
 */
package com.Renrivo.android.interfaces;

import com.Renrivo.android.helpers.ClientVersionChecker;

public interface IClientVersionChecker {
	public void callbackClientVersionCheckResult(ClientVersionChecker.eVersionCheckStati _eVersionCheckStatus, String _strMessage);
}
