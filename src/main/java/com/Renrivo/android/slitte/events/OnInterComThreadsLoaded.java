/*
 * Signals loaded threads, optionally carrying one thread UID.
 */
package com.Renrivo.android.slitte.events;

public class OnInterComThreadsLoaded {

	private String m_threadUID;
	
	/**
	 * Leaves m_threadUID null, so getThreadUID returns null.
	 */
	public OnInterComThreadsLoaded() {
		
	}
	
	public OnInterComThreadsLoaded(String _threadUID) {
		m_threadUID = _threadUID;
	}
	
	public String getThreadUID() {
		return m_threadUID;
	}
	
}
