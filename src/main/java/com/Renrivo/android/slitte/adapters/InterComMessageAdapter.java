/*
 * Shows a chat thread as one row per message, inflated afresh for each position and tagged with
 * its JsonInterComMessageModel. Each row makes either the user-side or the admin-side block
 * visible, chosen by message type and by admin mode; the two modes swap which type goes to which
 * side and whose profile picture is loaded. A day header appears above a message whose calendar
 * day comes after the previous message's. add and addAll keep a private copy of the messages
 * sorted by the model's natural order, and that copy is what getView reads. Tapping a row whose
 * parameter contains "chaynsCall" hands it to ChaynsRequestHandler and closes the activity.
 */
package com.Renrivo.android.slitte.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.ImageLoader;
import com.Renrivo.android.slitte.json.intercom.JsonInterComMessageModel;
import com.Renrivo.android.slitte.web.ChaynsRequestHandler;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

public class InterComMessageAdapter extends ArrayAdapter<JsonInterComMessageModel> implements View.OnClickListener {
	/**
	 * Separate from the superclass's list; re-sorted after every add so positions follow the
	 * model's order.
	 */
	private ArrayList<JsonInterComMessageModel>			m_alJsonMessages						= null;
	private Activity									m_activity								= null;
	private boolean										m_bIsAdminMode							= false;
	private ChaynsRequestHandler						m_chaynsRequestHandler					= null;
	
	/**
	 * Taken from the first initial message; stays null when the adapter starts with a null or
	 * empty list.
	 */
	private String										m_strFBID								= null;
		
	public InterComMessageAdapter(Activity _activity, ArrayList<JsonInterComMessageModel> _objects, boolean _bIsAdminMode) {
		super(_activity, R.layout.item_intercom_message , _objects);
		Logger.enter();	
		m_bIsAdminMode = _bIsAdminMode;
		m_activity = _activity;	
		m_chaynsRequestHandler = new ChaynsRequestHandler(m_activity);
		m_alJsonMessages = new ArrayList<JsonInterComMessageModel>();
		// The superclass still receives _objects as given; only the private copy is guarded
		// against null.
		if(_objects!=null &&_objects.size()!=0){
			m_strFBID = _objects.get(0).getFBUserID();
			m_alJsonMessages.addAll(_objects);
		}
	}
		
	
	public View getView (int _nPosition, View _vConvertView, ViewGroup _vParent){
		Logger.enter();	
		View vInterComMessage = null;
		
		// _vConvertView is ignored, so every bind inflates a new row with all blocks in their
		// layout defaults.
		vInterComMessage = LayoutInflater.from(m_activity).inflate(R.layout.item_intercom_message, null);		
		// The tag carries the message to onClick.
		vInterComMessage.setTag(m_alJsonMessages.get(_nPosition));
		
		vInterComMessage.setOnClickListener(this);
		
		
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT, Locale.GERMANY);
		df.setTimeZone(TimeZone.getTimeZone("Germany/Berlin"));
		
		Calendar calMessage = Calendar.getInstance();
		// getDate is in seconds; the long literal keeps the multiplication from overflowing int,
		// as 1,500,000,000 seconds times 1000 would.
		calMessage.setTimeInMillis(m_alJsonMessages.get(_nPosition).getDate()*1000L);
		String strTime = StaticMethods.getOnlyTime(m_alJsonMessages.get(_nPosition).getDate());
		
		// The first row never gets a day header.
		if(_nPosition > 0){			
			Calendar oldDate = Calendar.getInstance();			
			oldDate.setTimeInMillis((m_alJsonMessages.get(_nPosition-1).getDate()*1000L));
			
			Calendar calOldDay = Calendar.getInstance();
			// Both calendars are cleared and set to midnight, so only the day counts: a previous
			// message at 23:50 and this one at 00:10 the next day show a header, while two
			// messages on the same day do not.
			calOldDay.clear();
			calOldDay.set(oldDate.get(Calendar.YEAR), oldDate.get(Calendar.MONTH), oldDate.get(Calendar.DAY_OF_MONTH), 0, 0); 
			
			Calendar calMessageDay = Calendar.getInstance();
			calMessageDay.clear();
			calMessageDay.set(calMessage.get(Calendar.YEAR), calMessage.get(Calendar.MONTH), calMessage.get(Calendar.DAY_OF_MONTH), 0, 0);
			
			if(calOldDay.before(calMessageDay)){
				TextView tvInterComMessageDayDate = (TextView) vInterComMessage.findViewById(R.id.tvInterComMessageDayDate);					
				tvInterComMessageDayDate.setText(StaticMethods.getInterComMessageHeaderTime(m_alJsonMessages.get(_nPosition).getDate()));
				tvInterComMessageDayDate.setVisibility(View.VISIBLE);
			}
			
		}
		
		if (!m_bIsAdminMode) {
			// In user mode an "answer" goes into the user block, with a left bubble and the
			// picture of the current location's Facebook id.
			if (m_alJsonMessages.get(_nPosition).getMessageType().equalsIgnoreCase("answer")) {
				RelativeLayout rlThreadMessage = (RelativeLayout) vInterComMessage.findViewById(R.id.rlInterComMessageUser);
				RelativeLayout rlThreadMessageBubble = (RelativeLayout) vInterComMessage.findViewById(R.id.rlInterComMessageUserBubble);
				TextView tvThreadMessageText = (TextView) vInterComMessage.findViewById(R.id.tvInterComMessageUser);
				ImageView qcbThreadUser = (ImageView) vInterComMessage.findViewById(R.id.qcbInterComContactUser);
				rlThreadMessage.setVisibility(View.VISIBLE);						
				rlThreadMessageBubble.setBackgroundResource(R.drawable.intercom_sprechblase_links);				
				tvThreadMessageText.setText(m_alJsonMessages.get(_nPosition).getMessage().trim());
				qcbThreadUser.setImageResource(R.drawable.intercom_nopic);					
				
				String strUserId = null;
				if (SlitteApp.getLocation() != null) {
					strUserId = SlitteApp.getLocation().getFaceBookId();
				}
				if (!TextUtils.isEmpty(strUserId)) {
					// Builds the Facebook Graph profile picture URL for that id.
					String strImageURL = new String("https://graph.facebook.com/" + strUserId + "/picture?type%3Dnormal");
		            ImageLoader.getInstance().load(strImageURL, qcbThreadUser, FileManager.eImageTypes.FacebookImage);
				}

				// The time goes into the view with the admin time id even though the user block is
				// shown.
				TextView tvInterComMessageDate = (TextView) vInterComMessage.findViewById(R.id.tvInterComMessageAdminTime);	
				tvInterComMessageDate.setText(strTime);
			} else if (m_alJsonMessages.get(_nPosition).getMessageType().equalsIgnoreCase("feedback")) {
				RelativeLayout rlThreadMessage = (RelativeLayout) vInterComMessage.findViewById(R.id.rlInterComMessageAdmin);
				TextView tvThreadMessageText = (TextView) vInterComMessage.findViewById(R.id.tvInterComMessageAdmin);
				ImageView qcbThreadUser = (ImageView) vInterComMessage.findViewById(R.id.qcbInterComContactAdmin);
				rlThreadMessage.setVisibility(View.VISIBLE);
				tvThreadMessageText.setText(m_alJsonMessages.get(_nPosition).getMessage().trim());
				qcbThreadUser.setImageResource(R.drawable.intercom_nopic);
				
				String strFBUserID = m_alJsonMessages.get(_nPosition).getFBUserID();
				if (!TextUtils.isEmpty(strFBUserID)) {
					String strImageURL = new String("https://graph.facebook.com/" + strFBUserID + "/picture?type%3Dnormal");
		            ImageLoader.getInstance().load(strImageURL, qcbThreadUser, FileManager.eImageTypes.FacebookImage);
				}
				
				TextView tvInterComMessageDate = (TextView) vInterComMessage.findViewById(R.id.tvInterComMessageTime);	
				tvInterComMessageDate.setText(strTime);
			} else {
				// Any other type only logs, leaving the row without a visible message block.
				Logger.e("Nicht berücksichtigter MessageType!");
			}
		} else {
			// In admin mode the mapping is swapped: "feedback" goes into the user block with the
			// sender's picture.
			if (m_alJsonMessages.get(_nPosition).getMessageType().equalsIgnoreCase("feedback")) {
				RelativeLayout rlThreadMessage = (RelativeLayout) vInterComMessage.findViewById(R.id.rlInterComMessageUser);
				RelativeLayout rlThreadMessageBubble = (RelativeLayout) vInterComMessage.findViewById(R.id.rlInterComMessageUserBubble);
				TextView tvThreadMessageText = (TextView) vInterComMessage.findViewById(R.id.tvInterComMessageUser);
				ImageView qcbThreadUser = (ImageView) vInterComMessage.findViewById(R.id.qcbInterComContactUser);
				rlThreadMessage.setVisibility(View.VISIBLE);						
				rlThreadMessageBubble.setBackgroundResource(R.drawable.intercom_sprechblase_links);
				tvThreadMessageText.setText(m_alJsonMessages.get(_nPosition).getMessage().trim());
				qcbThreadUser.setImageResource(R.drawable.intercom_nopic);					
				
				String strUserId = m_alJsonMessages.get(_nPosition).getFBUserID();
				if (!TextUtils.isEmpty(strUserId)) {
					String strImageURL = new String("https://graph.facebook.com/" + strUserId + "/picture?type%3Dnormal");
		            ImageLoader.getInstance().load(strImageURL, qcbThreadUser, FileManager.eImageTypes.FacebookImage);
				}

				TextView tvInterComMessageDate = (TextView) vInterComMessage.findViewById(R.id.tvInterComMessageTime);	
				tvInterComMessageDate.setText(strTime);
			} else if (m_alJsonMessages.get(_nPosition).getMessageType().equalsIgnoreCase("answer")) {
				RelativeLayout rlThreadMessage = (RelativeLayout) vInterComMessage.findViewById(R.id.rlInterComMessageAdmin);
				TextView tvThreadMessageText = (TextView) vInterComMessage.findViewById(R.id.tvInterComMessageAdmin);
				ImageView qcbThreadUser = (ImageView) vInterComMessage.findViewById(R.id.qcbInterComContactAdmin);
				rlThreadMessage.setVisibility(View.VISIBLE);
				tvThreadMessageText.setText(m_alJsonMessages.get(_nPosition).getMessage().trim());
				qcbThreadUser.setImageResource(R.drawable.intercom_nopic);
								
				
				String strFBUserID = null;
				if (SlitteApp.getLocation() != null) {
					strFBUserID = SlitteApp.getLocation().getFaceBookId();
				}
				if (!TextUtils.isEmpty(strFBUserID)) {
					String strImageURL = new String("https://graph.facebook.com/" + strFBUserID + "/picture?type%3Dnormal");
		            ImageLoader.getInstance().load(strImageURL, qcbThreadUser, FileManager.eImageTypes.FacebookImage);
				}
												
				TextView tvInterComMessageDate = (TextView) vInterComMessage.findViewById(R.id.tvInterComMessageAdminTime);	
				tvInterComMessageDate.setText(strTime);
			} else {
				Logger.e("Nicht berücksichtigter MessageType!");
			}				
		}
				
		return vInterComMessage;		
		
	}

	@Override
	public void add(JsonInterComMessageModel _object) {	
		// The superclass list and the private list both receive the item; only the private one is
		// sorted and read by getView.
		super.add(_object);
		Logger.enter();	
		
		m_alJsonMessages.add(_object);
		// Sorting needs JsonInterComMessageModel to be Comparable; the day header logic relies on
		// this order.
		Collections.sort(m_alJsonMessages);
		
		notifyDataSetChanged();
	}
	
	@Override
	public void addAll(Collection<? extends JsonInterComMessageModel> _collection){
		super.addAll(_collection);
		Logger.enter();
		m_alJsonMessages.addAll(_collection);
		Collections.sort(m_alJsonMessages);
		
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		Logger.enter();
		if (v.getTag() != null && v.getTag() instanceof JsonInterComMessageModel) {
			JsonInterComMessageModel model = (JsonInterComMessageModel) v.getTag();
				String strCall = model.getMessageParameter();
				
				// Rows without such a parameter do nothing when tapped.
				if (strCall != null && strCall.contains("chaynsCall")) {
					
					try {
						// Only NumberFormatException is caught; after it is logged the activity
						// still finishes, while other exceptions propagate and skip finish.
						m_chaynsRequestHandler.chaynsCall(strCall);
					} catch (NumberFormatException e) {
						Logger.e(e.getMessage());
					}
					m_activity.finish();
				}
			
		}
	}
}
