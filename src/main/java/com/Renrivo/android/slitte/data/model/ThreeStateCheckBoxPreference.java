/*
 * Models one settings row with a title, summary and key, plus four on/off flags for push, sound,
 * vibrate and speech, and turns the flag combination into one of three checkbox drawables. Two
 * labels and all three drawables are loaded from the application context as each instance is
 * built, so that context must exist before construction. getDrawable reads the flags and the
 * speech-enabled switch to pick a drawable.
 */
package com.Renrivo.android.slitte.data.model;

import android.graphics.drawable.Drawable;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

public class ThreeStateCheckBoxPreference
{
	public static enum States
	{
		UNCHECKED, 
		CHECKED,
		TRISTATE,
	}
	
	private String m_title = null;
	private String m_summary = null;
	private String m_key = null;
	private boolean m_enabled = true;
	/**
	 * When false, the speech flag is left out of the fully-checked test in getDrawable.
	 */
	private boolean m_speechenabled = false; 

	private boolean m_activePush    	= false;
	private boolean m_activeSound 		= false;
	private boolean m_activeVibrate 	= false;
	private boolean m_activeSpeech 		= false;
	/**
	 * This label is a fixed string; the two labels below come from string resources.
	 */
	private String	m_sActiveSound 		= "Sound";
	private String 	m_sActiveVibrate 	= SlitteApp.getAppContext().getString( R.string.title_push_vibration);
	private String 	m_sText2Speech 		= SlitteApp.getAppContext().getString(R.string.title_push_language);
	
	/**
	 * These drawables are field initializers, so they load before the constructor body runs, once
	 * for each instance.
	 */
	private Drawable m_dUnChecked = SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_normal);
	private Drawable m_dChecked = SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_checked);
	private Drawable m_dTristate  = SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_tristate);
	
	public ThreeStateCheckBoxPreference (
			String _title, 
			String _summary, 
			String _key)
	{	
		m_title = _title;
		setSummary(_summary);
		m_key = _key;
	}
	
	public String getTitle()
	{
		return m_title;
	}
	
	public String getSummary()
	{
		return m_summary;
	}
	
	public void setSummary(String _summary)
	{
		m_summary = _summary;
	}
	
	public String getKey()
	{
		return m_key;
	}

	/**
	 * Checked needs every relevant flag set, tristate needs any flag set, and unchecked means none
	 * is set. Example: sound, vibrate and push on with speech off gives checked when speech is
	 * disabled, but tristate when speech is enabled.
	 */
	public Drawable getDrawable()
	{
		Drawable retval = m_dUnChecked;

		if (getActiveSound() && getActiveVibrate() && getActivePush() && getActiveSpeech())
		{
			retval = m_dChecked;
		}
		else if (!isSpeechEnabled() && getActiveSound() && getActiveVibrate() && getActivePush())
		{
			retval = m_dChecked;
		}
		else if (getActiveSound())
		{
			retval = m_dTristate;
		}
		else if (getActiveVibrate())
		{
			retval = m_dTristate;
		}
		else if (getActivePush())
		{
			retval = m_dTristate;
		}
		else if (getActiveSpeech())
		{
			retval = m_dTristate;
		}
		
		return retval;
	}
	
	public boolean getActivePush()
	{
		return m_activePush;
	}
	
	public void setActivePush(boolean _value)
	{
		m_activePush = _value;
	}

	public boolean getActiveSound()
	{
		return m_activeSound;
	}
	
	public void setActiveSound(boolean _value)
	{
		m_activeSound = _value;
	}
	
	public boolean getActiveVibrate()
	{
		return m_activeVibrate;
	}
	
	public boolean getActiveSpeech()
	{
		return m_activeSpeech;
	}

	public void setActiveVibrate(boolean _value)
	{
		m_activeVibrate = _value;
	}
	
	public void setActiveSpeech(boolean _value)
	{
		m_activeSpeech = _value;
	}
	
	public String getActiveSoundString()
	{
		return m_sActiveSound;
	}

	public String getActiveVibrateString()
	{
		return m_sActiveVibrate;
	}

	public String getActiveSpeachString()
	{
		return m_sText2Speech;
	}

	public boolean isEnabled()
	{
		return m_enabled;
	}
	
	public void setEnabled(boolean _value)
	{
		m_enabled = _value;
	}

	public boolean isSpeechEnabled()
	{
		return m_speechenabled;
	}
	
	/**
	 * Changing this switch can move the drawable between checked and tristate without touching any
	 * flag.
	 */
	public void setSpeechEnabled(boolean _value)
	{
		m_speechenabled = _value;
	}

	
}
