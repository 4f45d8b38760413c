/*
 * Lists the open bookings of one card and lets staff settle them: coupon-type cards pay the chosen
 * booking quantities, account cards pay off a negative balance, and account cards with credit can
 * open the payout dialog. onCreate takes the card and bookings from the intent, publishes the
 * bookings through SlitteApp, and wires up a BookingAdapter. Adapter change notifications, the
 * card-reload event and the end of a payment all lead to updateViews. pay() runs the booking call
 * on a background thread, refreshes the shared bookings and person data, and then rebinds the
 * adapter on the UI thread.
 */
package com.Renrivo.android.slitte;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.adapters.BookingAdapter;
import com.Renrivo.android.slitte.data.model.Booking;
import com.Renrivo.android.slitte.data.model.Card;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Offene Buchungen einer aktiven Karte (Pro): Gutscheinkarte ("CREDIT") Positionen bezahlen,
 * Kontokarte den offenen Saldo bar ausgleichen oder Guthaben auszahlen.
 * Die Kartendaten (SlitteApp.getPersonData()) hat CardAdapter vor dem Start geladen.
 */
public class OpenCardBookingsActivity extends BaseActivity
{
	private static final String INTENT_EXTRA_CARD_DATA = "INTENT_EXTRA_CARD_DATA";
	private static final String INTENT_EXTRA_BOOKING_DATA = "INTENT_EXTRA_BOOKING_DATA";

	private TextView m_tvBalance;
	private Button m_btnPay;
	private Button m_btnUnload;

	/**
	 * Card passed in by the caller; used only for the header and as the balance fallback when
	 * SlitteApp has no person data.
	 */
	private Card m_cCard;
	/**
	 * Never null: onCreate and the payment result both replace a missing list with an empty one,
	 * so getPayAmount and the adapter can always iterate it.
	 */
	private ArrayList<Booking> m_alBookings;
	private BookingAdapter m_baBookings;
	/**
	 * Set once in onCreate from the card type of SlitteApp's person data; it decides both the
	 * adapter mode and how getPayAmount computes the amount.
	 */
	private boolean m_bIsCoupon = false;
	private PayBitSystemConnector m_pbscConnector;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_card_bookings);

		m_pbscConnector = PayBitSystemConnector.getInstance();

		m_cCard = getIntent().getParcelableExtra(INTENT_EXTRA_CARD_DATA);
		m_alBookings = getIntent().getParcelableArrayListExtra(INTENT_EXTRA_BOOKING_DATA);
		// Without this fallback the adapter and getPayAmount would get null when the caller sent
		// no bookings extra.
		if (m_alBookings == null)
		{
			m_alBookings = new ArrayList<Booking>();
		}
		// die Gutscheinzahlung liest die Zahl-Anzahlen aus SlitteApp.getAllProBookings()
		SlitteApp.setAllProBookings(m_alBookings);

		PersonData personData = SlitteApp.getPersonData();
		m_bIsCoupon = personData != null && "CREDIT".equals(personData.getCardType());

		TextView tvName = (TextView) findViewById(R.id.tvSlitteProCardName);
		m_tvBalance = (TextView) findViewById(R.id.tvSlitteProCardBalance);
		m_btnPay = (Button) findViewById(R.id.btnSlitteProBookingPay);
		m_btnUnload = (Button) findViewById(R.id.btnSlitteProBookingUnload);
		ListView lvBookings = (ListView) findViewById(R.id.lvSlitteProBookingList);

		if (m_cCard != null)
		{
			// Builds "first last (id)". An empty first name leaves no leading space, and if both
			// names are empty only the person id is shown.
			String strName = "";
			if (!TextUtils.isEmpty(m_cCard.getFirstName()))
			{
				strName += m_cCard.getFirstName();
			}
			if (!TextUtils.isEmpty(m_cCard.getLastName()))
			{
				strName += (strName.length() > 0 ? " " : "") + m_cCard.getLastName();
			}
			tvName.setText(strName.length() > 0 ? strName + " (" + m_cCard.getPersonId() + ")" : m_cCard.getPersonId());
			setTitle(getString(R.string.table_text) + " " + m_cCard.getTablenumber());
		}

		m_baBookings = new BookingAdapter(this, R.layout.item_slitte_pro_booking, m_alBookings, m_bIsCoupon);
		// Any change the adapter reports, such as edited pay counts, recomputes the pay amount and
		// the button state.
		m_baBookings.registerDataSetObserver(new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				updateViews();
			}
		});
		lvBookings.setAdapter(m_baBookings);

		m_btnPay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.enter();
				pay();
			}
		});

		m_btnUnload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.enter();
				AccountManager.getInstance().showUnloadDialog(OpenCardBookingsActivity.this);
			}
		});

		// Fills in the balance, the pay button and the payout visibility once, before any event
		// arrives.
		updateViews();
	}

	@Override
	protected void onResume()
	{
		Logger.enter();
		super.onResume();
		// Events are received only while the screen is in front; unregistering in onPause keeps
		// the bus from calling a paused activity.
		EventBus.getInstance().register(this);
	}

	@Override
	protected void onPause()
	{
		Logger.enter();
		super.onPause();
		EventBus.getInstance().unregister(this);
	}

	/**
	 * Kartendaten neu geladen (z.B. nach einer Auszahlung)
	 */
	@Subscribe
	public void onProCard(OnProCardEvent _event)
	{
		Logger.enter();
		updateViews();
	}

	/**
	 * @return der zu zahlende Betrag in Cent: Gutscheinkarte die gewählten Positionen, Kontokarte der offene Saldo
	 */
	private int getPayAmount()
	{
		// Coupon example: bookings at 250 cents × 2 and 400 cents × 1 give 900. An account card
		// with a balance of -1250 gives 1250, and a balance of zero or more gives 0. Missing
		// person data also gives 0.
		int iAmount = 0;
		PersonData personData = SlitteApp.getPersonData();
		if (personData != null)
		{
			if (m_bIsCoupon)
			{
				for (Booking booking : m_alBookings)
				{
					iAmount += booking.getEPreisCent() * booking.getPayCount();
				}
			}
			else if (personData.getAccountBalance() < 0)
			{
				iAmount = -personData.getAccountBalance();
			}
		}
		return iAmount;
	}

	private void updateViews()
	{
		PersonData personData = SlitteApp.getPersonData();
		// Prefers the freshly loaded person data, then the card passed in, then 0.
		int iBalance = personData != null ? personData.getAccountBalance() : (m_cCard != null ? m_cCard.getAccountBalance() : 0);
		// Converts cents to euros with two decimals in the default locale, e.g. 1250 gives "12.50
		// €" or "12,50 €".
		m_tvBalance.setText(String.format("%1.2f", iBalance / 100f) + " \u20AC");

		int iPayAmount = getPayAmount();
		m_btnPay.setText(getString(R.string.pay) + " " + String.format("%1.2f", iPayAmount / 100f) + " \u20AC");
		// An amount of zero disables paying; pay() checks again because it reads the data anew.
		m_btnPay.setEnabled(iPayAmount > 0);

		// Auszahlen nur vom Guthaben einer Kontokarte
		m_btnUnload.setVisibility(personData != null && !m_bIsCoupon && personData.getAccountBalance() > 0 ? View.VISIBLE : View.GONE);
	}

	private void pay()
	{
		Logger.enter();
		final PersonData personData = SlitteApp.getPersonData();
		final int iPayAmount = getPayAmount();
		if (personData == null || iPayAmount <= 0)
		{
			return;
		}

		// Blocks a second tap while the request runs; the final updateViews enables the button
		// again according to the new amount.
		m_btnPay.setEnabled(false);
		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.enter();
				final boolean bSuccess;
				// Coupon cards pay the selected positions; account cards book the whole open
				// amount, which was computed before the thread started.
				if (m_bIsCoupon)
				{
					// lädt bei Erfolg die Buchungen neu (SlitteApp.setAllProBookings)
					bSuccess = m_pbscConnector.slitteProCouponPayment(personData);
				}
				else
				{
					// Bareinzahlung gleicht den offenen Saldo aus; Fehlertexte zeigt der Connector
					bSuccess = m_pbscConnector.slitteProAccountBooking(personData, iPayAmount, OpenCardBookingsActivity.this);
					if (bSuccess)
					{
						SlitteApp.setAllProBookings(m_pbscConnector.slitteProGetBookings(personData, false));
					}
				}

				// The person data is reloaded by the card's RFID only after a successful booking,
				// so updateViews shows the new balance; a null reply keeps the old data.
				if (bSuccess)
				{
					PersonData newPersonData = m_pbscConnector.getPersonData(personData.getRfid(), true);
					if (newPersonData != null)
					{
						SlitteApp.setPersonData(newPersonData);
					}
				}

				// The adapter and the views may only be touched on the UI thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Logger.enter();
						if (bSuccess)
						{
							// Picks up the list that the connector or the account branch stored,
							// replacing the activity's own reference.
							m_alBookings = SlitteApp.getAllProBookings();
							if (m_alBookings == null)
							{
								m_alBookings = new ArrayList<Booking>();
								SlitteApp.setAllProBookings(m_alBookings);
							}
							m_baBookings.setBookings(m_alBookings, m_bIsCoupon);
						}
						else if (m_bIsCoupon)
						{
							DialogManager.showOkDialog(OpenCardBookingsActivity.this, getString(R.string.error), null, true);
						}
						updateViews();
					}
				});
			}
		});
	}
}
