/*
 * Lists places as rows with their name and extra charge, and a tap makes that place the chosen
 * service place. Each row's view holder carries the place currently bound to it, so one shared
 * click listener can find it; getView rebinds the place on every call, so a recycled row reports
 * its current place. A click stores the place ID, posts an OnTKWYServiceSelectedEvent with the
 * name, 0 and the place, and then stores the place in OrderArticleResManager.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Place;
import com.Renrivo.android.slitte.events.OnTKWYServiceSelectedEvent;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.util.ArrayList;

public class OrderServiceAdapter extends ArrayAdapter<Place> {

	private LayoutInflater m_LayoutInflater = null;
	private ArrayList<Place> m_alPlaces = null;

	private View.OnClickListener m_ocl = null;

	public OrderServiceAdapter(ArrayList<Place> _alPlaces) {
		// Uses the application context, so the adapter can be built without an activity.
		super(SlitteApp.getAppContext(), R.layout.item_tkwy_address_list, _alPlaces);
		Logger.enter();
		m_LayoutInflater = (LayoutInflater) SlitteApp.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The same list that was given to super; getView reads from it directly by position.
		m_alPlaces = _alPlaces;

		m_ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.enter();
				ViewHolderServiceList viewHolder = (com.Renrivo.android.slitte.adapters.OrderServiceAdapter.ViewHolderServiceList) v
						.getTag();

				Place place = viewHolder.place;

				OrderArticleResManager.getInstance().setPlaceID(place.getPlaceId());

				EventBus.getInstance().post(new OnTKWYServiceSelectedEvent(place.getPlaceName(), 0, place));
				OrderArticleResManager.getInstance().setChoosenServicePlace(place);

			}
		};

	}

	@Override
	public View getView(int _iPosition, View _view, ViewGroup _parent) {
		ViewHolderServiceList viewHolder;

		if (_view == null) {

			viewHolder = new ViewHolderServiceList();
			_view = m_LayoutInflater.inflate(R.layout.item_tkwy_address_list, null);
			viewHolder.tvPlaceName = (TextView) _view.findViewById(R.id.tvTitle);
			viewHolder.tvExtraCharge = (TextView) _view.findViewById(R.id.tvText);

			// The listener and holder are attached only when a view is inflated; recycled views
			// keep both.
			_view.setOnClickListener(m_ocl);

			_view.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolderServiceList) _view.getTag();

		}

		Place place = m_alPlaces.get(_iPosition);
		// Must be set on every bind, because the click listener reads the place from the holder.
		viewHolder.place = place;
		viewHolder.tvPlaceName.setText(place.getPlaceName());
		viewHolder.tvExtraCharge.setText(place.getExtraCharge());

		return _view;
	}

	public static class ViewHolderServiceList {
		Place place;
		TextView tvPlaceName;
		TextView tvExtraCharge;

	}
}
