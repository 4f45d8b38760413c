/*
 * Lets the user pick a pickup day for an order and then send it. The allowed range comes from the
 * settings as a string of day offsets such as "0-2". onCreate closes the activity when that string
 * is missing or malformed, and onCreateView adds one radio button for each day in the range.
 * Clicking a day stores its full date text in OrderArticleResManager and enables the OK button,
 * which sends the order through PayBitSystemConnector. The text above the choices shows the order
 * total in euros, summed from the manager's order list plus its extra charge.
 */
package com.Renrivo.android.slitte.fragments.order;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.util.TextUtils;

public class OrderNormalTimeFragment extends Fragment {
	
	private Activity								m_activity						= null;

	private RadioGroup								m_rgTimes						= null;
	
	private TextView								m_tvOrderTKWYOrderText			= null;
	
	/**
	 * Pickup range as "start-end" day offsets from today, set only when the settings value has one
	 * or two digits on each side of the dash.
	 */
	private String									m_spickUpTimes					= null;
	/**
	 * Date cursor used to build the buttons; it is reset to the current time after each one.
	 */
	private Calendar								m_now							= Calendar.getInstance();

	private Button									m_btnOk							= null;
	
	private PayBitSystemConnector					m_pbsConnector					= null;
	
	// -------------------------------------------------------------------------------------------------------------------------------------------
	// OnCreate and Events
	// -------------------------------------------------------------------------------------------------------------------------------------------	
	
	public OrderNormalTimeFragment() {
		super();
		Logger.enter();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.enter();
		super.onCreate(savedInstanceState);
		
		m_activity = getActivity();
		
		m_pbsConnector = PayBitSystemConnector.getInstance();

		if (SlitteApp.getSettings() != null && SlitteApp.getSettings().getOrderPickUpTimes() != null && !TextUtils.isEmpty(SlitteApp.getSettings().getOrderPickUpTimes()) &&
			SlitteApp.getSettings().getOrderPickUpTimes().matches("[0-9]{1,2}-[0-9]{1,2}") ) {
			m_spickUpTimes = SlitteApp.getSettings().getOrderPickUpTimes();
		}
		// Without a valid range there is nothing to choose, so the hosting activity is closed.
		if (m_spickUpTimes == null) {
			m_activity.finish();
		}
	}
	
	// -------------------------------------------------------------------------------------------------------------------------------------------
	// OnCreateView and Events
	// -------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.enter();
	    View vOrderDeliveryAddress = inflater.inflate(R.layout.fragment_normal_time, null);
		
		m_rgTimes = (RadioGroup) vOrderDeliveryAddress.findViewById(R.id.rgNormalOrderTimes);
	    
		m_tvOrderTKWYOrderText = (TextView) vOrderDeliveryAddress.findViewById(R.id.tvOrderTKWYOrderText);
		m_btnOk = (Button) vOrderDeliveryAddress.findViewById(R.id.btnSendOrderOK);
		// Stays disabled until a day is clicked, so the order cannot be sent before a time is
		// stored.
		m_btnOk.setEnabled(false);
		
		// store order times to selection group
		if (m_spickUpTimes != null) {
			// Example: "0-2" adds buttons for today, tomorrow and the day after; the pattern check
			// in onCreate makes sure both parts parse as integers.
			String[] times = m_spickUpTimes.split("-");
			if (times != null && times.length == 2) {
				int startTime = Integer.valueOf(times[0]);
				int endTime = Integer.valueOf(times[1]);
				
				for (int i = startTime; i <= endTime; i++) {
					// Adds i days to the current date, then resets the cursor so the next offset
					// again starts from today.
					m_now.add(Calendar.DAY_OF_MONTH, i);
					makeRadioButton(m_now);
					m_now = Calendar.getInstance();
				}
				m_rgTimes.check(-1);
				m_rgTimes.check(0);
			}
		}		

		// Zusammensetzung des Textes + Preis
		int extraCharge = OrderArticleResManager.getInstance().getExtraCharge();
		// A negative extra charge is treated as zero before it is added to the total.
		if (extraCharge < 0 ) {
			extraCharge = 0;
		}
		final String strTotalPrice = getTKWYOrderPriceString(extraCharge);
		final String strText = getString(R.string.deliverservice_dialog_text_pickup, strTotalPrice);
		
		m_tvOrderTKWYOrderText.setText(Html.fromHtml(strText));
		
		// Button oK set Online Action
		m_btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_pbsConnector.sendOrderRequest(m_activity, -1);
			}
		});
	    return vOrderDeliveryAddress;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.enter();
		super.onActivityCreated(savedInstanceState);
	}
	
	// -------------------------------------------------------------------------------------------------------------------------------------------
	// Private helper
	// -------------------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * @param _value the date shown by the new radio button
	 */
	private void makeRadioButton(Calendar _value) {
		Logger.enter();
		RadioButton rbTemp = new RadioButton(m_activity);
		rbTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bodytext));
		rbTemp.setTextColor(getResources().getColor(R.color.text_color_dark));
		rbTemp.setButtonDrawable(R.drawable.radio_button_states);
		
		// The label is the full weekday date unless the day is today, tomorrow or the day after.
		// In those cases the weekday is replaced by a localized word, and the day-after word is
		// used only when that string is not empty.
		SimpleDateFormat outFormat = new SimpleDateFormat("EEEE d. MMMM yyyy");
		
		Calendar now = Calendar.getInstance();
		if (now.get(Calendar.DAY_OF_MONTH) == _value.get(Calendar.DAY_OF_MONTH)) {
			outFormat = new SimpleDateFormat("'" + getResources().getString(R.string.today) + "' d. MMMM yyyy");
		}
		// Each check moves now one day further, and a later match replaces the format chosen by an
		// earlier one.
		now.add(Calendar.DAY_OF_MONTH, 1);
		if (now.get(Calendar.DAY_OF_MONTH) == _value.get(Calendar.DAY_OF_MONTH)) {
			outFormat = new SimpleDateFormat("'" + getResources().getString(R.string.tomorrow) + "' d. MMMM yyyy");
		}
		now.add(Calendar.DAY_OF_MONTH, 1);
		if (now.get(Calendar.DAY_OF_MONTH) == _value.get(Calendar.DAY_OF_MONTH)) {
			if (!TextUtils.isEmpty(getResources().getString(R.string.day_after_tomorrow))) {
				outFormat = new SimpleDateFormat("'" + getResources().getString(R.string.day_after_tomorrow) + "' d. MMMM yyyy");
			}
		}

		// Whatever the label, the tag always holds the full weekday date, and that tag is the
		// value stored as the order time on click.
		rbTemp.setTag(new SimpleDateFormat("EEEE d. MMMM yyyy").format(new Date(_value.getTimeInMillis())));
		rbTemp.setText(outFormat.format(new Date(_value.getTimeInMillis())));
		
		rbTemp.setOnClickListener(new RadioButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.enter();
				RadioButton button = (RadioButton) v;
				if (button.getTag() != null && button.getTag() instanceof String ) {
					OrderArticleResManager.getInstance().setNormalOrderTime((String) button.getTag());
					m_btnOk.setEnabled(true);
				}
			}
		});
		
		rbTemp.setPadding(50, 7, 0 ,7);
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		
		// add the new RadioButton to m_rgTimes with its layout params 
		m_rgTimes.addView(rbTemp, layoutParams);
	} 
	
	/**
	 * Formats the total order price including the extra charge as a Euro string.
	 */
	private String getTKWYOrderPriceString(int _iExtraCharge) {
		Logger.enter();
		int iPriceTotal = getOrderPrice(null) + _iExtraCharge;
		
		// Prices are in cents: a total of 1250 becomes "12.50" followed by the euro string, and a
		// whole amount of 1200 becomes "12,-" followed by it; the decimal separator follows the
		// default locale.
		if (iPriceTotal % 100 > 0) {
			return String.format("%1.2f", (float) iPriceTotal / 100) + getString(R.string.euro);
		} else {
			return String.format("%1.0f,-", (float) iPriceTotal / 100) + getString(R.string.euro);
		}
	}
	
	/**
	 * Get the total order price, or the price for a specific person
	 * @param _strPersonId person whose articles are counted, or null for all articles
	 * @return the summed article prices
	 */
	public int getOrderPrice(String _strPersonId) {
		Logger.enter();
		int iPriceTotal = 0;
		
		// Walks every article list in the manager's order list; articles whose table check is 2
		// are never counted.
		for (ArrayList<Article> alArticles : OrderArticleResManager.getInstance().getOrderList().values()) {
			
			for (Article article : alArticles) {
				
				// Here we do a shortcut:
				// -for person id of null we count all articles (total price)
				// -for a specific person id we count only that persons articles (split price)
				if (article.getTableCheck() != 2) {
					
					if (_strPersonId == null || (article.getPersonId() != null && article.getPersonId().equals(_strPersonId))) {
						iPriceTotal += article.getTotalPrice(false);
					}
				}
			}
		}
		
		return iPriceTotal;
	}
	
	// -------------------------------------------------------------------------------------------------------------------------------------------
	// Data events
	// -------------------------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void onResume() {
		Logger.enter();
		super.onResume();
		// Events are received only while the fragment is resumed; onPause removes the registration
		// again.
		EventBus.getInstance().register(this);
	}
	
	@Override
    public void onPause() {
        super.onPause();
		EventBus.getInstance().unregister(this);
    }
	
	@Override
	public void onDestroy() {
		Logger.enter();
		super.onDestroy();
	}
	
}
