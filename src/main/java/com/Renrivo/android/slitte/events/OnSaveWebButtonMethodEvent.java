package com.Renrivo.android.slitte.events;

import android.support.v4.app.Fragment;

import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;

/**
 * This event will be triggered if an save web button was pushed.
 * 
 *
 */
public class OnSaveWebButtonMethodEvent
{
	private final ActionBarWebButtonManager.WebButtonDataHolder m_webButtonDataHolder;

	/**
	 * Holds the Fragment by reference, so keeping this event alive also keeps that Fragment
	 * reachable.
	 */
	private final Fragment m_fragment;
	
	private final boolean m_bShow;
	
	/**
     * Constructor of the OnSaveWebButtonMethodEvent.
     * 
     * @param _data The data of the web button.
     * @param _fragment The current fragment is passed.
     * @param _bShow Boolean for dekide, if the button should be visible.
     */
	public OnSaveWebButtonMethodEvent(ActionBarWebButtonManager.WebButtonDataHolder _data, Fragment _fragment, boolean _bShow)
	{
		// All three values are final and stored as given, with no null checks on the data holder
		// or the fragment.
		m_webButtonDataHolder = _data;
		m_fragment = _fragment;
		m_bShow = _bShow;
	}

	/**
	 * 
	 * @return It returns the web button data holder.
	 */
	public ActionBarWebButtonManager.WebButtonDataHolder getWebButtonDataHolder() {
		return m_webButtonDataHolder;
	}
	
	/**
	 * 
	 * @return Returns the current fragment.
	 */
	public Fragment getFragment() {
		return m_fragment;
	}
	
	/**
	 * Boolean for decide, that the button is visible.
	 * @return It returns true, if the button is visible.
	 */
	public boolean isShow() {
		return m_bShow;
	}
	
}
