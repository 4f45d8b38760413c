/*
 * Shows the messages of one InterCom thread, named by its UID in the intent, and lets the user
 * post a reply. Messages come from the local database through a background task. They are reloaded
 * on every resume and whenever an OnInterComThreadsLoaded event arrives while the screen is
 * visible. Opening an unread thread sends the read flag and then starts SlitteDataService to fetch
 * the threads again. The activity is registered on the event bus only between onResume and
 * onPause.
 */
package com.Renrivo.android.slitte;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.Renrivo.android.database.manager.DBInterComManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.adapters.InterComMessageAdapter;
import com.Renrivo.android.slitte.events.OnInterComThreadsLoaded;
import com.Renrivo.android.slitte.json.intercom.JsonInterComMessageModel;
import com.Renrivo.android.slitte.json.intercom.JsonInterComThreadModel;
import com.Renrivo.android.slitte.manager.NewInterComManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Die Nachrichten eines InterCom-Threads mit Eingabefeld zum Antworten
 */
public class InterComMessageActivity extends BaseActivity implements View.OnClickListener
{
	public static final String	INTENT_EXTRA_INTERCOM_THREAD_UID	= "INTENT_EXTRA_INTERCOM_THREAD_UID";
	public static final String	INTENT_EXTRA_INTERCOM_READFLAG		= "INTENT_EXTRA_INTERCOM_READFLAG";
	public static final String	INTENT_EXTRA_INTERCOM_NAME			= "INTENT_EXTRA_INTERCOM_NAME";

	private ListView			m_lvMessages						= null;
	private EditText			m_etMessage							= null;

	/**
	 * Set once in onCreate and used for the database lookups, the read flag and each posted
	 * message.
	 */
	private String				m_strThreadUID						= null;
	/**
	 * Passed to the message adapter on every load.
	 */
	private boolean				m_bIsAdmin							= false;

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);

		setContentView(R.layout.activity_intercom_message);
		m_lvMessages = (ListView) findViewById(R.id.lvInterComMessages);
		m_etMessage = (EditText) findViewById(R.id.etInterComMessage);
		findViewById(R.id.ibInterComMessageSend).setOnClickListener(this);

		m_strThreadUID = getIntent().getStringExtra(INTENT_EXTRA_INTERCOM_THREAD_UID);

		// Admins (UAC-Gruppe 3) sehen die Nachrichten von der anderen Seite
		m_bIsAdmin = SlitteApp.getSettings() != null && SlitteApp.getSettings().isInUACGroup(3, null);

		String strName = getIntent().getStringExtra(INTENT_EXTRA_INTERCOM_NAME);
		// Without a name in the intent, the title falls back to a fixed text.
		getSupportActionBar().setTitle(TextUtils.isEmpty(strName) ? getString(R.string.intercom_thread_no_name) : strName);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// ungelesenen Thread als gelesen markieren, danach die Threads neu laden
		if (!getIntent().getBooleanExtra(INTENT_EXTRA_INTERCOM_READFLAG, true))
		{
			NewInterComManager.getInstance().sendReadFlag(m_strThreadUID, true, new ICallback()
			{
				@Override
				public void callback()
				{
					reloadInterComThreads();
				}
			});
		}
	}

	@Override
	protected void onResume()
	{
		Logger.enter();
		super.onResume();
		// Registering before loading means an event that arrives during the first load still
		// triggers another load instead of being missed.
		EventBus.getInstance().register(this);
		loadMessages();
	}

	@Override
	protected void onPause()
	{
		Logger.enter();
		// Events that arrive while the screen is hidden aren't handled; the load in onResume
		// catches up instead.
		EventBus.getInstance().unregister(this);
		super.onPause();
	}

	/**
	 * Startet das Laden der InterCom-Threads vom Server (SlitteDataService meldet OnInterComThreadsLoaded)
	 */
	private static void reloadInterComThreads()
	{
		Logger.enter();
		Intent loadInterComThreadsIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
		loadInterComThreadsIntent.putExtra("SLITTE_INTERCOM", "");
		SlitteApp.getAppContext().startService(loadInterComThreadsIntent);
	}

	/**
	 * Laedt den Thread mit seinen Nachrichten aus der Datenbank und zeigt sie an
	 */
	private void loadMessages()
	{
		Logger.enter();
		TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, JsonInterComThreadModel>()
		{
			@Override
			protected JsonInterComThreadModel doInBackground(Void... _params)
			{
				return DBInterComManager.getInstance().getThreadWithMessagesByThreadUID(m_strThreadUID);
			}

			@Override
			protected void onPostExecute(JsonInterComThreadModel _thread)
			{
				// null: Thread (noch) nicht oder ohne Nachrichten in der Datenbank
				ArrayList<JsonInterComMessageModel> alMessages = (_thread != null) ? _thread.getMessages() : new ArrayList<JsonInterComMessageModel>();

				// A new adapter is set on each load, replacing the previous list.
				m_lvMessages.setAdapter(new InterComMessageAdapter(InterComMessageActivity.this, alMessages, m_bIsAdmin));
				// Scrolls to the last message; with no messages the position passed is -1.
				m_lvMessages.setSelection(alMessages.size() - 1);
			}
		});
	}

	@Subscribe
	public void onInterComThreadsLoaded(OnInterComThreadsLoaded _event)
	{
		Logger.enter();
		// The event may arrive on another thread, so loading is moved to the UI thread, where the
		// task starts and the list is updated.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				loadMessages();
			}
		});
	}

	/**
	 * Senden: die Nachricht geht an den Server, danach laden die Threads neu (OnInterComThreadsLoaded)
	 */
	@Override
	public void onClick(View _view)
	{
		Logger.enter();
		String strMessage = m_etMessage.getText().toString().trim();
		// Text made only of spaces counts as empty, so nothing is sent.
		if (strMessage.length() == 0)
		{
			return;
		}

		// The thread's InterCom user is looked up in the database on the UI thread before posting.
		String strUserUID = DBInterComManager.getInstance().getInterComUserUIDByThreadUID(m_strThreadUID);
		// The sender name is the first and last name from the Facebook preferences. trim removes
		// the space when one of them is missing and gives an empty name when both are.
		String strName = (Preferences.getPreference(SlitteApp.getAppContext(), "facebook_firstname", "") + " "
				+ Preferences.getPreference(SlitteApp.getAppContext(), "facebook_lastname", "")).trim();

		NewInterComManager.getInstance().postMessage(strMessage, m_strThreadUID, strUserUID, strName);

		// Field and keyboard are cleared right after the postMessage call, before any answer is
		// known.
		m_etMessage.setText("");
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(m_etMessage.getWindowToken(), 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem _item)
	{
		Logger.enter();
		// The up arrow only closes this screen, returning to whatever opened it.
		if (_item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(_item);
	}
}
