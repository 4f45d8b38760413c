package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

/**
 * Diese Klasse repräsentiert ein Item im Optionen Dialog.
 * Dies ist eine allgemeine Klasse, welche noch weiter spezialisiert werden muss, um einen
 * vollständigen Listeneintrag zu repräsentieren.
 * @param <T>	Wert, welchen das Item später repräsentiert
 */
public class OptionDialogItem<T>
{
	private T m_value;
	private String m_title;
	private IValueCallback<T> m_callback;


	/**
	 * Konstruktor für ein neues OptionsDialogItem
	 * @param _title		Titel des Items (Erscheint in der Dialogliste).
	 * @param _callback		Callback welches nach dem Klicken auf das Item ausgeführt wird.
	 */
	public OptionDialogItem (String _title, IValueCallback<T> _callback)
	{
		// The value is not set here and stays null until setValue is called.
		m_title = _title;
		m_callback = _callback;
	}

	/**
	 * Getter für den Titel
	 * @return	Titel des Items
	 */
	public String getTitle ()
	{
		return m_title;
	}

	/**
	 * Getter für das IValueCallback welches beim Klicken auf das Item aufgerufen wird.
	 * @return	IValueCallback
	 */
	public IValueCallback<T> getCallback()
	{
		return m_callback;
	}

	/**
	 * Getter für den Wert, welchen das Item repräsentiert
	 * @return	Wert, welchen das Item repräsentiert (Generic)
	 */
	public T getValue ()
	{
		return m_value;
	}

	/**
	 * Setter für den Wert, welchen das Item repräsentiert
	 * @param _value	Wert, welchen das Item repräsentieren soll. (Generic)
	 */
	public void setValue (T _value)
	{
		// The value can change after construction, and getValue returns whatever was set last.
		m_value = _value;
	}
}
