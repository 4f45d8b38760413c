/*
 * Builds list rows for a ticker of News items and picks one of several card layouts for each item.
 * getItemViewType maps an item's type, and for ordinary posts its image position, to a view-type
 * number. getView uses that number to inflate or reuse the matching layout and holder, fills it,
 * and shows or hides a delete icon. setFirstWordsStyle renders body text with its opening words in
 * a title style and trims text that overflows. Tapping the delete icon runs onClick, which asks
 * for confirmation, deletes the entry on a background thread, then removes it from the adapter on
 * the UI thread.
 */
package com.Renrivo.android.slitte.adapters.Ticker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.ImageLoader;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.List;

public class TickerListAdapterDefault extends ArrayAdapter<News> implements View.OnClickListener
{

	/**
	 * When false, RSS rows hide their date; getView reads it at bind time, so it affects rows
	 * bound afterwards.
	 */
	private boolean	m_bShowRSSDate			= true;
	/**
	 * Both constructors set this from isInUACGroup(1, true); setShowDeleteIcon can override it
	 * later.
	 */
	private boolean	m_bShowDeleteIcon		= true;
	/**
	 * When false, setFirstWordsStyle sets the plain text and applies no title span or truncation.
	 */
	private boolean	m_firstWordStyleEnabled	= true;

	/**
	 * Owner of the delete dialogs and the thread that receives deletion results; the constructors
	 * cast the context, so a non-Activity context throws ClassCastException.
	 */
	private Activity	m_Activity		= null;
	public LayoutInflater m_inflater;

	public TickerListAdapterDefault(Context _context, List<News> _alAllNews)
	{
		super(_context, R.layout.item_ticker_card_none, _alAllNews);
		m_Activity = (Activity) _context;
		m_inflater = LayoutInflater.from(getContext());

		m_bShowDeleteIcon = SlitteApp.isInUACGroup(1, true);
	}

	public TickerListAdapterDefault(Context _context, List<News> _alAllNews, boolean _firstWordStyleEnabled)
	{
		super(_context, R.layout.item_ticker_card_none, _alAllNews);
		m_Activity = (Activity) _context;
		m_inflater = LayoutInflater.from(getContext());

		m_firstWordStyleEnabled = _firstWordStyleEnabled;
		m_bShowDeleteIcon = SlitteApp.isInUACGroup(1, true);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Assigned only when a fresh layout is inflated; it stays null for recycled rows and is
		// looked up after the switch.
		ImageView ivDeleteEntry = null;
		MainViewHolder mainViewHolder;

		News news = getItem(position);

		// The list only hands back a convertView created for this same type, which is why each
		// branch can cast the view's tag to its own holder class.
		final int type = getItemViewType(position);

		switch (type)
		{
			case 2: // event
				EventViewHolder shortViewHolder;

				if (convertView == null)
				{
					shortViewHolder = new EventViewHolder();

					convertView = m_inflater.inflate(R.layout.item_ticker_card_event, parent, false);
					ivDeleteEntry = (ImageView) convertView.findViewById(R.id.ivTickerCardShortDeleteIcon);
					shortViewHolder.tvTickerCardDate = (TextView) convertView.findViewById(R.id.tvTickerCardDate);
					shortViewHolder.tvTickerCardTitle = (TextView) convertView.findViewById(R.id.tvTickerCardTitle);
					shortViewHolder.tvTickerCardMessage = (TextView) convertView.findViewById(R.id.tvTickerCardMessage);
					shortViewHolder.ivTickerCardImage = (ImageView) convertView.findViewById(R.id.ivTickerCardImage);

					shortViewHolder.tvTickerCardEventDay = (TextView) convertView.findViewById(R.id.tvTickerCardEventDay);
					shortViewHolder.tvTickerCardEventMonth = (TextView) convertView.findViewById(R.id.tvTickerCardEventMonth);
					shortViewHolder.rlTickerCardEventETicketSpacerLayout = (RelativeLayout) convertView.findViewById(R.id.rlTickerCardEventETicketSpacerLayout);

					// save view holder in convertView for later use
					convertView.setTag(shortViewHolder);
				}
				else
				{
					// get view holder from convertView
					shortViewHolder = (EventViewHolder) convertView.getTag();
				}

				// The day and month labels both come from the event start time.
				shortViewHolder.tvTickerCardEventDay.setText(StaticMethods.getUTCDay(news.getEventStartTime()));
				shortViewHolder.tvTickerCardEventMonth.setText(StaticMethods.getUTCMonth(news.getEventStartTime()));

				shortViewHolder.tvTickerCardTitle.setText(news.getName());
				shortViewHolder.tvTickerCardDate.setText(news.getFormatedTime());

				if (TextUtils.isEmpty(news.getMessage()))
				{
					shortViewHolder.tvTickerCardMessage.setVisibility(View.GONE);
				}
				else
				{
					shortViewHolder.tvTickerCardMessage.setVisibility(View.VISIBLE);
					setFirstWordsStyle(shortViewHolder.tvTickerCardMessage, news.getMessage());
				}

				// event with e-ticket
				if (news.getType() == News.TYPE_ETICKETS)
				{
					// An e-ticket with no message keeps a visible but blank message view, while a
					// plain event without a message hides it.
					if (TextUtils.isEmpty(news.getMessage()))
					{
						shortViewHolder.tvTickerCardMessage.setVisibility(View.VISIBLE);
						shortViewHolder.tvTickerCardMessage.setText("");
					}
					shortViewHolder.ivTickerCardImage.setVisibility(View.GONE);
					shortViewHolder.rlTickerCardEventETicketSpacerLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					shortViewHolder.rlTickerCardEventETicketSpacerLayout.setVisibility(View.GONE);
					shortViewHolder.ivTickerCardImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().load(news, shortViewHolder.ivTickerCardImage);
				}

				break;
			case 3: // album
				AlbumViewHolder mediumViewHolder;

				if (convertView == null)
				{
					mediumViewHolder = new AlbumViewHolder();

					convertView = m_inflater.inflate(R.layout.item_ticker_card_album, parent, false);

					ivDeleteEntry = (ImageView) convertView.findViewById(R.id.ivTickerCardShortDeleteIcon);

					mediumViewHolder.tvTickerCardDate = (TextView) convertView.findViewById(R.id.tvTickerCardDate);
					mediumViewHolder.tvTickerCardMessage = (TextView) convertView.findViewById(R.id.tvTickerCardMessage);
					mediumViewHolder.ivTickerCardImage = (ImageView) convertView.findViewById(R.id.ivTickerCardImage);
					mediumViewHolder.tvTickerCardTitle = (TextView) convertView.findViewById(R.id.tvTickerCardTitle);

					// save view holder in convertView for later use
					convertView.setTag(mediumViewHolder);
				}
				else
				{
					// get view holder from convertView
					mediumViewHolder = (AlbumViewHolder) convertView.getTag();
				}

				// With no image URLs the drawable is cleared so a recycled row does not keep an
				// earlier album's picture; otherwise the first URL is wrapped in a dummy Album for
				// the loader.
				if (news.getImageUrls() == null || news.getImageUrls().isEmpty() == true)
					mediumViewHolder.ivTickerCardImage.setImageDrawable(null);
				else
					ImageLoader.getInstance().load(
							Album.getDummyAlbum(news.getAlbumID(), news.getName(), news.getDescription(), news.getImageUrls().get(0).getURL()),
							mediumViewHolder.ivTickerCardImage,
							FileManager.eImageTypes.Album);

				// Album cards use the description as body text, not the message.
				setFirstWordsStyle(mediumViewHolder.tvTickerCardMessage, news.getDescription());
				mediumViewHolder.tvTickerCardTitle.setText(news.getName());
				mediumViewHolder.tvTickerCardDate.setText(news.getFormatedTime());

				break;
			case 1: // shared post
				SharedViewHolder sharedViewHolder;

				if (convertView == null)
				{
					sharedViewHolder = new SharedViewHolder();

					convertView = m_inflater.inflate(R.layout.item_ticker_card_shared, parent, false);

					ivDeleteEntry = (ImageView) convertView.findViewById(R.id.ivTickerCardShortDeleteIcon);

					sharedViewHolder.tvTickerCardDate = (TextView) convertView.findViewById(R.id.tvTickerCardDate);
					sharedViewHolder.tvTickerCardMessage = (TextView) convertView.findViewById(R.id.tvTickerCardMessage);
					sharedViewHolder.ivTickerCardImage = (ImageView) convertView.findViewById(R.id.ivTickerCardImage);

					sharedViewHolder.rlTickerCardSharedOriginalPost = (RelativeLayout) convertView.findViewById(R.id.rlTickerCardSharedOriginalPost);
					sharedViewHolder.tvTickerCardSharedOriginalMessage = (TextView) convertView.findViewById(R.id.tvTickerCardSharedOriginalMessage);

					// save view holder in convertView for later use
					convertView.setTag(sharedViewHolder);
				}
				else
				{
					// get view holder from convertView
					sharedViewHolder = (SharedViewHolder) convertView.getTag();
				}

				// An empty description hides the original-post block, so a recycled row never
				// shows stale text there.
				if (!TextUtils.isEmpty(news.getDescription()))
				{
					sharedViewHolder.rlTickerCardSharedOriginalPost.setVisibility(View.VISIBLE);
					sharedViewHolder.tvTickerCardSharedOriginalMessage.setText(news.getDescription());
				}
				else
					sharedViewHolder.rlTickerCardSharedOriginalPost.setVisibility(View.GONE);

				sharedViewHolder.tvTickerCardDate.setText(news.getFormatedTime());
				setFirstWordsStyle(sharedViewHolder.tvTickerCardMessage, news.getMessage());
				ImageLoader.getInstance().load(news, sharedViewHolder.ivTickerCardImage);

				break;

			default:
				if (convertView == null)
				{
					mainViewHolder = new MainViewHolder();

					// Types map to layouts as 8 top, 4 bottom, 5 left, 7 right and 6 none; the
					// same view ids are looked up in each, so one MainViewHolder serves all five.
					switch (type)
					{
						case 8: // image top
							convertView = m_inflater.inflate(R.layout.item_ticker_card_top, parent, false);
							break;
						case 4: // image bottom
							convertView = m_inflater.inflate(R.layout.item_ticker_card_bottom, parent, false);
							break;
						case 5: // image left
							convertView = m_inflater.inflate(R.layout.item_ticker_card_left, parent, false);
							break;
						case 7: // image right
							convertView = m_inflater.inflate(R.layout.item_ticker_card_right, parent, false);
							break;
						case 6: // no image
							convertView = m_inflater.inflate(R.layout.item_ticker_card_none, parent, false);
							break;
					}

					ivDeleteEntry = (ImageView) convertView.findViewById(R.id.ivTickerCardShortDeleteIcon);

					mainViewHolder.tvTickerCardDate = (TextView) convertView.findViewById(R.id.tvTickerCardDate);
					mainViewHolder.tvTickerCardMessage = (TextView) convertView.findViewById(R.id.tvTickerCardMessage);
					mainViewHolder.tvTickerCardTitle = (TextView) convertView.findViewById(R.id.tvTickerCardTitle);

					if (type != -5)
					{
						mainViewHolder.ivTickerCardImage = (ImageView) convertView.findViewById(R.id.ivTickerCardImage);
						mainViewHolder.ivTickerCardVideo = (ImageView) convertView.findViewById(R.id.ivTickerCardVideo);
					}

					// save view holder in convertView for later use
					convertView.setTag(mainViewHolder);
				}
				else
				{
					// get view holder from convertView
					mainViewHolder = (MainViewHolder) convertView.getTag();
				}

				// video entry
				if (news.getType() == News.TYPE_VIDEO && type != 6)
				{
					// Type 6 is the no-image layout, so it skips both the video marker and the
					// image load below.
					mainViewHolder.ivTickerCardVideo.setVisibility(View.VISIBLE);
				}
				else if (type != 6)
				{
					mainViewHolder.ivTickerCardVideo.setVisibility(View.GONE);
				}

				mainViewHolder.tvTickerCardDate.setText(news.getFormatedTime());

				// RSS entry
				if (news.getType() == News.TYPE_RSS_FEED)
				{
					// RSS rows show the caption as a title and the message unstyled; other rows
					// hide the title and use the first-words style.
					String caption = news.getCaption();
					if (!TextUtils.isEmpty(caption))
					{
						mainViewHolder.tvTickerCardTitle.setVisibility(View.VISIBLE);
						mainViewHolder.tvTickerCardTitle.setText(caption);
						mainViewHolder.tvTickerCardTitle.setSelected(true);					
					}
					else
					{
						mainViewHolder.tvTickerCardTitle.setVisibility(View.GONE);
					}
					
					mainViewHolder.tvTickerCardMessage.setText(news.getMessage());

					if (!m_bShowRSSDate)
						mainViewHolder.tvTickerCardDate.setVisibility(View.GONE);
				}
				else
				{
					mainViewHolder.tvTickerCardTitle.setVisibility(View.GONE);
					setFirstWordsStyle(mainViewHolder.tvTickerCardMessage, news.getMessage());
					// Shows the date again on non-RSS rows, because a recycled view may have
					// hidden it while showing an RSS row.
					if (m_bShowRSSDate)
						mainViewHolder.tvTickerCardDate.setVisibility(View.VISIBLE);
				}

				if (type != 6)
				{
					ImageLoader.getInstance().load(news, mainViewHolder.ivTickerCardImage);
				}

				break;
		}

		// recycled views need the delete icon looked up again so its tag matches the current entry
		if (ivDeleteEntry == null)
			ivDeleteEntry = (ImageView) convertView.findViewById(R.id.ivTickerCardShortDeleteIcon);

		if (ivDeleteEntry != null && m_bShowDeleteIcon)
		{
			ivDeleteEntry.setOnClickListener(this);
			ivDeleteEntry.setTag(news);
			ivDeleteEntry.setVisibility(View.VISIBLE);
		}
		else if (ivDeleteEntry != null)
			ivDeleteEntry.setVisibility(View.GONE);

		// Each News animates only once, because the flag is stored on the model and a later bind
		// of the same item skips it.
		if (!news.isHasAnimated() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			Animation m_anim;

			m_anim = AnimationUtils.loadAnimation(getContext(), R.anim.ticker_list_item_anim_new);

			convertView.startAnimation(m_anim);
			news.setHasAnimated(true);
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount()
	{
		// Covers view types 0 to 8; every value returned by getItemViewType must be below this
		// count.
		return 9;
	}

	@Override
	public int getItemViewType(int position)
	{
		News news = getItem(position);
		int itemType = 0;
		switch (news.getType())
		{
			case News.TYPE_ALBUM:
			{
				itemType = 3;
				break;
			}
			case News.TYPE_EVENT:
			case News.TYPE_ETICKETS:				
			{
				itemType = 2;
				break;
			}
			case News.TYPE_SHARED:
			{
				itemType = 1;
				break;
			}
			default:
				// The stored image position is used as an ordinal into eImagePosition; for
				// example, the ordinal of TOP selects type 8.
				switch (News.eImagePosition.values()[news.getImagePosition()])
				{
					case NONE:
						itemType = 6;
						break;
					case LEFT:
						itemType = 5;
						break;
					case RIGHT:
						itemType = 7;
						break;
					case TOP:
						itemType = 8;
						break;
					case BOTTOM:
						itemType = 4;
						break;
					default:
						itemType = super.getItemViewType(position);
				}
		}

		return itemType;
	}

	public void setShowRSSDate(boolean _value)
	{
		m_bShowRSSDate = _value;
	}

	public void setShowDeleteIcon(boolean _deleteIcon)
	{
		m_bShowDeleteIcon = _deleteIcon;
	}

	/**
	 * The two-argument form allows one delayed retry when the view has not been laid out yet.
	 */
	private void setFirstWordsStyle(final TextView _view, final String _text)
	{
		setFirstWordsStyle(_view, _text, true);
	}

	private void setFirstWordsStyle(final TextView _view, final String _text, boolean _request)
	{
		// Null or empty text clears the view, so a reused row shows no leftover message.
		if (_view == null || _text == null || _text.length() <= 0)
		{
			if (_view != null)
				_view.setText("");
			return;
		}

		_view.setText(_text);

		if (!m_firstWordStyleEnabled)
			return;

		// The styled prefix ends at the first newline, or at the first space at index 20 or later;
		// otherwise it is the whole text. "Storm warning\nRoads closed" styles 13 chars, and with
		// spaces at 6, 14 and 23 and no newline it styles 23.
		int index = _text.length();
		for (int i = 0; i < _text.length(); ++i)
		{
			char t = _text.charAt(i);
			if (i >= 20 && t == ' ')
			{
				index = i;
				break;
			}
			else if (t == '\n')
			{
				index = i;
				break;
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			// Zero lines means no layout yet, so the method reposts itself after 2 ms with
			// _request false, which allows only one retry. The current call still continues.
			if (_view.getLineCount() == 0 && _request)
			{
				_view.postDelayed(new Runnable() {

					@Override
					public void run()
					{
						setFirstWordsStyle(_view, _text, false);
					}
				}, 2);
			}

			// Example: with maxLines 3 and a visible end of 120 on the third line, chars 0 to 116
			// are kept and an ellipsis is added, giving 118 chars.
			if (_view.getLineCount() > _view.getMaxLines())
			{
				final int lastCharShown = _view.getLayout().getLineVisibleEnd(_view.getMaxLines() - 1);
				final int numCharsToChop = 3;
				final String truncatedText = _view.getText().toString().substring(0, lastCharShown - numCharsToChop);
				_view.setText(truncatedText + "\u2026");
			}
		}
		
		// Truncation can leave the text shorter than the prefix end, so index is clamped to keep
		// the span within bounds.
		if (_view.getText().toString().length() < index)
			index = _view.getText().toString().length();

		SpannableString text = new SpannableString(_view.getText().toString());
		// The exclusive-exclusive flag keeps the span from growing when text is inserted at either
		// of its edges.
		text.setSpan(new TextAppearanceSpan(getContext(), R.style.Title), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		_view.setText(text, TextView.BufferType.SPANNABLE);
	}

	@Override
	public void onClick(View _view)
	{
		// getView stores the row's News in the icon's tag; a failed cast leaves this null and the
		// click does nothing.
		News news = null;
		try
		{
			news = (News) _view.getTag();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		final News finalNews = news;

		if (finalNews != null)
		{
			// The id is captured before the dialog opens, so the background task does not depend
			// on the view.
			final long newsID = finalNews.getId();

			DialogManager.show(m_Activity, SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_title),
					SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_text),
					SlitteApp.getAppContext().getString(R.string.yes), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The network deletion runs off the UI thread, and its outcome is
							// posted back with runOnUiThread.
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
												// On failure the entry stays in the list and only an
												// OK dialog is shown.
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
												// Only a successful delete removes the item from the
												// adapter and refreshes the list.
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

	/**
	 * View references shared by every card. Each subclass is the tag type for one group of view
	 * types, and getView casts to the subclass that matches the current type.
	 */
	protected class BaseViewHolder
	{
		protected TextView	tvTickerCardDate;
		protected TextView	tvTickerCardMessage;
		protected TextView	tvTickerCardTitle;

		protected ImageView	ivTickerCardImage;
		protected ImageView	ivTickerCardVideo;

	}

	private class MainViewHolder extends BaseViewHolder
	{
	}

	private class AlbumViewHolder extends BaseViewHolder
	{		
	}

	private class EventViewHolder extends BaseViewHolder
	{	
		/**
		 * Extra views used only by event and e-ticket cards.
		 */
		public TextView tvTickerCardEventDay;
		public TextView tvTickerCardEventMonth;
		public RelativeLayout rlTickerCardEventETicketSpacerLayout;		
	}

	private class SharedViewHolder extends BaseViewHolder
	{
		/**
		 * Block and text that show a shared post's description; the block is hidden when the
		 * description is empty.
		 */
		public RelativeLayout rlTickerCardSharedOriginalPost;
		public TextView tvTickerCardSharedOriginalMessage;
	}
	
}
