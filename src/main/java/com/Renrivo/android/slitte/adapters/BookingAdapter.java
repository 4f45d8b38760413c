/*
 * Shows each booking as a row with its text, article count, unit price in euros and a pay-count
 * picker that is visible only in coupon mode. Both getCount and getView read m_alBookings, so
 * setBookings changes the shown data by replacing that list. The picker's plus and minus buttons
 * change the pay count on the Booking itself and then refresh the list. selectAll sets every
 * booking's pay count from its flag, then, from a background task, posts a refresh to the main
 * thread and runs the price calculation.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Booking;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.widgets.HorizontalNumberPicker;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;

public class BookingAdapter extends ArrayAdapter<Booking> {

	private LayoutInflater m_LayoutInflater = null;
	private Context m_Context = null;
	private ArrayList<Booking> m_alBookings = null;
	private boolean m_bIsCoupon = false;

	/**
	 * Both listeners are shared by every row and find the Booking through the tag that getView
	 * puts on the picker, not through a list position.
	 */
	private View.OnClickListener m_ListenerPlus = null;
	private View.OnClickListener m_ListenerMinus = null;

	/**
	 * 
	 * @param _context
	 *            Context
	 * @param _iViewResourceId
	 *            the item layout resource id
	 * @param _alBookings
	 *            the list of Bookings
	 * @param _bIsCoupon
	 *            whether the pay count picker is shown
	 */
	public BookingAdapter(final Context _context, int _iViewResourceId, ArrayList<Booking> _alBookings, boolean _bIsCoupon) {
		super(_context, _iViewResourceId, _alBookings);

		m_Context = _context;
		// Set the layout inflater to be able to inflate views
		m_LayoutInflater = (LayoutInflater) SlitteApp.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_alBookings = _alBookings;
		m_bIsCoupon = _bIsCoupon;

		m_ListenerPlus = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clicked button's parent must be the picker that getView tagged with its
				// Booking; the list is refreshed only when increasePayCount returns true.
				if (((Booking) ((ViewGroup) v.getParent()).getTag()).increasePayCount()) {
					calculateTotalPrice(true);
					notifyDataSetChanged();
				}

			}
		};

		m_ListenerMinus = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((Booking) ((ViewGroup) v.getParent()).getTag()).decrementPayCount()) {
					calculateTotalPrice(true);
					notifyDataSetChanged();
				}

			}
		};

		selectAll(true);
	}

	@Override
	public View getView(final int _iPosition, View _vItem, ViewGroup _list) {
		Logger.enter();

		ViewHolderBookingList viewHolder = null;
		if (_vItem == null) {
			_vItem = m_LayoutInflater.inflate(R.layout.item_slitte_pro_booking, null);
			viewHolder = new BookingAdapter.ViewHolderBookingList();
			viewHolder.m_tvText = (TextView) _vItem.findViewById(R.id.tvBarforceProBookingText);
			viewHolder.m_tvCount = (TextView) _vItem.findViewById(R.id.tvBarforceProBookingCount);
			viewHolder.m_tvPrice = (TextView) _vItem.findViewById(R.id.tvBarforceProBookingPrice);
			viewHolder.m_hnpPayCount = (HorizontalNumberPicker) _vItem.findViewById(R.id.hnpBarforceProPayCount);

			// Listeners and styling are applied only when a row view is first created; a recycled
			// row keeps them and only gets new data below.
			viewHolder.m_hnpPayCount.setPlusOnClickListener(m_ListenerPlus);
			viewHolder.m_hnpPayCount.setMinusOnClickListener(m_ListenerMinus);
			viewHolder.m_hnpPayCount.setPlusButtonBackgroundResource(R.drawable.button_states);
			viewHolder.m_hnpPayCount.setMinusButtonBackgroundResource(R.drawable.button_states);
			viewHolder.m_hnpPayCount.setTextSize(m_Context.getResources().getDimension(R.dimen.bodytext));

			_vItem.setTag(viewHolder);
		} else {
			viewHolder = (BookingAdapter.ViewHolderBookingList) _vItem.getTag();
		}
		Booking booking = m_alBookings.get(_iPosition);

		viewHolder.m_tvText.setText(booking.getBookingText());

		viewHolder.m_tvCount.setText(Integer.toString(booking.getArticleCount()) + "x");

		// Prices are held in cents and shown with two decimals in the default locale, e.g. 1250
		// becomes "12.50 €", or "12,50 €" where the comma is the decimal separator.
		viewHolder.m_tvPrice.setText(String.format("%1.2f", (booking.getEPreisCent() / 100f)) + " " + "\u20AC");
		viewHolder.m_hnpPayCount.setNumber(booking.getPayCount());
		// Re-tagging on every bind ties a recycled picker to the booking it now shows.
		viewHolder.m_hnpPayCount.setTag(booking);
		if (m_bIsCoupon)
			viewHolder.m_hnpPayCount.setVisibility(View.VISIBLE);
		else
			viewHolder.m_hnpPayCount.setVisibility(View.GONE);
		return _vItem;
	}

	public void setBookings(ArrayList<Booking> _alBookings, boolean _bIsCoupon) {
		Logger.enter();
		this.m_alBookings = _alBookings;
		m_bIsCoupon = _bIsCoupon;

		// A Handler made without a looper binds to the calling thread, so this method must be
		// called on a thread with a looper; the refresh and selectAll then run on a later pass of
		// that loop.
		Handler mainThread = new Handler();
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
				selectAll(true);
			}
		});

	}

	@Override
	public int getCount() {
		return (m_alBookings == null) ? 0 : m_alBookings.size();
	}

	/**
	 * With _bAll false or no person data the total stays 0; otherwise the card type decides how it
	 * is formed.
	 */
	public void calculateTotalPrice(boolean _bAll) {
		Logger.enter();

		int iPriceTotal = 0;

		PersonData personData = SlitteApp.getPersonData();

		if (_bAll && personData != null) {

			if ((personData).getCardType().equals("CREDIT")) {

				if (m_alBookings != null) {
					for (Booking booking : m_alBookings) {
						// For a CREDIT card the total is unit price times pay count summed in
						// cents, e.g. bookings of 250 x 2 and 100 x 3 give 800.
						iPriceTotal += booking.getEPreisCent() * booking.getPayCount();
					}
				}

			} else {

				if (SlitteApp.getPersonData() != null) {
					iPriceTotal = SlitteApp.getPersonData().getAccountBalance();

					// For other card types the account balance is taken as a positive amount, e.g.
					// -1500 becomes 1500.
					if (iPriceTotal < 0) {
						iPriceTotal = iPriceTotal * -1;
					}
				}
			}
		}

	}

	public void selectAll(boolean _bSelect) {
		Logger.enter();
		if (this.m_alBookings != null) {
			for (Booking booking : m_alBookings) {
				booking.setPayCountMax(_bSelect);
			}
		}

		final boolean fSelect = _bSelect;
		TaskExecutor.executeAsynchronous(new Runnable() {
			@Override
			public void run() {

				// The refresh must run on the UI thread, so it is posted to the main looper, while
				// calculateTotalPrice runs on the background task itself; the two are not ordered
				// against each other.
				Handler mainThread = new Handler(m_Context.getMainLooper());
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						Logger.enter();
						notifyDataSetChanged();
					}
				});

				calculateTotalPrice(fSelect);
			}
		});
	}

	/**
	 * Inner class to implement View.setTag()/getTag() to avoid repeated
	 * findViewById calls
	 */
	private static class ViewHolderBookingList {
		TextView m_tvText;
		TextView m_tvCount;
		TextView m_tvPrice;
		HorizontalNumberPicker m_hnpPayCount;
	}

	/**
	 * Unlike getCount, this reads the list directly, so it needs a list to have been set.
	 */
	public int count() {
		return m_alBookings.size();
	}

}
