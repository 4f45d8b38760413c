/*
 * Lists cards sorted and grouped by table number, with a header above the first card of each
 * table, the holder's name or person id, and the available amount in euros. Tapping a row finds
 * the card by the person id stored in the row's tag, then on a background task loads that person's
 * data through the connector, stores it in the app, posts an OnProCardEvent and opens the bookings
 * screen with the card and the app's pro bookings. initNewCard can instead only close a no-card
 * dialog. slitteProRemoveCard clears the current person and the stored login preferences.
 */
package com.Renrivo.android.slitte.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.OpenCardBookingsActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Card;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.HTML5WebView;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;

public class CardAdapter extends ArrayAdapter<Card> {

	private LayoutInflater m_Inflater = null;
	private ArrayList<Card> m_alCards = null;
	/**
	 * Set by the row click listener and kept between taps.
	 */
	private Card m_cActiveCard = null;
	private View.OnClickListener m_Listener = null;
	private String m_strTableText = null;
	private Context m_context = null;
	private PayBitSystemConnector m_pbscDataConnector;

	class ViewHolderCard {
		View vHeader;
		TextView tvHeaderText;
		View vItem;
		TextView tvName;
		TextView tvPersonId;
		TextView tvAccountBalance;
	}

	public CardAdapter(final Context context, ArrayList<Card> _alCards) {
		super(context, 0, _alCards);

		m_Inflater = LayoutInflater.from(context);
		m_context = context;

		initCardlist(_alCards);

		m_pbscDataConnector = PayBitSystemConnector.getInstance();

		m_strTableText = context.getString(R.string.table_text) + " ";

		m_Listener = new View.OnClickListener() {
			@Override
			public void onClick(final View _view) {
				String strPersonId = (String) _view.getTag();
				// The loop does not stop at a match, so the last card with that person id wins; if
				// none matches, the card from the previous tap stays selected.
				for (Card c : m_alCards) {
					if (c.getPersonId().equals(strPersonId)) {
						m_cActiveCard = c;
					}
				}

				// A final copy lets the background task keep the card of this tap even if a later
				// tap changes the field.
				final Card cActiveCard = m_cActiveCard;
				TaskExecutor.executeAsynchronous(new Runnable() {
					@Override
					public void run() {
						Logger.enter();
						// Runs first on the same task, so the person data and any pro bookings
						// that initNewCard stores are in place before the intent reads them.
						initNewCard(cActiveCard.getPersonId(), null);

						Intent i = new Intent(_view.getContext(), OpenCardBookingsActivity.class);
						i.putExtra("INTENT_EXTRA_CARD_DATA", cActiveCard);
						i.putParcelableArrayListExtra("INTENT_EXTRA_BOOKING_DATA", SlitteApp.getAllProBookings());
						_view.getContext().startActivity(i);

					}
				});

			}
		};

	}

	public void setCards(ArrayList<Card> _alCards) {
		Logger.enter();
		initCardlist(_alCards);
		notifyDataSetChanged();

	}

	private void initCardlist(ArrayList<Card> _alCards) {
		Logger.enter();

		if (_alCards != null) {
			// Sorting happens in place on the caller's list using Card's own ordering, which must
			// place equal table numbers next to each other for the header pass; e.g. table numbers
			// "1", "1", "2" mark the first and third card as headers.
			Collections.sort(_alCards);
			String strLastTablenumber = null;
			// The first card of each table number gets the header
			for (Card c : _alCards) {
				if (strLastTablenumber == null || !c.getTablenumber().equals(strLastTablenumber)) {
					c.setHeader(true);
					strLastTablenumber = c.getTablenumber();
				}
			}
			// A null list is ignored, so the adapter keeps the cards it already had.
			m_alCards = _alCards;
		}
	}

	@Override
	public int getCount() {
		return (m_alCards == null) ? 0 : m_alCards.size();
	}

	@Override
	public View getView(int _iPosition, View _convertView, ViewGroup _parent) {
		Logger.enter();
		ViewHolderCard viewHolder = null;

		if (_convertView == null) {
			viewHolder = new ViewHolderCard();
			_convertView = m_Inflater.inflate(R.layout.item_card, null);
			viewHolder.vHeader = _convertView.findViewById(R.id.rlHeader);
			viewHolder.tvHeaderText = (TextView) _convertView.findViewById(R.id.tvHeaderText);
			viewHolder.vItem = _convertView.findViewById(R.id.rlItem);
			// One listener serves all rows; the tapped card is identified by the person id tag set
			// on vItem further down.
			viewHolder.vItem.setOnClickListener(m_Listener);
			viewHolder.tvPersonId = (TextView) _convertView.findViewById(R.id.tvPersonId);
			viewHolder.tvName = (TextView) _convertView.findViewById(R.id.tvName);
			viewHolder.tvAccountBalance = (TextView) _convertView.findViewById(R.id.tvAccountBalance);
			_convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderCard) _convertView.getTag();
		}

		Card card = m_alCards.get(_iPosition);

		if (card.isHeader()) {

			viewHolder.vHeader.setVisibility(View.VISIBLE);
			viewHolder.tvHeaderText.setText(m_strTableText + card.getTablenumber());

		} else {
			viewHolder.vHeader.setVisibility(View.GONE);
		}

		String strFirstName = card.getFirstName();
		String strLastName = card.getLastName();

		// With no first or last name, only the person id is shown, in bold dark text; otherwise
		// the name is shown and the id is greyed.
		if (TextUtils.isEmpty(strFirstName) && TextUtils.isEmpty(strLastName)) {
			viewHolder.tvName.setVisibility(View.GONE);
			viewHolder.tvPersonId.setTextColor(SlitteApp.getAppContext().getResources().getColor(R.color.text_color_dark));
			viewHolder.tvPersonId.setText(Html.fromHtml("<b>" + card.getPersonId() + "</b>"));
		} else {
			String strName = "";

			// Either part may be null; with only a last name, no leading space is added.
			if (strFirstName != null) {
				strName += strFirstName;
			}
			if (strLastName != null) {
				if (strName.length() > 0) {
					strName += " ";
				}
				strName += strLastName;
			}

			viewHolder.tvName.setText(strName);
			viewHolder.tvName.setVisibility(View.VISIBLE);

			viewHolder.tvPersonId.setTextColor(SlitteApp.getAppContext().getResources().getColor(R.color.text_color_grey));
			viewHolder.tvPersonId.setText(card.getPersonId());
		}

		// The amount is in cents, e.g. 1999 is shown as "19.99 €" in the default locale.
		viewHolder.tvAccountBalance.setText(String.format("%1.2f", (card.getAmountAvailable() / 100f)) + " " + "\u20AC");

		viewHolder.vItem.setTag(card.getPersonId());

		return _convertView;
	}

	public void initNewCard(String _strRFId, Dialog _SlitteProNoCardDialog) {
		Logger.enter();

		// Nothing is loaded without terminal profile data or with a null id; only the missing
		// profile is logged.
		if (SlitteApp.getTerminalProfileData() != null) {
			if (_strRFId != null) {

				// Read personData
				PersonData personData = m_pbscDataConnector.getPersonData(_strRFId, true);

				// The person data is stored and announced even when it is null, before the dialog
				// or views are handled.
				SlitteApp.setPersonData(personData);
				EventBus.getInstance().post(new OnProCardEvent());

				// If a no-card dialog is showing it is only dismissed; otherwise the web view or
				// card-view path runs.
				if ((_SlitteProNoCardDialog != null) && _SlitteProNoCardDialog.isShowing()) {
					_SlitteProNoCardDialog.dismiss();
				} else {
					HTML5WebView html5WebView = getNFCWebViewIfSelected();
					if (html5WebView != null && personData != null) {
						final HTML5WebView webView = html5WebView;
						TaskExecutor.executeAsynchronous(new Runnable() {

							@Override
							public void run() {
								webView.loadUrl("javascript:nfcfunction(\"" + personData.getPersonId() + "\")");
							}
						});
					} else {
						// Card views are loaded only in the pro variant, and never for the id
						// "DUMMY_BARVK123".
						if (SlitteApp.isSlittePro() && (!_strRFId.equals("DUMMY_BARVK123"))) {
							initSlitteProCardViews(personData, false);
						}
					}
				}
			}
		} else {
			Logger.e("TerminalProfileData == null");
		}

	}

	private HTML5WebView getNFCWebViewIfSelected() {
		Logger.enter();
		return null;
	}

	private void initSlitteProCardViews(PersonData _personData, boolean _bIsArticlePayment) {
		Logger.enter();
		if (_personData != null) {
			// A CREDIT card counts as a coupon, which is passed on when fetching bookings.
			boolean bIsCoupon = (_personData).getCardType().equals("CREDIT");

			SlitteApp.setAllProBookings(m_pbscDataConnector.slitteProGetBookings(_personData, bIsCoupon));
		} else {
			slitteProRemoveCard();
		}

	}

	public void slitteProRemoveCard() {
		Logger.enter();

		SlitteApp.setPersonData(null);

		Preferences.removePreference(m_context, "person_id");
		Preferences.removePreference(m_context, "user_name");
		Preferences.removePreference(m_context, "password");

	}


}
