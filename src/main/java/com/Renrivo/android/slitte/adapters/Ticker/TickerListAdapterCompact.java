/*
 * Adapts a list of News items into ticker rows for a list view, using two row types: one with a
 * picture, and a short one without. getView binds each row's caption, date and picture through a
 * cached view holder. It runs a one-time entry animation per item and, for members of the
 * "Administratoren" group, shows a delete icon. Tapping that icon asks for confirmation, deletes
 * the entry on a background task, then removes it from the adapter on the UI thread or shows a
 * failure dialog.
 */
package com.Renrivo.android.slitte.adapters.Ticker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.ImageLoader;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.List;

public class TickerListAdapterCompact extends ArrayAdapter<News> implements View.OnClickListener {
	private LayoutInflater			m_inflater		= null;

	/**
	 * Read on every getView call, so a change through setShowRSSDate takes effect for rows bound
	 * afterwards.
	 */
	private boolean					m_bShowRSSDate	= true;

	private Activity				m_Activity		= null;

	public TickerListAdapterCompact(Context context, List<News> objects) {
		super(context, R.layout.item_ticker_card_compact, objects);

		Logger.enter();

		m_inflater = LayoutInflater.from(getContext());

		// The context must be an Activity, or this cast throws; the activity is needed later to
		// show dialogs and to post results back with runOnUiThread.
		m_Activity = (Activity) context;
	}

	@Override
	public View getView(int _iPosition, View _vConvertView, ViewGroup _vgParent) {
		Logger.enter();

		// The list view only hands back a convert view of the same type, which is what makes the
		// holder casts in both branches match the tag.
		int type = getItemViewType(_iPosition);
		ViewHolderCompact holder = null;
		ViewHolderShort holderShort = null;
		News currentItem = this.getItem(_iPosition);

		switch (type) {
		// Type 0: the item has at least one image URL and the device runs Honeycomb or later.
		case 0:
			if (_vConvertView == null) {
				_vConvertView = m_inflater.inflate(R.layout.item_ticker_card_compact, _vgParent, false);

				RelativeLayout rl = (RelativeLayout) _vConvertView.findViewById(R.id.rlTickerCardCompactDefault);
				TextView tvTitle = (TextView) _vConvertView.findViewById(R.id.tvTickerCardCompactDefaultTitle);
				TextView tvDate = (TextView) _vConvertView.findViewById(R.id.tvTickerCardCompactDefaultDate);
				ImageView ivPicture = (ImageView) _vConvertView.findViewById(R.id.ivTickerCardCompactDefaultPicture);
				ImageView ivDeleteIcon = (ImageView) _vConvertView.findViewById(R.id.ivTickerCardDeleteIcon);

				holder = new ViewHolderCompact(rl, tvTitle, tvDate, ivPicture, ivDeleteIcon);

				holder.rlContainer.setVisibility(View.VISIBLE);
				holder.tvTitle.setText(currentItem.getCaption());
				holder.tvDate.setText(currentItem.getFormatedTime());

				ImageLoader.getInstance().load(currentItem, holder.ivPicture);

				_vConvertView.setTag(holder);
			} else {
				holder = (ViewHolderCompact) _vConvertView.getTag();
			}

			// Binding happens on every call, so a recycled row shows the current item rather than
			// the one it was first built for.
			holder.rlContainer.setVisibility(View.VISIBLE);
			holder.tvTitle.setText(currentItem.getCaption());

			if (m_bShowRSSDate) {
				holder.tvDate.setText(currentItem.getFormatedTime());
			} else {
				holder.tvDate.setVisibility(View.GONE);
			}

			ImageLoader.getInstance().load(currentItem, holder.ivPicture);

			// The icon's tag carries the bound News, which onClick reads back; rebinding on
			// recycle keeps that tag pointing at the current item.
			if (SlitteApp.isInUACGroup("Administratoren")) {
				holder.ivDeleteEntry.setOnClickListener(this);
				holder.ivDeleteEntry.setTag(currentItem);
				holder.ivDeleteEntry.setVisibility(View.VISIBLE);
			} else {
				holder.ivDeleteEntry.setVisibility(View.GONE);
			}

			break;
		// Type 1 inflates the same layout but looks up the short container's views, so there is no
		// picture to load.
		case 1:
			if (_vConvertView == null) {
				_vConvertView = m_inflater.inflate(R.layout.item_ticker_card_compact, _vgParent, false);

				RelativeLayout rl = (RelativeLayout) _vConvertView.findViewById(R.id.rlTickerCardCompactShort);
				TextView tvTitle = (TextView) _vConvertView.findViewById(R.id.tvTickerCardCompactShortTitle);
				TextView tvDate = (TextView) _vConvertView.findViewById(R.id.tvTickerCardCompactShortDate);
				ImageView ivDeleteIcon = (ImageView) _vConvertView.findViewById(R.id.ivTickerCardDeleteIcon);

				holderShort = new ViewHolderShort(rl, tvTitle, tvDate, ivDeleteIcon);

				holderShort.rlContainer.setVisibility(View.VISIBLE);
				holderShort.tvTitle.setText(currentItem.getCaption());
				holderShort.tvDate.setText(currentItem.getFormatedTime());

				_vConvertView.setTag(holderShort);
			} else {
				holderShort = (ViewHolderShort) _vConvertView.getTag();
			}

			holderShort.rlContainer.setVisibility(View.VISIBLE);
			holderShort.tvTitle.setText(currentItem.getCaption());

			if (m_bShowRSSDate) {
				holderShort.tvDate.setText(currentItem.getFormatedTime());
			} else {
				holderShort.tvDate.setVisibility(View.GONE);
			}

			if (SlitteApp.isInUACGroup("Administratoren")) {
				holderShort.ivDeleteEntry.setOnClickListener(this);
				holderShort.ivDeleteEntry.setTag(currentItem);
				holderShort.ivDeleteEntry.setVisibility(View.VISIBLE);
			} else {
				holderShort.ivDeleteEntry.setVisibility(View.GONE);
			}

			break;
		}

		// The flag is stored on the News item itself, so scrolling a row out of view and back does
		// not replay the animation.
		if (!currentItem.isHasAnimated() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Animation anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.ticker_list_item_anim_new);
			_vConvertView.startAnimation(anim1);
			currentItem.setHasAnimated(true);
		}

		return _vConvertView;
	}

	public void setShowRSSDate(boolean _value) {
		m_bShowRSSDate = _value;
	}

	@Override
	public int getItemViewType(int _position) {
		News currentItem = this.getItem(_position);

		// For example, an item with a null or empty image list gives 1, and so does any item below
		// Honeycomb; an item with two image URLs on Honeycomb or later gives 0.
		if (currentItem.getImageUrls() == null
				|| currentItem.getImageUrls().size() <= 0
				|| Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType returns, here 0 and 1, or
		// recycling would fail.
		return 2;
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	protected static class ViewHolderCompact {
		public final RelativeLayout	rlContainer;
		public final TextView		tvTitle;
		public final TextView		tvDate;
		public final ImageView		ivPicture;
		public final ImageView		ivDeleteEntry;

		public ViewHolderCompact(RelativeLayout rlLayout,
				TextView title,
				TextView date,
				ImageView image, ImageView deleteEntry) {
			this.rlContainer = rlLayout;
			this.tvTitle = title;
			this.tvDate = date;
			this.ivPicture = image;
			this.ivDeleteEntry = deleteEntry;
		}
	}

	protected static class ViewHolderShort {
		public final RelativeLayout	rlContainer;
		public final TextView		tvTitle;
		public final TextView		tvDate;
		public final ImageView		ivDeleteEntry;

		public ViewHolderShort(RelativeLayout rlLayout, TextView title,
				TextView date, ImageView deleteEntry) {
			this.rlContainer = rlLayout;
			this.tvTitle = title;
			this.tvDate = date;
			this.ivDeleteEntry = deleteEntry;
		}
	}

	/**
	 * Only delete icons register this listener, and each one has its bound News as its tag.
	 */
	@Override
	public void onClick(View _view) {
		News news = null;

		try {
			// If the tag is not a News, the cast throws, the exception is printed, news stays null
			// and the click does nothing.
			news = (News) _view.getTag();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		final News finalNews = news;

		if (finalNews != null) {
			// The id is captured now because the network call runs later, on another thread, after
			// the user confirms.
			final long newsID = finalNews.getId();

			DialogManager.show(m_Activity,
					SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_title),
					SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_text),
					SlitteApp.getAppContext().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The delete request runs off the UI thread; each outcome is posted
							// back with runOnUiThread because dialogs and adapter changes must
							// happen on the UI thread.
							TaskExecutor.executeAsynchronous(new Runnable() {
								@Override
								public void run() {
									boolean result = new SlitteDataConnector().deleteTickerEntry(newsID);

									if (!result) {
										m_Activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												DialogManager.showOkDialog(m_Activity,
														SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_failure_text),
														null,
														false);
											}
										});
									} else {
										m_Activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// The same News instance that was tagged is removed,
												// and the list is refreshed so the row disappears.
												TickerListAdapterCompact.this.remove(finalNews);
												TickerListAdapterCompact.this.notifyDataSetChanged();
											}
										});
									}
								}
							});
						}
					},
					SlitteApp.getAppContext().getString(R.string.no),
					null,
					true);
		}
	}
}
