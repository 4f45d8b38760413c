package com.Renrivo.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.sdk.events.OnCheckInDoneEvent;
import com.Renrivo.android.sdk.events.OnLoginDoneEvent;
import com.Renrivo.android.sdk.events.OnLogoutDoneEvent;
import com.Renrivo.android.sdk.events.OnPermissionRequestDone;
import com.Renrivo.android.sdk.interfaces.IFacebookAction;
import com.Renrivo.android.sdk.models.LoginData;
import com.Renrivo.android.sdk.models.User;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.facebook.Session;
import com.facebook.SessionState;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Login über Facebook: Login-Screen, Login/Logout, weitere Berechtigungen und Check-in.
 * Die Ergebnisse kommen als Events (sdk.events) über den EventBus.
 */
public class TobitLoginManager
{
//***************************************************************************
//***************************************************************************

	private static final String GRAPH_URL = "https://graph.facebook.com/";

	private Context m_context;

//***************************************************************************
//***************************************************************************

	public TobitLoginManager(Context _context)
	{
		Logger.enter();
		m_context = _context;
	}

//***************************************************************************
//***************************************************************************

	/**
	 * Zeigt den Login-Screen (LoginActivity), dessen Button login(...) aufruft
	 * 
	 * @param _activity aufrufende Activity
	 * @param _bundle Extras für die LoginActivity
	 */
	public void showLoginScreen(Activity _activity, Bundle _bundle)
	{
		Logger.enter();

		Intent intent = new Intent(_activity, LoginActivity.class);
		intent.putExtras(_bundle);
		_activity.startActivity(intent);
	}

	/**
	 * Öffnet die Facebook-Session, lädt den Benutzer (Graph API /me) und meldet OnLoginDoneEvent;
	 * danach wird die (Login-)Activity geschlossen
	 * 
	 * @param _activity die LoginActivity
	 */
	public void login(final Activity _activity)
	{
		Logger.enter();

		// Only LoginActivity shows a progress bar; other activities log in without one.
		if (_activity instanceof LoginActivity)
		{
			((LoginActivity) _activity).showProgressBar();
		}

		final IFacebookAction facebookAction = new IFacebookAction()
		{
			@Override
			public void onSuccess(LoginData _loginData)
			{
				// This is reached from the loadUser background task, so the result is posted from
				// there.
				finishLogin(_activity, true, _loginData.getUser());
			}

			@Override
			public void onError()
			{
				finishLogin(_activity, false, null);
			}
		};

		Session session = Session.getActiveSession();

		// eine geschlossene Session lässt sich nicht wieder öffnen
		if (session == null || session.isClosed())
		{
			// The new session becomes the active one, so later calls such as logout and checkIn
			// find it.
			session = new Session(_activity);
			Session.setActiveSession(session);
		}

		// An already open session skips the dialog and loads the user directly.
		if (session.isOpened())
		{
			loadUser(session.getAccessToken(), facebookAction);
		}
		else
		{
			session.openForRead(new Session.OpenRequest(_activity).setCallback(new Session.StatusCallback()
			{
				@Override
				public void call(Session _session, SessionState _state, Exception _exception)
				{
					Logger.enter();

					// The callback also fires for intermediate states such as opening. Only opened
					// or closed ends the login, and the callback is removed then, so each login
					// reports once.
					if (_session.isOpened())
					{
						_session.removeCallback(this);
						loadUser(_session.getAccessToken(), facebookAction);
					}
					else if (_session.isClosed())
					{
						_session.removeCallback(this);
						Logger.e("Facebook login failed: " + ((_exception != null) ? _exception.getMessage() : _state));
						facebookAction.onError();
					}
				}
			}));
		}
	}

	/**
	 * Schließt die Facebook-Session, verwirft den Token und meldet OnLogoutDoneEvent
	 */
	public void logout()
	{
		Logger.enter();

		Session session = Session.getActiveSession();

		if (session != null)
		{
			// The event is posted even without a session, so listeners always get a logout.
			session.closeAndClearTokenInformation();
		}

		EventBus.getInstance().post(new OnLogoutDoneEvent());
	}

	/**
	 * Fordert weitere Facebook-Berechtigungen an und meldet OnPermissionRequestDone
	 * 
	 * @param _activity aufrufende Activity
	 * @param _alPermissions Namen der Berechtigungen
	 */
	public void requestPermissions(Activity _activity, ArrayList<String> _alPermissions)
	{
		Logger.enter();

		Session session = Session.getActiveSession();

		// Without an open session, failure is reported at once and no dialog is shown.
		if (session == null || !session.isOpened())
		{
			Logger.w("requestPermissions: no open Facebook session");
			EventBus.getInstance().post(new OnPermissionRequestDone(false));
			return;
		}

		// eine Publish-Anfrage darf auch Lese-Berechtigungen enthalten (das SDK warnt nur)
		session.requestNewPublishPermissions(new Session.NewPermissionsRequest(_activity, _alPermissions).setCallback(new Session.StatusCallback()
		{
			@Override
			public void call(Session _session, SessionState _state, Exception _exception)
			{
				Logger.enter();

				// The callback is removed on its first call, so later state changes do not post
				// again.
				_session.removeCallback(this);

				// Success means no exception and a session that is still open.
				boolean bSuccess = _exception == null && _session.isOpened();
				if (!bSuccess)
				{
					Logger.e("Facebook permission request failed: " + ((_exception != null) ? _exception.getMessage() : _state));
				}

				EventBus.getInstance().post(new OnPermissionRequestDone(bSuccess));
			}
		}));
	}

	/**
	 * Checkt den Benutzer bei der Facebook-Seite ein (Graph API me/checkins) und meldet bei Erfolg OnCheckInDoneEvent
	 * 
	 * @param _activity aufrufende Activity
	 * @param _strFbPageId Facebook-Id der Seite (place)
	 * @param _strMessage Text des Check-ins
	 * @param _dLatitude Breitengrad
	 * @param _dLongitude Längengrad
	 */
	public void checkIn(Activity _activity, final String _strFbPageId, final String _strMessage, final double _dLatitude, final double _dLongitude)
	{
		Logger.enter();

		Session session = Session.getActiveSession();

		// Without a session, and on any failure in the task, no event is posted;
		// OnCheckInDoneEvent comes only on success.
		if (session == null || !session.isOpened())
		{
			Logger.w("checkIn: no open Facebook session");
			return;
		}

		// The token is read on the calling thread, before the background task starts.
		final String strAccessToken = session.getAccessToken();

		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.enter();

				try
				{
					JSONObject jsonCoordinates = new JSONObject();
					jsonCoordinates.put("latitude", _dLatitude);
					jsonCoordinates.put("longitude", _dLongitude);

					ArrayList<NameValuePair> alParams = new ArrayList<NameValuePair>();
					alParams.add(new BasicNameValuePair("place", _strFbPageId));
					alParams.add(new BasicNameValuePair("message", _strMessage));
					// The coordinates are sent as a JSON string inside one form field.
					alParams.add(new BasicNameValuePair("coordinates", jsonCoordinates.toString()));
					alParams.add(new BasicNameValuePair("access_token", strAccessToken));

					HttpPost httpPost = new HttpPost(GRAPH_URL + "me/checkins");
					// UTF-8 form encoding keeps umlauts in the message intact.
					httpPost.setEntity(new UrlEncodedFormEntity(alParams, HTTP.UTF_8));

					JSONObject jsonCheckIn = executeGraphRequest(httpPost);
					Logger.i("Checked in, id " + jsonCheckIn.optString("id"));

					EventBus.getInstance().post(new OnCheckInDoneEvent());
				}
				catch (Exception e)
				{
					Logger.e("checkIn failed: " + e.getMessage());
				}
			}
		});
	}

//***************************************************************************
//***************************************************************************

	/**
	 * Lädt im Hintergrund den Benutzer zum Token (Graph API /me)
	 */
	private void loadUser(final String _strAccessToken, final IFacebookAction _facebookAction)
	{
		Logger.enter();

		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.enter();

				User user;
				try
				{
					// The token is URL-encoded because it goes into the query string.
					JSONObject jsonMe = executeGraphRequest(new HttpGet(GRAPH_URL + "me?access_token=" + URLEncoder.encode(_strAccessToken, "UTF-8")));
					// id is required, and its absence goes to onError; missing names become "".
					user = new User(jsonMe.getString("id"), jsonMe.optString("first_name"), jsonMe.optString("last_name"), _strAccessToken);
				}
				catch (Exception e)
				{
					Logger.e("Loading the Facebook user failed: " + e.getMessage());
					_facebookAction.onError();
					return;
				}

				LoginData loginData = new LoginData();
				loginData.setUser(user);
				_facebookAction.onSuccess(loginData);
			}
		});
	}

	/**
	 * Meldet das Ergebnis des Logins und schließt die Login-Activity
	 */
	private void finishLogin(final Activity _activity, boolean _bSuccess, User _user)
	{
		Logger.enter();

		EventBus.getInstance().post(new OnLoginDoneEvent(_bSuccess, _user));

		TaskExecutor.executeSynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				if (_activity instanceof LoginActivity)
				{
					((LoginActivity) _activity).hideProgressBar();
				}
				_activity.finish();
			}
		});
	}

	/**
	 * Führt eine Anfrage an die Graph API aus
	 * 
	 * @return die JSON-Antwort
	 * @throws Exception bei Netzwerkfehlern und jeder Antwort außer 200 (die Graph API meldet Fehler mit 4xx)
	 */
	private static JSONObject executeGraphRequest(HttpUriRequest _request) throws Exception
	{
		Logger.enter();

		// A new client is used for each request and shut down in finally, even when execute or
		// parsing throws.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try
		{
			HttpResponse response = httpClient.execute(_request);
			int iStatusCode = response.getStatusLine().getStatusCode();
			// The body is read before the status check so that the error message includes it. With
			// no entity the body is "", and a 200 without a body then fails in the JSONObject
			// parse.
			String strBody = (response.getEntity() != null) ? EntityUtils.toString(response.getEntity(), HTTP.UTF_8) : "";

			// Any status other than 200, including other 2xx codes, is treated as an error.
			if (iStatusCode != HttpStatus.SC_OK)
			{
				throw new Exception("Graph API answered " + iStatusCode + ": " + strBody);
			}
			return new JSONObject(strBody);
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
	}
}
