/*
 * Host actions for the chat screens: Facebook login with result callbacks, a loading indicator,
 * queued runnables and switching to a thread's fragment.
 */
package com.Renrivo.android.interfaces;

import com.Renrivo.android.slitte.json.intercom.JsonInterComThreadModel;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;

public interface IInterComAction {
	public void facebookConnect(ICallback _callbackSuccess,ICallback _callbackFailure,
			boolean _fForceToLogin);

	public void showLoading(boolean _fShow);

	public void addCallback(Runnable _callback);
	
	public void switchFragments(JsonInterComThreadModel _threadInfo);

}
