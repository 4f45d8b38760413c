/*
 * Fragment holding an address form with name, street, city and remark fields, whose every edit is
 * written straight into the TKWYAddress kept by the OrderArticleResManager singleton. The views
 * are looked up in onCreateView and must exist before onActivityCreated, which fills the name,
 * attaches the text watchers and wires the GPS button. The button disables itself, asks for a
 * location update and calls tkwySetDeliveryAddress on a background task. An OnAdressSelectedEvent,
 * delivered only while the fragment is registered on the EventBus between onResume and onPause,
 * then fills street and city and re-enables the button.
 */
package com.Renrivo.android.slitte.fragments.order;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.TKWYAddress;
import com.Renrivo.android.slitte.events.OnAdressSelectedEvent;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

public class OrderDeliveryAddressFragment extends BaseFragment {

	// ********************************************************
	// Variables
	// ********************************************************

	private Activity					m_Activity									= null;

	// Members
	private PayBitSystemConnector		m_pbscSystemConnector;
	/**
	 * Assigned in onCreateView; the watchers and the event handler read these fields, so they are
	 * null before the view exists.
	 */
	private EditText 					m_etOrderTKWYAddressName;
	private EditText 					m_etOrderTKWYAddressStreet;
	private EditText 					m_etOrderTKWYAddressCity;
	private EditText 					m_etOrderTKWYAddressRemark;
	private Button						m_btnOrderDeliveryUseAddressGPS;

	// ********************************************************
	// Constructors
	// ********************************************************

	public OrderDeliveryAddressFragment() {
		Logger.enter();

	}

	// ********************************************************
	// Life Cycle
	// ********************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.enter();
		super.onCreate(savedInstanceState);
		// The activity is captured once here and later handed to tkwySetDeliveryAddress from
		// background runnables.
		m_Activity = getActivity();
		m_pbscSystemConnector = PayBitSystemConnector.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.enter();

		// Layout
		// ----------------------------------------------------
		View vOrderDeliveryAddress = inflater.inflate(
				R.layout.fragment_delivery_address, null);
		// Each field is looked up on the freshly inflated view.
		m_etOrderTKWYAddressName = (EditText) vOrderDeliveryAddress
				.findViewById(R.id.etOrderTKWYAddressName);

		m_etOrderTKWYAddressStreet = (EditText) vOrderDeliveryAddress
				.findViewById(R.id.etOrderTKWYAddressStreet);

		m_etOrderTKWYAddressCity = (EditText) vOrderDeliveryAddress
				.findViewById(R.id.etOrderTKWYAddressCity);
		m_etOrderTKWYAddressRemark = (EditText) vOrderDeliveryAddress.findViewById(R.id.etOrderTKWYAddressRemark);

		m_btnOrderDeliveryUseAddressGPS = (Button) vOrderDeliveryAddress.findViewById(R.id.btnOrderTKWYAddressGPS);

		// In order-location mode the remark row is hidden, so the user cannot type a remark and
		// setComment is not driven from this screen.
		if( SlitteApp.isOrderLocation() ) {
			RelativeLayout rl = (RelativeLayout) vOrderDeliveryAddress.findViewById(R.id.rlOrderTKWYAddressRemark);

			rl.setVisibility(View.GONE);

		}

		return vOrderDeliveryAddress;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.enter();
		super.onActivityCreated(savedInstanceState);

		// The name is taken from the first non-empty source: the stored address name, then the
		// "tkwy_name" preference, then "user_name", then getEditTextName. Example: no stored
		// address, "tkwy_name" empty and "user_name" holding "Ana" gives "Ana".
		String tkwyname = OrderArticleResManager.getInstance().getTKWYAddress() != null ? OrderArticleResManager.getInstance().getTKWYAddress().getName() : null;

		if (TextUtils.isEmpty(tkwyname)) {
			tkwyname = Preferences.getPreference(SlitteApp.getAppContext(), "tkwy_name", "");
		}
		if (TextUtils.isEmpty(tkwyname)) {
			tkwyname = Preferences.getPreference(SlitteApp.getAppContext(), "user_name", "");
		}
		if (TextUtils.isEmpty(tkwyname)) {
			tkwyname = OrderArticleResManager.getInstance().getEditTextName();
		}
		// setText here runs before the name watcher is attached, so only setTKWYName records the
		// name and the stored address is left unchanged.
		if (!TextUtils.isEmpty(tkwyname)) {
			OrderArticleResManager.getInstance().setTKWYName(tkwyname);
			m_etOrderTKWYAddressName.setText(tkwyname);
			// Places the cursor after the last character of the prefilled name.
			m_etOrderTKWYAddressName.setSelection( tkwyname.length() );
		}

		// The button starts enabled each time the activity is created, whatever state it was left
		// in before.
		m_btnOrderDeliveryUseAddressGPS.setEnabled(true);
		m_btnOrderDeliveryUseAddressGPS
				.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v) {
						// Disabling the button blocks repeated taps; only onAdressSelected enables
						// it again.
						Logger.enter();

						// Butten deaktivieren
						m_btnOrderDeliveryUseAddressGPS.setEnabled(false);

						// Position aktualisieren
						SlitteApp.getGPSManager().updateUserLocation();

						// GPS Update an
						if (!m_pbscSystemConnector.isTKWYGPSUpdateOn())
							m_pbscSystemConnector.setTKWYAddressFromGPS(true);

						// tkwySetDeliveryAddress runs on a background thread through TaskExecutor,
						// not on the click thread.
						TaskExecutor.executeAsynchronous(new Runnable()
						{

							// --------------------------------------------------------
							@Override
							public void run() {
								Logger.enter();

								m_pbscSystemConnector
										.tkwySetDeliveryAddress(m_Activity);
							}
						});
					}
				});

		// Each keystroke reuses the stored address or creates one when none exists, so the first
		// typed field creates it and later fields add to the same object.
		m_etOrderTKWYAddressName.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logger.enter();

				// Variable
				TKWYAddress tkwyAddress = OrderArticleResManager.getInstance()
						.getTKWYAddress();
				if (tkwyAddress == null)
					tkwyAddress = new TKWYAddress();

				// Neue Werte setztn
				tkwyAddress.setName(m_etOrderTKWYAddressName.getText()
						.toString());

				// Globale Setzen
				OrderArticleResManager.getInstance().setTKWYAddress(tkwyAddress);

				// The name is kept both inside the address and as a separate TKWY name.
				OrderArticleResManager.getInstance().setTKWYName(m_etOrderTKWYAddressName.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Logger.enter();
			}

			@Override
			public void afterTextChanged(Editable s) {
				Logger.enter();
			}
		});

		// Stores the city text on the shared address; it also fires when onAdressSelected sets the
		// combined zip and city text.
		m_etOrderTKWYAddressCity.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logger.enter();

				// Variable
				TKWYAddress tkwyAddress = OrderArticleResManager.getInstance()
						.getTKWYAddress();
				if (tkwyAddress == null)
					tkwyAddress = new TKWYAddress();

				// Neue Werte setztn
				tkwyAddress.setCity(m_etOrderTKWYAddressCity.getText()
						.toString());

				// Globale Setzen
				OrderArticleResManager.getInstance().setTKWYAddress(tkwyAddress);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Logger.enter();
			}

			@Override
			public void afterTextChanged(Editable s) {
				Logger.enter();
			}
		});

		// Stores the street text, so programmatic setText calls also overwrite the address field.
		m_etOrderTKWYAddressStreet.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logger.enter();

				// Variable
				TKWYAddress tkwyAddress = OrderArticleResManager.getInstance()
						.getTKWYAddress();
				if (tkwyAddress == null)
					tkwyAddress = new TKWYAddress();

				// Neue Werte setztn
				tkwyAddress.setAddress(m_etOrderTKWYAddressStreet.getText()
						.toString());

				// Globale Setzen
				OrderArticleResManager.getInstance().setTKWYAddress(tkwyAddress);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Logger.enter();
			}

			@Override
			public void afterTextChanged(Editable s) {
				Logger.enter();
			}
		});

		// The remark is kept as the order comment rather than on the address object.
		m_etOrderTKWYAddressRemark.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logger.enter();

				OrderArticleResManager.getInstance().setComment(m_etOrderTKWYAddressRemark.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Logger.enter();
			}

			@Override
			public void afterTextChanged(Editable s) {
				Logger.enter();
			}
		});
		/**
		 * Direkt die Order Location Daten hinzufügen
		 */
		if( SlitteApp.isOrderLocation() ) {

			m_etOrderTKWYAddressName.setText(Preferences.getPreference(SlitteApp.getAppContext(), "user_usernameoderlocation",""));
			m_etOrderTKWYAddressStreet.setText(Preferences.getPreference(SlitteApp.getAppContext(), "user_address",""));
			m_etOrderTKWYAddressCity.setText(Preferences.getPreference(SlitteApp.getAppContext(), "user_city",""));

			// The replacement address carries only street, city and the name as it now reads in
			// the field. No zip code is set on it.
			TKWYAddress ad = new TKWYAddress();

			ad.setAddress( Preferences.getPreference(SlitteApp.getAppContext(), "user_address","") );
			ad.setCity( Preferences.getPreference(SlitteApp.getAppContext(), "user_city","") );
			ad.setName( m_etOrderTKWYAddressName.getText().toString() );

			OrderArticleResManager.getInstance().setTKWYAddress(ad);
		}

	}

	/**
	 * Otto subscriber, called only while the fragment is registered on the EventBus. The button at
	 * the end is re-enabled even when no address is stored.
	 */
	@Subscribe
	public void onAdressSelected(OnAdressSelectedEvent _event) {
		Logger.enter();

			/*
			 * Adresse
			 */
		if (OrderArticleResManager.getInstance().getTKWYAddress() != null) {
			// Variablen
			final TKWYAddress tkwyAddress = OrderArticleResManager.getInstance()
					.getTKWYAddress();

			// -------------------------------------------------------
			TaskExecutor.executeAsynchronous(new Runnable()
			{

				// --------------------------------------------------------
				@Override
				public void run() {
					Logger.enter();

					// A second delivery-address call is sent for the selected address, again off
					// the calling thread.
					m_pbscSystemConnector
							.tkwySetDeliveryAddress(m_Activity);
				}
			});

			// Variablen
			final String strPLZCityFinal;
			// The zip is prepended only when the city text does not already contain it. Zip
			// "10115" with city "Berlin" gives "10115 Berlin"; city "10115 Berlin" stays as it is.
			if (tkwyAddress.getCity().contains(tkwyAddress.getZipCode()))
				strPLZCityFinal = tkwyAddress.getCity();
			else
				strPLZCityFinal = tkwyAddress.getZipCode() + " "
						+ tkwyAddress.getCity();
			final String strAdressFinal = tkwyAddress.getAddress();

			// post queues the field updates on the view's UI thread, so they run there whichever
			// thread delivers the event.
			m_etOrderTKWYAddressCity.post(new Runnable()
			{
				@Override
				public void run() {
					Logger.enter();

					// Daten setzen
					m_etOrderTKWYAddressCity.setText(strPLZCityFinal);
					// Through the watchers, these setText calls write the combined text back into
					// the address, so its city then includes the zip.
					m_etOrderTKWYAddressStreet.setText(strAdressFinal);

				}
			});
		}

		// Button
		// ------------------------------------------
		if (m_btnOrderDeliveryUseAddressGPS != null)
			m_btnOrderDeliveryUseAddressGPS.post(new Runnable()
			{

				// Runs through post on the button's thread, matching the disable done in the click
				// handler.
				@Override
				public void run() {

					// button reaktivieren
					m_btnOrderDeliveryUseAddressGPS.setEnabled(true);

				}
			});

	}

	@Override
	public void onResume() {
		Logger.enter();
		super.onResume();

		// Registration starts here and is paired with the unregister in onPause, so address events
		// are missed while the fragment is paused.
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
