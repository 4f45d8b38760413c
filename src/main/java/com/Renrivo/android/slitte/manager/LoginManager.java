/*
 * Wraps the login SDK and the Facebook session, and reacts to login, logout, check-in and
 * permission results that arrive on the event bus. The lazily created singleton registers on the
 * EventBus in its constructor, so its @Subscribe handlers run only after getInstance has been
 * called once. login, logout, requestPermissions and checkin forward to one TobitLoginManager.
 * Their outcomes come back as events, which the handlers turn into stored preferences, data
 * service requests and app events. A successful login stores the Facebook identity and triggers
 * reloads; logout removes that data, clears the intercom tables and account data, then reloads.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.Renrivo.android.database.manager.DBInterComManager;
import com.Renrivo.android.sdk.TobitLoginManager;
import com.Renrivo.android.sdk.events.OnCheckInDoneEvent;
import com.Renrivo.android.sdk.events.OnLoginDoneEvent;
import com.Renrivo.android.sdk.events.OnLogoutDoneEvent;
import com.Renrivo.android.sdk.events.OnPermissionRequestDone;
import com.Renrivo.android.sdk.facebook.FacebookManager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnRequestPermissionsChangedEvent;
import com.Renrivo.android.slitte.events.OnShowCheckinItem;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.Session;
import com.facebook.SessionState;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class LoginManager
{	
	/**
	 * Created lazily by getInstance.
	 */
	private static LoginManager INSTANCE;
	/**
	 * SDK login manager built from the application context; every login, logout, permission and
	 * check-in request goes through it.
	 */
	private TobitLoginManager m_tobitLoginManager;
	
	private LoginManager()
	{
		// Because registration happens here, no handler below receives events before the first
		// getInstance call.
		EventBus.getInstance().register(this);
		m_tobitLoginManager = new TobitLoginManager(SlitteApp.getAppContext());
	}
	
	public static LoginManager getInstance() 
	{
		if (INSTANCE == null)
			INSTANCE = new LoginManager();
		
		return INSTANCE;
	}
	
	/**
	 * Ensures an active Facebook session exists. If none is active, it restores one from _bundle
	 * when one is given, or else creates a new one. It then applies the stored access token, makes
	 * the session active and opens it for read when a cached token was loaded. A session that is
	 * already active is left unchanged.
	 */
	public void getSession(Activity _activity, Bundle _bundle)
	{
		Session session = Session.getActiveSession();
		
		if (session == null)
		{
			if (_bundle != null)
			{
				session = Session.restoreSession(_activity, null, FacebookManager.DEFAULT_CALLBACK, _bundle);
			}

			if (session == null)
			{
				session = new Session(_activity);
			}

			// Token saved by onLoginDoneEvent; it is null if nothing was stored or after logout
			// has removed it.
			String oldAccessToken = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_access_token", (String) null);
			FacebookManager.reuseOldAccessToken(session, oldAccessToken, FacebookManager.DEFAULT_CALLBACK);

			Session.setActiveSession(session);

			// Opening for read is attempted only in this state, where the session already holds a
			// loaded token.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
			{
				session.openForRead(new Session.OpenRequest(_activity).setCallback(FacebookManager.DEFAULT_CALLBACK));
			}
		}
	}
	
	public void login(Activity _activity)
	{
		// The login screen always receives a new, empty bundle.
		Bundle bundle = new Bundle();
		m_tobitLoginManager.showLoginScreen(_activity, bundle);
	}
	
	public void logout()
	{
		m_tobitLoginManager.logout();
	}
	
	public void requestPermissions(Activity _activity,ArrayList<String> _permissions)
	{
		m_tobitLoginManager.requestPermissions(_activity, _permissions);
	}
	
	public void checkin(Activity _activity)
	{
		// Checks in at the current location's Facebook id with the fixed text "Test" and the
		// current coordinates; SlitteApp must have location and location data at this point.
		m_tobitLoginManager.checkIn(_activity, SlitteApp.getLocation().getFaceBookId(), "Test", (SlitteApp.getLocationData().getLatitude()), (SlitteApp.getLocationData().getLongitude()));
	}
	
	@Subscribe
	public void onLoginDoneEvent(OnLoginDoneEvent _event)
	{
		// Only a successful login that carries a user stores data and starts reloads;
		// OnLoggedInEvent is posted either way.
		if (_event.isSuccess() && _event.getUser() != null)
		{		
			Preferences.setPreference(SlitteApp.getAppContext(), "facebook_access_token", _event.getUser().getFacebookAccessToken());
			Preferences.setPreference(SlitteApp.getAppContext(), "facebook_id", _event.getUser().getFacebookID());
			Preferences.setPreference(SlitteApp.getAppContext(), "facebook_firstname", _event.getUser().getFacebookFirstName());
			Preferences.setPreference(SlitteApp.getAppContext(), "facebook_lastname", _event.getUser().getFacebookLastName());
			// Pro: der angemeldete Mitarbeiter steht in den Bestellungen für Gäste (SendOrder StaffFBUserName, StaffFBUserID)
			Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_FBNAME", _event.getUser().getFacebookFirstName() + " " + _event.getUser().getFacebookLastName());
			Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_FBID", _event.getUser().getFacebookID());
			
			// Reset to 0 before the Tabs data request below, on login just as on logout.
			Preferences.setPreference(SlitteApp.getAppContext(), "PREF_TAPP_TIMESTAMP", 0L);
	
			SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs));
			
			// Same SLITTE_INTERCOM reload request the intercom managers send, now made for the
			// newly logged-in user.
			Intent loadInterComThreadsIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
			loadInterComThreadsIntent.putExtra("SLITTE_INTERCOM", "");
			SlitteApp.getAppContext().startService(loadInterComThreadsIntent);
			
			Intent qrWidgetIntent = new Intent(SlitteApp.getAppContext(), QRCodeUpdateService.class);
			SlitteApp.getAppContext().startService(qrWidgetIntent);
			
			// Shows the check-in item once a user is logged in.
			EventBus.getInstance().post(new OnShowCheckinItem(true));
		}

		// Carries the success flag, so listeners also learn of failed logins.
		EventBus.getInstance().post(new OnLoggedInEvent(_event.isSuccess()));
	}
	
	@Subscribe
	public void onLogoutDoneEvent(OnLogoutDoneEvent _event)
	{
		// Removes the identity and staff keys saved at login plus the payment and staff person id
		// keys; the page admin flag is set to false rather than removed.
		Preferences.removePreference(SlitteApp.getAppContext(), "facebook_access_token");
		Preferences.removePreference(SlitteApp.getAppContext(), "facebook_id");
		Preferences.removePreference(SlitteApp.getAppContext(), "facebook_firstname");
		Preferences.removePreference(SlitteApp.getAppContext(), "facebook_lastname");
		Preferences.removePreference(SlitteApp.getAppContext(), "net_payment_activated");
		Preferences.removePreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_FBNAME");
		Preferences.removePreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_FBID");
		Preferences.removePreference(SlitteApp.getAppContext(), "PREF_PROMODUS_STAFF_PersonID");
		Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_USER_IS_PAGE_ADMIN", false);
	
		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_TAPP_TIMESTAMP", 0L);
		
		// Drops the previous user's intercom data from the database.
		DBInterComManager.getInstance().cleanInterComTables();
	
		// Account data is cleared before OnAccountDataLoaded is posted, so listeners see no
		// account.
		ActiveCardResManager.getInstance().setAccountData(null);
		
		EventBus.getInstance().post(new OnShowCheckinItem(false));
		EventBus.getInstance().post(new OnAccountDataLoaded());
		
		// Refreshes the QR widget and the tabs as login does, but without an intercom reload.
		Intent qrWidgetIntent = new Intent(SlitteApp.getAppContext(), QRCodeUpdateService.class);
		SlitteApp.getAppContext().startService(qrWidgetIntent);
		
		SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs));
	}
	
	@Subscribe
	public void onCheckInDoneEvent(OnCheckInDoneEvent _event)
	{		
		// After a check-in the app is told it happened and the check-in item is hidden.
		EventBus.getInstance().post(new OnCheckedInEvent());
		EventBus.getInstance().post(new OnShowCheckinItem(false));				
	}	
	
	@Subscribe
	public void onPermissionRequestDone(OnPermissionRequestDone _event)
	{
		// Only the success flag is forwarded as an app event.
		EventBus.getInstance().post(new OnRequestPermissionsChangedEvent(_event.isSuccess()));
	}
}
