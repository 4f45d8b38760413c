/*
 * Keeps two lists of push messages, a general one and an intercom one, persisted as JSON array
 * strings in app preferences under separate keys. Callers reach it through the lazily created
 * shared instance. The read methods parse the stored array and turn each entry into a
 * JsonPushBaseModel. The add methods read the whole array, append one message and write it all
 * back.
 */
package com.Renrivo.android.c2dm;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.json.push.JsonPushBaseModel;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C2DMMessageManager
{

	/**
	 * Created on the first getInstance call; the class holds no other fields, so every list lives
	 * only in preferences.
	 */
	private static C2DMMessageManager m_c2dmMessageManager = null;

	private C2DMMessageManager()
	{
		Logger.enter();
	}

	public static C2DMMessageManager getInstance()
	{
		Logger.enter();

		if (m_c2dmMessageManager == null)
		{
			m_c2dmMessageManager = new C2DMMessageManager();
		}
		return m_c2dmMessageManager;
	}

	public ArrayList<JsonPushBaseModel> getAllNotifications()
	{
		Logger.enter();

		ArrayList<JsonPushBaseModel> alDataModelReturnArray = new ArrayList<JsonPushBaseModel>();

		JSONArray jaSavedDataArray = null;
		try
		{
			// If the stored text is not a valid JSON array, the exception is logged and the null
			// check below substitutes an empty array, so the result is an empty list rather than
			// null.
			jaSavedDataArray = new JSONArray(Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES", "[]"));
		}
		catch (Exception _e)
		{
			Logger.e("Ausnahme 099_0001: ", _e);
		}

		if (jaSavedDataArray == null)
		{
			jaSavedDataArray = new JSONArray();
		}

		for (int i = 0; i < jaSavedDataArray.length(); i++)
		{
			try
			{
				Logger.e("JASONARRAY i: " + jaSavedDataArray.get(i).toString());
				// An element that is not a JSON object, or that the model constructor rejects,
				// throws here and only that entry is skipped; for example, three saved entries
				// with one bad give a list of two.
				alDataModelReturnArray.add(new JsonPushBaseModel((JSONObject) jaSavedDataArray.get(i)));
			}
			catch (Exception _e)
			{
				Logger.e("Ausnahme 099_0002: ", _e);
			}
		}

		return alDataModelReturnArray;
	}

	public void addPushMessages(JsonPushBaseModel _message)
	{
		JSONArray jaSavedDataArray = null;
		try
		{
			// If parsing fails, the new empty array later replaces the stored text, so the list
			// then holds only this message.
			jaSavedDataArray = new JSONArray(Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES", "[]"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

		if (jaSavedDataArray == null)
		{
			jaSavedDataArray = new JSONArray();
		}

		try
		{
			// If toJson throws, nothing is appended, but the unchanged array is still written
			// back.
			jaSavedDataArray.put(_message.toJson());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

		Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES", jaSavedDataArray.toString());
	}

	/**
	 * Mirrors getAllNotifications, but reads the separate intercom key, so the two lists never
	 * mix.
	 */
	public ArrayList<JsonPushBaseModel> getAllInterComNotifications()
	{
		Logger.enter();

		ArrayList<JsonPushBaseModel> alDataModelReturnArray = new ArrayList<JsonPushBaseModel>();

		JSONArray jaSavedDataArray = null;
		try
		{
			jaSavedDataArray = new JSONArray(Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_INTERCOM_MESSAGES", "[]"));
		}
		catch (Exception _e)
		{
			Logger.e("Ausnahme 099_0001: ", _e);
		}

		if (jaSavedDataArray == null)
		{
			jaSavedDataArray = new JSONArray();
		}

		for (int i = 0; i < jaSavedDataArray.length(); i++)
		{
			try
			{
				Logger.e("JASONARRAY i: " + jaSavedDataArray.get(i).toString());
				alDataModelReturnArray.add(new JsonPushBaseModel((JSONObject) jaSavedDataArray.get(i)));
			}
			catch (Exception _e)
			{
				Logger.e("Ausnahme 099_0002: ", _e);
			}
		}

		return alDataModelReturnArray;
	}

	public void addPushInterComMessages(JsonPushBaseModel _message)
	{
		JSONArray jaSavedDataArray = null;
		try
		{
			// Same read, append and write-back as addPushMessages, applied to the intercom key.
			jaSavedDataArray = new JSONArray(Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_INTERCOM_MESSAGES", "[]"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

		if (jaSavedDataArray == null)
		{
			jaSavedDataArray = new JSONArray();
		}

		try
		{
			jaSavedDataArray.put(_message.toJson());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

		Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_NOTIFICATION_INTERCOM_MESSAGES", jaSavedDataArray.toString());
	}
}
