/*
 * Pairs a fixed title with a checked flag; only the flag can change after construction, through
 * setActive.
 */
package com.Renrivo.android.slitte.data.model;

/**
 * Eintrag eines Dialogs mit Checkboxen (DialogCheckBoxAdapter): Titel und Haken
 */
public class DialogCheckBox
{
	private String	m_strTitle;
	private boolean	m_bActive;

	public DialogCheckBox(String _strTitle, boolean _bActive)
	{
		m_strTitle	= _strTitle;
		m_bActive	= _bActive;
	}

	public String getTitle()
	{
		return m_strTitle;
	}

	public boolean getActive()
	{
		return m_bActive;
	}

	public void setActive(boolean _bActive)
	{
		m_bActive = _bActive;
	}
}
