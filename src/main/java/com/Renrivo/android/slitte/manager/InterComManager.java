/*
 * Sends intercom messages and loads intercom threads for an admin view, pairing the local thread
 * database with a network connector. sendMessage looks up the given thread UID among the stored
 * threads. If it finds a match it posts into that thread; otherwise it asks the server to create a
 * new thread. Each branch does its network work in an AsyncTask and hands the outcome to the
 * caller's callback in onPostExecute. After a post into an existing thread, it requests a reload
 * from SlitteDataService, sends a read flag and saves the thread, each on a further background
 * runnable.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Intent;
import android.os.AsyncTask;

import com.Renrivo.android.database.manager.DBInterComManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.InterComThreadsViewModel;
import com.Renrivo.android.slitte.json.intercom.JsonInterComPostMessageResultModel;
import com.Renrivo.android.slitte.json.intercom.JsonInterComThreadModel;
import com.Renrivo.android.slitte.network.InterComConnector;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.base.BaseJSONModel;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;

public enum InterComManager
{
	/**
	 * Sole enum constant, so every caller shares one instance together with the static connector
	 * below.
	 */
	INSTANCE;
	
	/**
	 * Built once when the enum class is initialised, from the application context, and shared by
	 * every background task in this class.
	 */
	private static final InterComConnector CONNECTOR = new InterComConnector(SlitteApp.getAppContext());
		
	/**
	 * Callback through which sendMessage delivers its result; T is bounded to BaseJSONModel, so
	 * only JSON models are passed.
	 */
	public interface IInterComData<T extends BaseJSONModel>
	{
		public void onDataReceived(T _interComData);
	}
	
	/**
	 * Overload for saves without a post result; it passes null, so the user UID step is skipped.
	 */
	private void saveThread(JsonInterComThreadModel _thread) 
	{
		Logger.enter();
		
		saveThread(_thread, null);
	
	}
		
	/**
	 * Writes the thread and all of its messages to the database on a background runnable and
	 * returns at once. When a post result is given, it also links that result's user UID to the
	 * thread. Callers get no notice when the writes finish.
	 */
	private void saveThread(final JsonInterComThreadModel _thread, final JsonInterComPostMessageResultModel _result)
	{
		Logger.enter();
				
		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				DBInterComManager.getInstance().updateOrAddInterComThread(_thread);
				DBInterComManager.getInstance().addAllInterComMessagesFromThread(_thread);
				
				if (_result != null)
				{
					DBInterComManager.getInstance().addUserUIDToThread(_result);
				}			
			}
		});
	}
	
	/**
	 * Sends the read flag to the server and then stores the thread, both on one runnable, so the
	 * network call comes before the database write.
	 */
	private void sendReadFlag(final JsonInterComThreadModel _thread)
	{
		Logger.enter();
		
		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				CONNECTOR.sendInterComReadFlag(_thread.getThreadUID(), true);
				DBInterComManager.getInstance().updateOrAddInterComThread(_thread);
			}
		});
	}
	
	/**
	 * Posts _strMessage to the stored thread whose UID equals _strThreadUID, or starts a new
	 * thread if no stored thread matches. The callback receives the thread in the first case and
	 * null in the second.
	 */
	public void sendMessage(String _strMessage, String _strUserName, String _strThreadUID, boolean _isAdmin, IInterComData<JsonInterComThreadModel> _callback)
	{
		Logger.enter();
		
		JsonInterComThreadModel dbthread = null;
		// Final copies let the anonymous AsyncTasks below capture the arguments.
		final String strMessage = _strMessage;
		final boolean bIsAdmin = _isAdmin;
		final IInterComData<JsonInterComThreadModel> callback = _callback;
		final String strUserName = _strUserName;
		// Wenn es einen Thread gibt schickt eine Nachricht in diesen Thread 
		// sonst erstellt einen neuen Thread
		
		ArrayList<JsonInterComThreadModel> threads = DBInterComManager.getInstance().getAllInterComThreads();
		// A null list from the database counts as no match, so a new thread is created.
		if (threads != null)
		{
			for (JsonInterComThreadModel jsonInterComThreadModel : threads)
			{
				// compareTo returns 0 only for equal strings; _strThreadUID must be non-null
				// whenever any thread is stored, because it is passed to compareTo.
				if (jsonInterComThreadModel.getThreadUID().compareTo(_strThreadUID) == 0)
				{
					dbthread = jsonInterComThreadModel;
					break;
				}
			}
		}
		
		// Final alias so the matched thread can be captured by the AsyncTask.
		final JsonInterComThreadModel thread = dbthread;
		if (thread != null)
		{
			TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, JsonInterComThreadModel>()
			{
				@Override
				protected JsonInterComThreadModel doInBackground(Void... params)
				{
					Logger.enter();
					// Schicke Nachricht an Server
					CONNECTOR.sendInterComThreadPost(strMessage, DBInterComManager.getInstance().getInterComUserUIDByThreadUID(thread.getThreadUID()),thread);
					
					// Starts SlitteDataService with the SLITTE_INTERCOM extra, the same request
					// the other managers use to reload intercom threads.
					Intent loadInterComThreadsIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
					loadInterComThreadsIntent.putExtra("SLITTE_INTERCOM", "");
					SlitteApp.getAppContext().startService(loadInterComThreadsIntent);
					
					// sendReadFlag and saveThread only queue runnables, so the thread returned
					// below can reach the callback before those writes are done.
					sendReadFlag(thread);
				
					// Only for admins is the read flag set on the thread object before it is saved
					// and returned.
					if (bIsAdmin)
					{
						thread.setReadFlag(true);
					}
					
					saveThread(thread);
					
					return thread;
				}
				
				@Override
				protected void onPostExecute(JsonInterComThreadModel result)
				{
					Logger.enter();
					callback.onDataReceived(result);
				};
				
			}, new Void[0]);
		}
		else
		{
			TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, JsonInterComThreadModel>()
			{
				@Override
				protected JsonInterComThreadModel doInBackground(Void... params)
				{
					Logger.enter();
					// Passes empty strings as the first and fourth arguments, followed by the
					// message, the user name and the stored intercom user UID.
					JsonInterComPostMessageResultModel jsonResult = CONNECTOR.createNewInterComThread("", strMessage, strUserName, "", DBInterComManager.getInstance().getInterComUserUID());
					// The reload is requested only when the server returned a result.
					if (jsonResult != null)
					{
						Intent loadInterComThreadsIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
						loadInterComThreadsIntent.putExtra("SLITTE_INTERCOM", "");
						SlitteApp.getAppContext().startService(loadInterComThreadsIntent);
					}
					
					// Always null on this path, so callbacks must accept a null thread.
					return null;
				}
				
				@Override
				protected void onPostExecute(JsonInterComThreadModel result)
				{
					Logger.enter();
					callback.onDataReceived(result);
				};
				
			}, new Void[0]);
		}
		
	}
	
	/**
	 * Does nothing without a callback. Otherwise it reads all new threads plus the page of old
	 * threads given by _offset and _limit in the background, then passes both to the callback.
	 */
	public void getThreadsForAdmin(final int _offset, final int _limit, final IValueCallback<InterComThreadsViewModel> _dbCallback)
	{
		if (_dbCallback != null)
		{
			TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, InterComThreadsViewModel>()
			{
				
				@Override
				protected InterComThreadsViewModel doInBackground(String... params)
				{
					InterComThreadsViewModel retval = new InterComThreadsViewModel();
					retval.newThreads = DBInterComManager.getInstance().getNewInterComThreads();
					retval.oldThreads = DBInterComManager.getInstance().getOldInterComThreads(_offset, _limit);
					return retval;
				}
				
				@Override
				protected void onPostExecute(InterComThreadsViewModel _result)
				{								
					_dbCallback.callback(_result);
				}
			}, "");
		}
	}

}
