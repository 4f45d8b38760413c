package com.Renrivo.android.bluetooth.models;

import com.Renrivo.android.helpers.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A bluetooth device found by the scan.
 */
public class Device
{
	private final String m_strName;
	
	private final String m_strMac;
	
	// null, wenn das Geraet keine Services meldet
	private final ArrayList<String> m_alUuids;
	
	/**
	 * @param _strName Name of the device.
	 * @param _strMac MAC address of the device.
	 * @param _alUuids UUIDs of the services of the device, null if it reports none.
	 */
	public Device(String _strName, String _strMac, ArrayList<String> _alUuids)
	{
		m_strName = _strName;
		m_strMac = _strMac;
		m_alUuids = _alUuids;
	}
	
	/**
	 * @return The device as JSON object for the web page.
	 */
	public JSONObject toJSON()
	{
		Logger.enter();
		JSONObject jsonObject = new JSONObject();
		try
		{
			// A missing name becomes JSON null instead of being left out, so the page always sees
			// the key.
			jsonObject.put("Name", m_strName != null ? m_strName : JSONObject.NULL);
			// In org.json, put with a null value removes the key, so a null MAC leaves MAC out
			// entirely.
			jsonObject.put("MAC", m_strMac);
			// A device without UUIDs is sent as null, not as an empty array.
			jsonObject.put("UUIDs", m_alUuids != null ? new JSONArray(m_alUuids) : JSONObject.NULL);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonObject;
	}
}
