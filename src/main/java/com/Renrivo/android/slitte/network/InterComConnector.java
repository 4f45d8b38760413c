/*
 * Sends InterCom messages to the SLITTE web service: opening a feedback thread, replying in a
 * thread and setting a thread's read flag. Each sending method first checks for a network
 * connection. It then builds a JSON model that carries the site id, joined from two string
 * resources as id1-id2, and the Facebook id and access token from preferences, adds request data
 * under ReqData, and calls sendRequest. Any Throwable is logged and reported to analytics, and the
 * method returns null or false instead of throwing.
 */
package com.Renrivo.android.slitte.network;

import android.content.Context;
import android.text.TextUtils;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.json.intercom.JsonInterComPostMessageModel;
import com.Renrivo.android.slitte.json.intercom.JsonInterComPostMessageResultModel;
import com.Renrivo.android.slitte.json.intercom.JsonInterComSetReadFlagModel;
import com.Renrivo.android.slitte.json.intercom.JsonInterComThreadModel;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.json.JSONObject;

public class InterComConnector extends NetworkConnectorInterface
{
	/**
	 * FEEDBACK tags new threads and replies from ordinary users; ANSWER tags replies sent while
	 * the page-admin preference is set.
	 */
	public static final String	MESSAGE_TYPE_FEEDBACK	= "FEEDBACK";
	public static final String	MESSAGE_TYPE_COMMENT	= "COMMENT";
	public static final String	MESSAGE_TYPE_ANSWER		= "ANSWER";

	/**
	 * Supplies the string resources and some of the preference and device-id lookups; other
	 * lookups and every connectivity check use SlitteApp's application context.
	 */
	private Context				m_appContext			= null;

	public InterComConnector(Context _appContext)
	{
		Logger.enter();
		m_appContext = _appContext;
	}

	/**
	 * Opens a thread without a name or contact, passing null for both.
	 */
	public JsonInterComPostMessageResultModel createNewInterComThread(String _strSubject, String _strMessage, String _strUserUID)
	{
		Logger.enter();
		return createNewInterComThread(_strSubject, _strMessage, null, null, _strUserUID);
	}

	/**
	 * Returns the parsed server result, or null when offline or when building, sending or parsing
	 * fails.
	 */
	public JsonInterComPostMessageResultModel createNewInterComThread(String _strSubject, String _strMessage, String _strName, String _strContact, String _strUserUID)
	{
		Logger.enter();
		if (!StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
		{
			Logger.e("No connection");
			return null;
		}

		// The thread UID is null because the thread does not exist yet. The Facebook id and token
		// stay null when those preferences are unset, while the device identifier is always
		// included.
		JsonInterComPostMessageModel jsonPostMessage = new JsonInterComPostMessageModel(_strSubject, _strMessage, _strName, _strContact, Preferences.getPreference(m_appContext,
				"facebook_id", null), null, MESSAGE_TYPE_FEEDBACK, null, m_appContext.getString(R.string.site_id1) + "-" + m_appContext.getString(R.string.site_id2),
				_strUserUID, DeviceIdentifier.getDeviceIdentifier(m_appContext),
				Preferences.getPreference(SlitteApp.getAppContext(), "facebook_access_token", null));

		try
		{
			JSONObject jsonRequest = jsonPostMessage.toJson();
			// putOpt leaves ReqData out when getRequestData returns null.
			jsonRequest.putOpt("ReqData", getRequestData(true, Globals.eDataTypes.None));

			JSONObject response = sendRequest(eWebServiceType.SLITTE, "InterCom_PostMessage", jsonRequest, true);
			Logger.d(response.toString());
			return new JsonInterComPostMessageResultModel(response);
		} catch (Throwable t)
		{
			Logger.e(ExceptionUtils.getStackTrace(t));
			AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
		}

		return null;
	}

	/**
	 * Returns true as soon as sendRequest completes without throwing, since the response is not
	 * read; false means no connection or a failure.
	 */
	public boolean sendInterComReadFlag(String _strThreadUID, boolean _bIsRead)
	{
		Logger.enter();
		if (!StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
		{
			Logger.e("No connection");
			return false;
		}

		JsonInterComSetReadFlagModel jsonSetReadFlagMode = new JsonInterComSetReadFlagModel(_strThreadUID, _bIsRead, null, m_appContext.getString(R.string.site_id1) + "-"
				+ m_appContext.getString(R.string.site_id2), Preferences.getPreference(SlitteApp.getAppContext(), "facebook_access_token", null), Preferences.getPreference(
				SlitteApp.getAppContext(), "facebook_id", null));
		try
		{
			JSONObject jsonRequest = jsonSetReadFlagMode.toJson();

			// Without a Facebook login the device is identified by its device id
			if (TextUtils.isEmpty(Preferences.getPreference(m_appContext, "facebook_id", "")))
			{
				jsonRequest.put("UDID", DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext()));
			}

			jsonRequest.putOpt("ReqData", getRequestData(false, Globals.eDataTypes.None));

			Logger.e("SendReadFlag=" + _strThreadUID);
			sendRequest(eWebServiceType.SLITTE, "InterCom_SetReadFlag", jsonRequest, false);
			return true;
		} catch (Throwable t)
		{
			Logger.e(ExceptionUtils.getStackTrace(t));
			AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
		}

		return false;
	}

	/**
	 * Posts a reply into the thread given by _threadModel, reusing its subject and thread UID.
	 * _threadModel is read outside the try block, so it must not be null.
	 */
	public JsonInterComPostMessageResultModel sendInterComThreadPost(String _strMessage, String _strUserUID, JsonInterComThreadModel _threadModel)
	{
		Logger.enter();
		if (!StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
		{
			Logger.e("No connection");
			return null;
		}

		JsonInterComPostMessageModel jsonPostMessage = null;
		// The preference defaults to false. Page admins post as ANSWER with an empty user UID, and
		// everyone else posts FEEDBACK with _strUserUID.
		if (Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_USER_IS_PAGE_ADMIN", false))
		{
			jsonPostMessage = new JsonInterComPostMessageModel(_threadModel.getSubject(), _strMessage, null, null, Preferences.getPreference(m_appContext,
					"facebook_id", null), null, MESSAGE_TYPE_ANSWER, _threadModel.getThreadUID(), m_appContext.getString(R.string.site_id1) + "-"
					+ m_appContext.getString(R.string.site_id2), "", DeviceIdentifier.getDeviceIdentifier(m_appContext),
					Preferences.getPreference(SlitteApp.getAppContext(), "facebook_access_token", null));
		} else
		{
			jsonPostMessage = new JsonInterComPostMessageModel(_threadModel.getSubject(), _strMessage, null, null, Preferences.getPreference(m_appContext,
					"facebook_id", null), null, MESSAGE_TYPE_FEEDBACK, _threadModel.getThreadUID(), m_appContext.getString(R.string.site_id1) + "-"
					+ m_appContext.getString(R.string.site_id2), _strUserUID, DeviceIdentifier.getDeviceIdentifier(m_appContext),
					Preferences.getPreference(SlitteApp.getAppContext(), "facebook_access_token", null));
		}

		try
		{
			JSONObject jsonRequest = jsonPostMessage.toJson();
			jsonRequest.putOpt("ReqData", getRequestData(true, Globals.eDataTypes.None));

			// Uses the same InterCom_PostMessage endpoint as createNewInterComThread; the request
			// here additionally carries the existing thread UID.
			JSONObject response = sendRequest(eWebServiceType.SLITTE, "InterCom_PostMessage", jsonRequest, true);
			Logger.d(response.toString());
			return new JsonInterComPostMessageResultModel(response);
		} catch (Throwable t)
		{
			Logger.e(ExceptionUtils.getStackTrace(t));
			AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
		}

		return null;
	}

}
