/*
 * Shows the active cards in a list. Once the activity exists, an adapter is built from the card
 * manager's current list. On each resume a background task fetches cards; if the fetch reports
 * success, the adapter is rebuilt on the UI thread from the manager's refreshed list. The
 * connector call only returns a boolean, so the cards shown are always read back from the manager
 * singleton. The fragment stays registered on both event buses from onResume until onPause.
 */
package com.Renrivo.android.slitte.fragments.Pro;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.adapters.CardAdapter;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

public class ProActiveCardFragment extends Fragment
{
	private ListView m_lvSlitteProActiveCardList = null;
	private CardAdapter m_caCardAdapter = null;

	/**
	 * Shared connector singleton, cached in onCreate so the background runnables can reach it.
	 */
	private PayBitSystemConnector m_pbscDataConnector = null;
	/**
	 * Cached in onCreate so the background task in reload can post its result back through
	 * runOnUiThread.
	 */
	private Activity m_Activity = null;

	public ProActiveCardFragment()
	{
		Logger.enter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onCreate(savedInstanceState);
		m_Activity = getActivity();
		m_pbscDataConnector = PayBitSystemConnector.getInstance();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger.enter();
		super.onCreateView(inflater, container, savedInstanceState);

		// Starts a fetch whose boolean result is ignored here; the visible list changes only
		// through onActivityCreated and reload.
		TaskExecutor.executeAsynchronous(new Runnable()
		{
			public void run()
			{
				m_pbscDataConnector.slitteProGetActiveCards();
			}
		});

		View vProActiveCardFragment = inflater.inflate(R.layout.slitte_pro_active_cards, null);

		m_lvSlitteProActiveCardList = (ListView) vProActiveCardFragment.findViewById(R.id.lvSlitteProActiveCardList);

		return vProActiveCardFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Logger.enter();

		super.onActivityCreated(savedInstanceState);

		// Binds whatever cards the manager holds at this moment, which may be none until a later
		// fetch in reload succeeds.
		m_caCardAdapter = new CardAdapter(m_Activity, ActiveCardResManager.getInstance().getListCards());
		m_lvSlitteProActiveCardList.setAdapter(m_caCardAdapter);

	}

	@Override
	public void onResume()
	{
		Logger.enter();
		super.onResume();

		EventBus.getInstance().register(this);
		EventBus.getNotificationInstance().register(this);

		reload();
	}
	
	public void reload ()
	{
		Logger.enter();
		TaskExecutor.executeAsynchronous(new Runnable()
		{

			@Override
			public void run()
			{
				// Only a true result rebuilds the list; on false the adapter bound earlier stays
				// in place.
				if (m_pbscDataConnector.slitteProGetActiveCards())
				{
					m_Activity.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{

							// A fresh adapter is built instead of notifying the old one, so it
							// wraps the list the manager holds after the fetch.
							m_caCardAdapter = new CardAdapter(m_Activity, ActiveCardResManager.getInstance().getListCards());
							m_lvSlitteProActiveCardList.setAdapter(m_caCardAdapter);
						}
					});
				}
			}
		});
	}

	@Override
	public void onPause()
	{
		Logger.enter();
		super.onPause();

		EventBus.getInstance().unregister(this);
		EventBus.getNotificationInstance().unregister(this);
	}

	@Override
	public void onDestroy()
	{
		Logger.enter();

		super.onDestroy();
	}

	@Subscribe
	public void onShowNotification(OnShowNotificationEvent _event)
	{
		Logger.enter();
	}
}
