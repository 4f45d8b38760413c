/*
 * Builds compact ticker rows from News items using a single layout that holds a caption, a date,
 * an icon and a delete icon. getView inflates or reuses a row through a ViewHolder and shows the
 * delete icon only to the "Administratoren" group. Tapping that icon runs onClick, which asks for
 * confirmation, deletes the entry on a background thread, and removes it on the UI thread. The
 * constructor's context must be an Activity.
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
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.List;

public class TickerListAdapterShort extends ArrayAdapter<News> implements View.OnClickListener
{

	private boolean	m_bShowRSSDate	= true;
	/**
	 * Used as the owner of the dialogs and to post deletion results to the UI thread; the
	 * constructor casts the context to set it.
	 */
	private Activity	m_Activity		= null;

	public TickerListAdapterShort(Context context, List<News> objects)
	{
		super(context, R.layout.item_ticker_card_short, objects);
		m_Activity = (Activity) context;
		Logger.enter();
	}

	@Override
	public View getView(int _iPosition, View _vConvertView, ViewGroup _vgParent)
	{
		Logger.enter();

		News newsItem = getItem(_iPosition);

		ViewHolder holder;
		if (_vConvertView == null)
		{
			// convertView does not exist yet
			LayoutInflater inflater = LayoutInflater.from(getContext());
			_vConvertView = inflater.inflate(R.layout.item_ticker_card_short, _vgParent, false);

			// init references
			TextView tvTitle = (TextView) _vConvertView.findViewById(R.id.tvTickerCardShortTitle);
			TextView tvDate = (TextView) _vConvertView.findViewById(R.id.tvTickerCardShortDate);
			ImageView ivIcon = (ImageView) _vConvertView.findViewById(R.id.ivTickerCardShortIcon);

			// The listener and tag set here are set again on every bind below, so a recycled row
			// always points at its current item.
			ImageView ivDeleteEntry = (ImageView) _vConvertView.findViewById(R.id.ivTickerCardShortDeleteIcon);
			ivDeleteEntry.setOnClickListener(this);
			ivDeleteEntry.setTag(newsItem);

			// save references in ViewHolder object
			holder = new ViewHolder(tvTitle, tvDate, ivIcon, ivDeleteEntry);

			// save holder in convertView for later use
			_vConvertView.setTag(holder);
		}
		else
		{
			// get holder from convertView
			holder = (ViewHolder) _vConvertView.getTag();
		}

		// Group membership is checked on every bind; for members the icon is retagged with this
		// item.
		if (SlitteApp.isInUACGroup("Administratoren"))
		{
			holder.ivDeleteEntry.setOnClickListener(this);
			holder.ivDeleteEntry.setTag(newsItem);
			holder.ivDeleteEntry.setVisibility(View.VISIBLE);
		}
		else
			holder.ivDeleteEntry.setVisibility(View.GONE);

		holder.tvTitle.setText(newsItem.getCaption());

		// When the date is off, both the date and the icon are hidden.
		if (m_bShowRSSDate)
			holder.tvDate.setText(newsItem.getFormatedTime());
		else
		{
			holder.tvDate.setVisibility(View.GONE);
			holder.ivIcon.setVisibility(View.GONE);
		}

		// The animation plays once per item, because the flag is kept on the News object.
		if (!newsItem.isHasAnimated() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.ticker_list_item_anim_new);
			_vConvertView.startAnimation(anim);
			newsItem.setHasAnimated(true);
		}

		// return completed view to render on screen
		return _vConvertView;
	}

	/**
	 * A ViewHolder object stores each of the component views inside
	 * the tag field of the Layout, so you can immediately access them without
	 * the need to look them up repeatedly.
	 */
	protected static class ViewHolder
	{
		/**
		 * Views found once at inflation and reused for every later bind of the row.
		 */
		public final TextView	tvTitle;
		public final TextView	tvDate;
		public final ImageView	ivIcon;

		public final ImageView	ivDeleteEntry;

		public ViewHolder(TextView title, TextView date, ImageView icon, ImageView _ivDeleteEntry)
		{
			tvTitle = title;
			tvDate = date;
			ivIcon = icon;

			ivDeleteEntry = _ivDeleteEntry;
		}
	}

	/**
	 * getView reads this flag when it binds a row, so the change affects rows bound afterwards.
	 */
	public void setShowRSSDate(boolean _value)
	{
		m_bShowRSSDate = _value;
	}

	@Override
	public void onClick(View _view)
	{
		News news = null;
		try
		{
			// The tag holds the News set in getView; a failed cast leaves this null, and the click
			// is ignored.
			news = (News) _view.getTag();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		final News finalNews = news;

		if (finalNews != null)
		{
			final long newsID = finalNews.getId();

			DialogManager.show(m_Activity, SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_title),
					SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_text),
					SlitteApp.getAppContext().getString(R.string.yes), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The deletion runs on a background thread, and both outcomes are
							// posted back to the Activity's UI thread.
							TaskExecutor.executeAsynchronous(new Runnable() {

								@Override
								public void run()
								{
									final boolean result = new SlitteDataConnector().deleteTickerEntry(newsID);
									if (!result)
									{
										m_Activity.runOnUiThread(new Runnable() {

											@Override
											public void run()
											{
												// A failed delete leaves the row in place and only
												// shows an OK dialog.
												DialogManager.showOkDialog(m_Activity,
														SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_failure_text), null, false);
											}
										});
									}
									else
									{
										m_Activity.runOnUiThread(new Runnable() {

											@Override
											public void run()
											{
												// A successful delete removes the item from the
												// adapter's list and redraws the list.
												remove(finalNews);
												notifyDataSetChanged();
											}
										});
									}
								}
							});
						}
					}, SlitteApp.getAppContext().getString(R.string.no), null, true);
		}
	}
}
