/*
 * Lists saved delivery addresses, showing the name as title and the address as text, and makes a
 * tapped row the current delivery address. A single click listener is attached to each newly
 * inflated row and finds the row's address through the holder in the view tag, which getView
 * updates on every bind. The click copies the address into the one held by OrderArticleResManager,
 * or stores it there if none exists. It then, through TaskExecutor, turns off the GPS flags and
 * sends the address via the PayBitSystemConnector singleton.
 */
package com.Renrivo.android.slitte.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.TKWYAddress;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;

/**
 * Define the Listing of the Addresses
 * 
 * 
 */
public class OrderAddressAdapter extends ArrayAdapter<TKWYAddress>
{
	// Member
	private LayoutInflater	m_LayoutInflater		= null;
	/**
	 * The same list given to super; getView reads rows from it directly by position.
	 */
	private ArrayList<TKWYAddress> m_alContacts		= null;

	private View.OnClickListener 							m_ocl	= null;
	
	// Connector
	private PayBitSystemConnector		m_pbscConnector;

	public OrderAddressAdapter(final Activity _activity, final ArrayList<TKWYAddress> _alContacts)
	{
		super(_activity.getApplicationContext(), R.layout.item_tkwy_address_list, _alContacts);
		Logger.enter();

		m_LayoutInflater = ((LayoutInflater) _activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

		m_alContacts = _alContacts;

		m_pbscConnector = PayBitSystemConnector.getInstance();
		
		// Created once and shared by all rows.
		m_ocl = new View.OnClickListener()
		{
			@Override
			public void onClick(final View v) 
			{
				Logger.enter();

				// The holder's address is refreshed on each bind, so a recycled row reports the
				// address it currently shows.
				final ViewHolderOrderAddressList viewHolder = (ViewHolderOrderAddressList)v.getTag();
				final TKWYAddress newTKWYAddress = viewHolder.tkwyAddress;
				final TKWYAddress tkwyAddress = OrderArticleResManager.getInstance().getTKWYAddress();
				// Update the existing address, or set it the first time
				if(tkwyAddress != null)
				{
					// Only name, address, house number, zip code and city are copied into the
					// existing stored object.
					tkwyAddress.setName(newTKWYAddress.getName());
					tkwyAddress.setAddress(newTKWYAddress.getAddress());
					tkwyAddress.setHouseNumber(newTKWYAddress.getHouseNumber());
					tkwyAddress.setZipCode(newTKWYAddress.getZipCode());
					tkwyAddress.setCity(newTKWYAddress.getCity());
				}
				else
				{
					// The tapped list object itself becomes the stored address, not a copy.
					OrderArticleResManager.getInstance().setTKWYAddress(newTKWYAddress);
				}
				// Send the delivery address
				TaskExecutor.executeAsynchronous(new Runnable() 
				{
					@Override
					public void run() 
					{
						// Deactivate update via GPS
						m_pbscConnector.setTKWYGPSUpdateOn(false);
						m_pbscConnector.setTKWYAddressFromGPS(false);

						m_pbscConnector.tkwySetDeliveryAddress(_activity);
					}
				});
			}
		};
	}

	@Override
	public View getView(final int _iPosition, View _view, final ViewGroup _parent)
	{
		ViewHolderOrderAddressList viewHolder;

		if (_view == null)
		{
			_view = m_LayoutInflater.inflate(R.layout.item_tkwy_address_list, null);

			viewHolder = new ViewHolderOrderAddressList();

			viewHolder.tvTitle = (TextView) _view.findViewById(R.id.tvTitle);
			viewHolder.tvText = (TextView) _view.findViewById(R.id.tvText);

			// Only fresh views get the listener; recycled views keep it.
			_view.setOnClickListener(m_ocl);

			_view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolderOrderAddressList) _view.getTag();
		}
		// The holder takes the address so the click listener can read it later.
		final TKWYAddress tkwyAddress = m_alContacts.get(_iPosition);
		viewHolder.tkwyAddress = tkwyAddress;
		viewHolder.tvText.setText(tkwyAddress.getAddress());	
		viewHolder.tvTitle.setText(tkwyAddress.getName());	

		return _view;
	}
	
	/*
	 * Model for Items in View
	 */
	public static class ViewHolderOrderAddressList
	{
		/**
		 * Row views plus the address currently bound to the row.
		 */
		TextView tvTitle;
		TextView tvText;
		TKWYAddress tkwyAddress;
	}
}
