/*
 * Singleton that forwards intercom read flags and new messages to NewInterComConnector and keeps
 * the local thread table in step after a successful post. postMessage hands the message to the
 * connector. In the connector's callback it stores a minimal thread record when the returned
 * thread UID is not yet in the database. It then asks SlitteDataService to reload intercom data;
 * for users in UAC group 3, it does so only after a read flag for the thread has been sent. A null
 * post result posts OnInterComThreadsLoaded instead. Its public methods are synchronized on the
 * instance.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Intent;

import com.Renrivo.android.database.manager.DBInterComManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnInterComThreadsLoaded;
import com.Renrivo.android.slitte.json.intercom.JsonInterComPostMessageResultModel;
import com.Renrivo.android.slitte.json.intercom.JsonInterComThreadModel;
import com.Renrivo.android.slitte.network.NewInterComConnector;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;

public class NewInterComManager
{	
	private static NewInterComManager INSTANCE;
	
	/**
	 * One connector instance used by every call.
	 */
	private NewInterComConnector m_connector = new NewInterComConnector();
	
	private NewInterComManager()
    {
		
    }	
	
	public static NewInterComManager getInstance() 
	{
		if (INSTANCE == null) 
		{
			INSTANCE = new NewInterComManager();
		}
		
		return INSTANCE;
	}		
	
	/**
	 * Overload without a completion callback.
	 */
	public synchronized void sendReadFlag(String _threadUID, boolean _bIsRead)
	{
		sendReadFlag(_threadUID, _bIsRead, null);
	}
	
	public synchronized void sendReadFlag(String _threadUID, boolean _bIsRead, ICallback _callback)
	{
		Logger.enter();

		m_connector.sendReadFlag(_threadUID, _bIsRead, _callback);	
	}
	
	/**
	 * The thread UID used after the post comes from the server result, so _threadUID may be one
	 * that is not yet stored locally.
	 */
	public synchronized void postMessage(final String _message, final String _threadUID, String _userUID, final String _name)
	{
		Logger.enter();
		
		m_connector.sendMessage(_message, _userUID, _threadUID, _name, new IValueCallback<JsonInterComPostMessageResultModel>()
		{
			@Override
			public void callback(JsonInterComPostMessageResultModel Value)
			{
				if(Value != null)
				{					
					// Seconds since the epoch, cast to int, stored as the new thread's last date.
					int time = (int)(System.currentTimeMillis()/1000);
					JsonInterComThreadModel dbThread = DBInterComManager.getInstance().getThreadByThreadUID(Value.getThreadUID());
					// Only an unknown thread UID gets a new record, created as read with the
					// current time and the result's user UID.
					if(dbThread == null)
					{
						dbThread = new JsonInterComThreadModel();
						dbThread.setThreadUID(Value.getThreadUID());
						dbThread.setReadFlag(true);
						dbThread.setLastDate(time);
						dbThread.setUserUID(Value.getUserUID());
						DBInterComManager.getInstance().updateOrAddInterComThread(dbThread);
					}
				
					// Group 3 users first mark the thread read on the server and reload only
					// inside that callback; all other users reload at once.
					if(SlitteApp.getSettings() != null && SlitteApp.getSettings().isInUACGroup(3, null))
					{
						sendReadFlag(Value.getThreadUID(),true, new ICallback()
						{						
							@Override
							public void callback()
							{
								Intent loadInterComThreadsIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
								loadInterComThreadsIntent.putExtra("SLITTE_INTERCOM", "");
								SlitteApp.getAppContext().startService(loadInterComThreadsIntent);
							}
						});
					}
					else
					{
						Intent loadInterComThreadsIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
						loadInterComThreadsIntent.putExtra("SLITTE_INTERCOM", "");
						SlitteApp.getAppContext().startService(loadInterComThreadsIntent);
					}
														
				}
				else
				{
					// Without a result, no reload is requested and only this event is posted.
					EventBus.getInstance().post(new OnInterComThreadsLoaded());
				}
			}
		});	
	}
}
