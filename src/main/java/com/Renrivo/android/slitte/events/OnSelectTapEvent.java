package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if the tabs was selected.
 * 
 *
 */
public class OnSelectTapEvent
{
	
	private final String m_strSelectedTabString;
	
	private final String m_strUrlParams;
	
	/**
	 * Constructor of the OnSelectTapEvent
	 * @param _strTab The _strTab parameter is passed to the object.
	 * @param _strUrlParams The _strUrlParams parameter is passed to the object.
	 */
	public OnSelectTapEvent(String _strTab, String _strUrlParams)
	{
		// Both strings are stored unchanged; the URL parameters are not parsed or encoded here,
		// and either may be null.
		m_strSelectedTabString = _strTab;
		m_strUrlParams = _strUrlParams;
	}
	
	/**
	 * 
	 * @return It returns the selectedTabString-param.
	 */
	public String getSelectedTabString() {
		return m_strSelectedTabString;
	}
	
	/**
	 * 
	 * @return It returns the    _strUrlParams-param.
	 */
	public String getUrlParams() {
		return m_strUrlParams;
	}
	
	
}
