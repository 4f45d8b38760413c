/*
 * Shows a list of events as rows inflated from item_event, reusing each row's ViewHolderEventList
 * to hold its child views and the event currently bound to it. A single shared click listener
 * reads that event back from the tag and opens WebDetailActivity with it as an extra. A Timer
 * started in the constructor posts notifyDataSetChanged to the main thread once a minute, so every
 * visible row is rebound and its time string refreshed. The timer runs until stopTimer is called,
 * so owners must call it when the list is no longer shown.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebDetailActivity;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.ImageLoader;
import com.Renrivo.android.slitte.data.model.Event;
import com.Renrivo.android.slitte.widgets.FontFitTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EventAdapter extends ArrayAdapter<Event> {
	/**
	 * Milliseconds; used as both the initial delay and the period, so the first refresh comes one
	 * minute after construction.
	 */
	private static int					UPDATE_PERIOD		= 60000;
	private boolean						m_bIsETicketAdapter	= false;
	private LayoutInflater				m_LayoutInflater	= null;
	private ImageLoader					m_ImageLoader		= null;
	private boolean						m_bLoadImages		= false;
	/**
	 * The list getCount and getView read; setEvents can replace it without touching the list
	 * handed to the ArrayAdapter superclass.
	 */
	private ArrayList<Event>			m_alEvents			= null;
	private View.OnClickListener		m_Listener			= null;
	private Timer						m_Timer				= null;

	public EventAdapter(final Context _context, final ArrayList<Event> _alEvents, final boolean _bLoadImages,
			final boolean _bIsETicketAdapter) {
		super(_context, R.layout.item_event, _alEvents);
		Logger.enter();
		m_bIsETicketAdapter = _bIsETicketAdapter;
		m_LayoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_ImageLoader = ImageLoader.getInstance();
		m_bLoadImages = _bLoadImages;
		m_alEvents = _alEvents;
		// Timer tasks run on the timer's own thread, so the refresh is posted through a handler on
		// the main looper, where adapter notifications must happen.
		final Handler handler = new Handler(_context.getMainLooper());
		m_Listener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The tag is the holder set in getView, whose event field is overwritten on every
				// bind, so a recycled row opens the event it currently shows.
				final Event evnt = ((ViewHolderEventList) v.getTag()).event;
				final Intent intent = new Intent(SlitteApp.getAppContext(), WebDetailActivity.class);
				intent.putExtra("INTENT_EXTRA_EVENT_DATA", evnt);
				_context.startActivity(intent);
			}

		};

		m_Timer = new Timer("Event-Update-Timer");
		// Fixed-rate scheduling keeps a steady one-minute rhythm even if a run is delayed.
		m_Timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						EventAdapter.this.notifyDataSetChanged();
					}
				});
			}
		}, UPDATE_PERIOD, UPDATE_PERIOD);
	}

	/**
	 * Swaps the list and rebinds immediately; the new image flag also applies to this rebind.
	 */
	public void setEvents(final ArrayList<Event> _alEvents, final boolean _bLoadImages) {
		Logger.enter();
		m_alEvents = _alEvents;
		m_bLoadImages = _bLoadImages;
		notifyDataSetChanged();
	}

	/**
	 * Does not rebind, so the flag only affects rows bound by later getView calls.
	 */
	public void setLoadImages(final boolean _bLoadImages) {
		Logger.enter();
		m_bLoadImages = _bLoadImages;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return m_alEvents == null ? 0 : m_alEvents.size();
	}

	@Override
	public View getView(final int _iPosition, View _view, final ViewGroup _parent) {
		ViewHolderEventList viewholder;

		if (_view == null) {
			_view = m_LayoutInflater.inflate(R.layout.item_event, null);
			viewholder = new ViewHolderEventList();
			viewholder.ivImage = (ImageView) _view.findViewById(R.id.ivImage);
			viewholder.tvTitle = (TextView) _view.findViewById(R.id.tvTitle);
			viewholder.fftvDate = (FontFitTextView) _view.findViewById(R.id.tvDate);
			viewholder.tvText = (TextView) _view.findViewById(R.id.tvText);

			// The listener is attached once, when the row is first created; recycled rows keep it.
			_view.setOnClickListener(m_Listener);

			_view.setTag(viewholder);
		} else {
			viewholder = (ViewHolderEventList) _view.getTag();
		}


		final Event event = m_alEvents.get(_iPosition);
		viewholder.event = event;
		// When images are off, a recycled row's ImageView keeps whatever picture it showed before.
		if (m_bLoadImages) {
			m_ImageLoader.load(event.getPictureLink(), viewholder.ivImage, FileManager.eImageTypes.EventImage);
		}
		viewholder.tvTitle.setText(event.getName());
		viewholder.fftvDate.setTextOverride(event.getTimeString());
		viewholder.tvText.setText(event.getDescription());

		return _view;
	}

	/**
	 * Only way to end the periodic refresh.
	 */
	public void stopTimer() {
		Logger.enter();
		StaticMethods.stopTimer(m_Timer);
	}

	public static class ViewHolderEventList {
		ImageView			ivImage;
		TextView			tvTitle;
		FontFitTextView		fftvDate;
		TextView			tvText;
		Event				event;
	}
}
