/*
 * Renders intercom threads as a list with three row kinds: a headline showing a subject, a
 * conversation row with avatar, name, time and first message, and a fixed "new contact" headline.
 * getItemViewType picks the kind from the model's flags, and getView inflates or reuses the
 * matching layout, keeping a view holder in each view's tag. A long press on an unread,
 * non-headline row opens a one-entry option dialog that sends a read flag for the thread's UID
 * and, in its callback, starts the data service to reload threads. A missing name and the display
 * time are computed once and written back into the model, so later binds reuse them.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.ImageLoader;
import com.Renrivo.android.slitte.data.model.OptionDialogItem;
import com.Renrivo.android.slitte.json.intercom.JsonInterComThreadModel;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.NewInterComManager;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.util.ArrayList;

/**
 * Adapter for ThreadItems in InterCom dialog
 *
 */
public class NewInterComThreadAdapter extends ArrayAdapter<JsonInterComThreadModel> implements OnItemLongClickListener
{
	// Member
	private LayoutInflater m_inflater = null;
	
	/**
	 * Constructor
	 * @param _context
	 * @param _jsonThreads
	 */
	public NewInterComThreadAdapter(final Context _context, final ArrayList<JsonInterComThreadModel> _jsonThreads)
	{
		// getView below inflates its own layout for each row kind, so rows are not built from this
		// resource.
		super(_context, R.layout.item_intercom_thread_new, _jsonThreads);
		Logger.enter();

		// Kept once and reused by every getView call.
		m_inflater = LayoutInflater.from(getContext());
	}

	/*
	 *  (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(final int _nPosition, View _vConvertView, final ViewGroup _vParent)
	{
		Logger.enter();

		// Fetched before the switch; only cases 0 and 1 read it.
		final JsonInterComThreadModel item = getItem(_nPosition);
		
		ViewHolderHeadline     viewholder_headline  = null;
		ViewHolderThread       viewholder_thread    = null;

		
		// getViewTypeCount and getItemViewType agree, so a recycled view passed in always has the
		// same kind and its tag casts to the matching holder. Cases 0 and 2 share the headline
		// layout and holder.
		switch(getItemViewType(_nPosition))
		{
			// Conversation Headline
			case 0:
			{
				if(null==_vConvertView)
				{
					// On a fresh view the TextView is looked up once and kept in a holder, so
					// recycled views skip findViewById.
					_vConvertView = m_inflater.inflate(R.layout.item_intercom_thread_headline, null);
					
					final TextView tvHeadline   =  (TextView)_vConvertView.findViewById(R.id.tvInterComThreadHeadline);
	
					viewholder_headline  =  new ViewHolderHeadline(tvHeadline);
				}
				else
					viewholder_headline  =  (ViewHolderHeadline)_vConvertView.getTag();
				
				viewholder_headline.tvHeadline.setText(item.getSubject());				

				// On the reuse path this stores the same holder again.
				_vConvertView.setTag(viewholder_headline);
				break;
			}
			
			// Conversation Item
			case 1:
			{
				if(null==_vConvertView)
				{
					_vConvertView = m_inflater.inflate(R.layout.item_intercom_thread_new, null);
					
					final TextView tvInterComThreadUserName =  (TextView)_vConvertView.findViewById(R.id.tvInterComThreadItemUserName);
					final TextView tvInterComThreadDate     =  (TextView)_vConvertView.findViewById(R.id.tvInterComThreadItemDate);
					final TextView tvInterComThreadText     =  (TextView)_vConvertView.findViewById(R.id.tvInterComThreadItemText);
					final ImageView ivInterComThreadUserImage = (ImageView)_vConvertView.findViewById(R.id.ivInterComThreadUserPic);

					viewholder_thread  =  new ViewHolderThread(tvInterComThreadUserName
																			, tvInterComThreadDate
																			, tvInterComThreadText
																			, ivInterComThreadUserImage);
				}
				else
					viewholder_thread  =  (ViewHolderThread)_vConvertView.getTag();
				
				// With a non-empty user ID an image URL is built from it and handed to
				// ImageLoader; otherwise the placeholder drawable is set, so every bind sets one
				// or the other.
				final String strFBUserID = item.getFBUserID();
				
				if(!TextUtils.isEmpty(strFBUserID)) {
					final String strImageURL = new String("https://graph.facebook.com/" + strFBUserID + "/picture?type=normal");

					ImageLoader.getInstance().load(strImageURL, viewholder_thread.ivInterComThreadUserImage, FileManager.eImageTypes.FacebookImage);
				}
				else {
					viewholder_thread.ivInterComThreadUserImage.setImageResource(R.drawable.intercom_nopic);
				}
				
				String strName = "";

				// A null or empty name falls back to the localized no-name string, which is saved
				// into the model so the next bind takes the first branch.
				if(!TextUtils.isEmpty(item.getName()))
				{
					strName = item.getName();
				}
				else
				{
					strName = getContext().getString(R.string.intercom_thread_no_name);
					item.setName(strName);
				}

				viewholder_thread.tvInterComThreadUserName.setText(strName);
				
				// A null cached string means the time has not been formatted yet; it is built from
				// the last date once and stored, so scrolling back to the row reuses it.
				String timeString = item.getViewTimeString();
				if(timeString == null)
				{
					timeString = StaticMethods.getInterComTimeString(item.getLastDate());
					item.setViewTimeString(timeString);
				}
				viewholder_thread.tvInterComThreadDate.setText(timeString);
				
				// Only the first message's text is shown, and only when the list exists and has at
				// least one entry; otherwise the text view is not touched.
				if((item.getMessages() != null) && (item.getMessages().size() > 0))
				{
					viewholder_thread.tvInterComThreadText.setText(item.getMessages().get(0).getMessage());
					// Selecting the TextView is what lets a marquee ellipsize scroll, if the
					// layout uses one.
					viewholder_thread.tvInterComThreadText.setSelected(true);
				}

				_vConvertView.setTag(viewholder_thread);
				break;
			}
	
			// Contact Headline
			case 2:
			{
				if(null==_vConvertView)
				{
					_vConvertView = m_inflater.inflate(R.layout.item_intercom_thread_headline, null);
					
					final TextView tvHeadline   =  (TextView)_vConvertView.findViewById(R.id.tvInterComThreadHeadline);
	
					viewholder_headline  =  new ViewHolderHeadline(tvHeadline);
				}
				else
					viewholder_headline  =  (ViewHolderHeadline)_vConvertView.getTag();
				
				// The text comes from a resource; none of the item's fields are read for this row.
				viewholder_headline.tvHeadline.setText(R.string.intercom_thread_new_contact);				
	
				_vConvertView.setTag(viewholder_headline);

				break;
			}
		}
		
		return _vConvertView;
	}
	
	
	/*
	 *  (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItemViewType(int)
	 */
	public int getItemViewType(final int _position)
	{
		// Checks run in order, so an item flagged both headline and new-message item is a headline
		// (0); a new-message item is 2; anything else is a thread row (1).
		final JsonInterComThreadModel thread = getItem(_position);
		
		// Headline
		if(thread.IsHeadline())
			return 0;
		
		// New Message Item
		if(thread.isNewMessageItem())
			return 2;
	
		// Thread Item
		return 1;
	}

	
	/*
	 *  (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getViewTypeCount()
	 */
	public int getViewTypeCount() 
	{
		// Must equal the number of distinct values getItemViewType returns (0, 1 and 2), since the
		// list keeps one recycle pool per type.
		return 3;
	}
	

	/*
	 *  (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, final View arg1,
			final int _position, final long _id) {
		Logger.enter();

		// The list position is taken as one more than the adapter index, e.g. list position 4 maps
		// to item 3.
		final int position = _position - 1;
		
		// The row must have an index above 0 and below the count, and must be neither a headline
		// nor already read; e.g. _position 1 gives index 0 and falls through to false, leaving the
		// long press unconsumed.
		if((position > 0) && (position < getCount()) && (!getItem(position).IsHeadline()) && (!getItem(position).isReadFlag()))
		{
			final ArrayList<OptionDialogItem<String>> m_dialogItems;

			m_dialogItems = new ArrayList<OptionDialogItem<String>>();
			// The callback receives the option's value, which is set to the thread UID further
			// down.
			final OptionDialogItem<String> itemSetReadFlag = new OptionDialogItem<String>(getContext().getString(R.string.dialog_option_set_read)
																,new IValueCallback<String>()
														 	{
														 		@Override
														 		public void callback(String _value)
														 		{
															 		// Marks that UID as read; when the manager calls
															 		// back, the service is started with the
															 		// SLITTE_INTERCOM extra to reload the threads.
															 		NewInterComManager.getInstance().sendReadFlag(_value, true, new ICallback() 
																	{
																	 	@Override
																	 	public void callback() 
																	 	{
																	 		// Refresh Notifications direct
																	 		final Intent loadInterComThreadsIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
																			loadInterComThreadsIntent.putExtra("SLITTE_INTERCOM", "");
																			SlitteApp.getAppContext().startService(loadInterComThreadsIntent);
																	 	}
																	 });
														 		}
														 	});
			
			itemSetReadFlag.setValue(getItem(position).getThreadUID());
			
			m_dialogItems.add(itemSetReadFlag);
			
			DialogManager.showOptionDialog(getContext(), m_dialogItems);

			// Returning true consumes the long press.
			return true;
		}
		return false;
	}
	
	/**
	 * Model for Headline
	 * 
	 *
	 */
	protected static class ViewHolderHeadline
	{
		/**
		 * Filled once when the headline layout is inflated.
		 */
		protected final TextView    tvHeadline;
		
		protected ViewHolderHeadline(final TextView       _tvHeadline)
		{
			tvHeadline    = _tvHeadline;
		}
	}


	/**
	 * Model for Thread
	 * 
	 *
	 */
	protected static class ViewHolderThread
	{
		/**
		 * Child views of a conversation row, looked up once on inflation and reused on every bind.
		 */
		protected final TextView tvInterComThreadUserName;
		protected final TextView tvInterComThreadDate;
		protected final TextView tvInterComThreadText;
		protected final ImageView ivInterComThreadUserImage;

		protected ViewHolderThread(final TextView       _tvInterComThreadUserName
						    		, TextView 			_tvInterComThreadDate
						    		, TextView 			_tvInterComThreadText
						    		, final ImageView     _ivInterComThreadUserImage)
		{
			tvInterComThreadUserName = _tvInterComThreadUserName;
			tvInterComThreadDate = _tvInterComThreadDate;
			tvInterComThreadText = _tvInterComThreadText;
			ivInterComThreadUserImage = _ivInterComThreadUserImage;
		}
	}
}
