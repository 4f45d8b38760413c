/*
 * Lists the unpaid orders. reload fetches them through the connector on a background thread and
 * wraps them in an adapter there. On the UI thread it binds that adapter to the list, also as the
 * list's item click listener. reload runs when the activity is created, on every resume, and on
 * each notification event received between onResume and onPause, while the fragment is registered
 * on both buses.
 */
package com.Renrivo.android.slitte.fragments.Pro;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.adapters.UnpaidOrderAdapter;
import com.Renrivo.android.slitte.data.model.UnpaidOrder;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ProOpenBookingFragment extends Fragment
{
	private TextView m_tvNoBookingsText = null;
	private ListView m_lvAllBookingsList = null;
	private UnpaidOrderAdapter m_baAllUnpaidOrders = null;
	private Activity m_activity = null;
	/**
	 * Last fetched order list, written by doInBackground and handed straight to the adapter.
	 */
	private ArrayList<UnpaidOrder> m_alUnpaidOrder = null;
	private PayBitSystemConnector m_pbscSystemConnector = null;

	public ProOpenBookingFragment()
	{
		Logger.enter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onCreate(savedInstanceState);
		m_activity = getActivity();
		m_pbscSystemConnector = PayBitSystemConnector.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger.enter();

		View vProOpenBookingFragment = inflater.inflate(R.layout.slitte_pro_unpaid_orders, null);
		m_tvNoBookingsText = (TextView) vProOpenBookingFragment.findViewById(R.id.tvSlitteProUnpaidOrderNoOrderText);
		m_lvAllBookingsList = (ListView) vProOpenBookingFragment.findViewById(R.id.lvSlitteProUnpaidOrderList);
		return vProOpenBookingFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onActivityCreated(savedInstanceState);

		reload();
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

	@Override
	public void onPause()
	{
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

	private void reload()
	{
		Logger.enter();
		TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, Void>()
		{

			@Override
			protected Void doInBackground(Void... params)
			{
				Logger.enter();
				// Runs off the UI thread; the list and adapter are kept in fields that
				// onPostExecute reads after this returns.
				m_alUnpaidOrder = m_pbscSystemConnector.slitteProGetUnpaidOrders(true);
				m_baAllUnpaidOrders = new UnpaidOrderAdapter(m_activity, m_alUnpaidOrder);
				return null;
			}

			@Override
			protected void onPostExecute(Void _nothing)
			{
				// The empty-state text is only hidden here, when at least one order exists; with
				// zero orders it keeps whatever visibility the layout gives it.
				if (m_baAllUnpaidOrders.count() > 0)
					m_tvNoBookingsText.setVisibility(View.GONE);

				m_lvAllBookingsList.setAdapter(m_baAllUnpaidOrders);
				// The adapter also handles row taps, so click behaviour lives with the order data.
				m_lvAllBookingsList.setOnItemClickListener(m_baAllUnpaidOrders);
			}
		}, new Void[0]);
	}

	@Subscribe
	public void onShowNotification(OnShowNotificationEvent _event)
	{
		Logger.enter();
		reload();
	}
}
