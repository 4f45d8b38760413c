package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.beacon.models.SlitteBeacon;
import com.Renrivo.android.helpers.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ein Beacon der Location (aus den Serverdaten, Tabelle beacons) bzw. ein Eintrag der Beacon-Historie.
 * Major/Minor sind die iBeacon-Werte, TobitMajor/TobitMinor die daraus berechneten Tobit-Werte.
 */
public class BeaconModel extends SlitteBeacon
{
	private int		m_iID;
	private String	m_strShowName;
	private int		m_iSubNumber;
	private String	m_strPushMessage;
	private int		m_iAction;
	private String	m_strActionParameter;

	public BeaconModel(String _strMac, String _strUUID, int _iMajor, int _iMinor)
	{
		super(_strMac, _strUUID, _iMajor, _iMinor);

		// Only the scan values go to SlitteBeacon. The server fields stay 0 or null until their
		// setters are called.
		m_iID				= 0;
		m_strShowName		= null;
		m_iSubNumber		= 0;
		m_strPushMessage	= null;
		m_iAction			= 0;
		m_strActionParameter = null;
	}

	/**
	 * Prueft, ob ein gefundener Beacon dieser Beacon ist (UUID, Major und Minor wie beim Scan in BeaconManager)
	 * @param _beacon	gefundener Beacon
	 * @return	wahr, wenn UUID, Major und Minor uebereinstimmen
	 */
	public boolean isSlitteBeacon(SlitteBeacon _beacon)
	{
		// A null UUID on this beacon never matches. _beacon itself must not be null, but its UUID
		// may be, which gives false. UUIDs match regardless of letter case.
		return getUUID() != null
				&& getUUID().equalsIgnoreCase(_beacon.getUUID())
				&& getMajor() == _beacon.getMajor()
				&& getMinor() == _beacon.getMinor();
	}

	public int getID()
	{
		return m_iID;
	}

	public void setID(int _iID)
	{
		m_iID = _iID;
	}

	public String getShowName()
	{
		return m_strShowName;
	}

	public void setShowName(String _strShowName)
	{
		m_strShowName = _strShowName;
	}

	public int getSubNumber()
	{
		return m_iSubNumber;
	}

	public void setSubNumber(int _iSubNumber)
	{
		m_iSubNumber = _iSubNumber;
	}

	/**
	 * @return	Text der Willkommens-Benachrichtigung, null/leer = keine Benachrichtigung
	 */
	public String getPushMessage()
	{
		return m_strPushMessage;
	}

	public void setPushMessage(String _strPushMessage)
	{
		m_strPushMessage = _strPushMessage;
	}

	/**
	 * @return	Aktion beim Tippen auf die Benachrichtigung (BeaconNotiBroadcastReceiver)
	 */
	public int getAction()
	{
		return m_iAction;
	}

	public void setAction(int _iAction)
	{
		m_iAction = _iAction;
	}

	public String getActionParameter()
	{
		return m_strActionParameter;
	}

	public void setActionParameter(String _strActionParameter)
	{
		m_strActionParameter = _strActionParameter;
	}

	/**
	 * Beacon fuer JavaScript (getBeacons), gleiche Schluessel wie in den Serverdaten
	 * @return	JSON-Objekt des Beacons
	 */
	public JSONObject toJSON()
	{
		Logger.enter();

		JSONObject retval = new JSONObject();
		try
		{
			retval.put("ID", m_iID);
			// Null strings are stored as JSONObject.NULL, because put with a null value removes
			// the key. This keeps every key present for JavaScript.
			retval.put("Name", m_strShowName == null ? JSONObject.NULL : m_strShowName);
			retval.put("UUID", getUUID() == null ? JSONObject.NULL : getUUID());
			retval.put("Major", getMajor());
			retval.put("Minor", getMinor());
			retval.put("TobitMajor", getTobitMajor());
			retval.put("TobitMinor", getTobitMinor());
			retval.put("SubNumber", m_iSubNumber);
			retval.put("PushMessage", m_strPushMessage == null ? JSONObject.NULL : m_strPushMessage);
			retval.put("Action", m_iAction);
			retval.put("ActionParameter", m_strActionParameter == null ? JSONObject.NULL : m_strActionParameter);
		}
		catch (JSONException e)
		{
			// On failure the object filled so far is returned. The method never returns null.
			e.printStackTrace();
		}
		return retval;
	}

	/**
	 * Eintrag der Beacon-Historie fuer JavaScript (getBeaconHistory)
	 * @return	JSON-Objekt mit Beacon-ID, Werten und Zeitpunkt (Unix-Sekunden)
	 */
	public JSONObject toJSONForHistory()
	{
		Logger.enter();

		JSONObject retval = new JSONObject();
		try
		{
			retval.put("ID", m_iID);
			retval.put("UUID", getUUID() == null ? JSONObject.NULL : getUUID());
			retval.put("Major", getMajor());
			retval.put("Minor", getMinor());
			retval.put("TobitMajor", getTobitMajor());
			retval.put("TobitMinor", getTobitMinor());
			retval.put("Timestamp", getLastFound());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return retval;
	}
}
