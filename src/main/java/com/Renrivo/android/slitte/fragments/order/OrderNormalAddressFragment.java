/*
 * Shows and edits an order's delivery address: a fixed name, street and city form, plus one extra
 * text field for each field name in the app settings. Every edit is written into the shared
 * TKWYAddress held by OrderArticleResManager, which onCreate first fills from the saved JSON
 * preference. onCreate must run before onCreateView, because it sets the activity and the address
 * that the extra fields read. onActivityCreated then fills the fixed fields and attaches their
 * watchers. The GPS button starts a background address lookup and stays disabled until an
 * OnAdressSelectedEvent arrives while the fragment is resumed; isAddressValid and getInvalidFields
 * let callers check the required extra fields.
 */
package com.Renrivo.android.slitte.fragments.order;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.TKWYAddress;
import com.Renrivo.android.slitte.events.OnAdressSelectedEvent;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderNormalAddressFragment extends Fragment {

	/**
	 * Captured in onCreate; used to inflate the extra fields and passed to the connector when the
	 * delivery address is set.
	 */
	private Activity								m_activity									= null;

    private PayBitSystemConnector					m_pbscSystemConnector						= null;

    private Button									m_btnOrderDeliveryUseAddressGPS				= null;

    private EditText								m_etOrderTKWYAddressName					= null;
    private EditText								m_etOrderTKWYAddressStreet					= null;
    private EditText								m_etOrderTKWYAddressCity					= null;

    /**
     * Extra field names from the settings; a name ending in "!" marks a required field, e.g.
     * "Floor!".
     */
    private ArrayList<String>						m_addressFields								= null;
	/**
	 * Current text of each extra field, at the same index as its name in m_addressFields. It is
	 * created only when there is at least one field, so both validity checks fail while it is
	 * null.
	 */
	private ArrayList<String>						m_addressValues								= null;

	private LinearLayout							m_rootView									= null;

	public OrderNormalAddressFragment() {
		super();
        Logger.enter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        Logger.enter();
		super.onCreate(savedInstanceState);
		m_activity = getActivity();

        m_pbscSystemConnector = PayBitSystemConnector.getInstance();
        if (SlitteApp.getSettings() != null) {
            m_addressFields = SlitteApp.getSettings().getOrderAddressFields();

            if (m_addressFields != null && m_addressFields.size() > 0) {
                m_addressValues = new ArrayList<String>();

	            if (OrderArticleResManager.getInstance().getTKWYAddress() == null) {
	            	OrderArticleResManager.getInstance().setTKWYAddress(new TKWYAddress());
	            }
	            TKWYAddress address = OrderArticleResManager.getInstance().getTKWYAddress();
                
				// ermitteln ob daten noch im preferencespeicher
				String jsonOrderAdress = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ORDER_ADDRESS", null);
				// A stored address replaces the one in the manager; if the JSON fails to parse,
				// the manager's current address is kept.
				if (jsonOrderAdress != null) {
					try {
						address = new TKWYAddress(new JSONObject(jsonOrderAdress));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				OrderArticleResManager.getInstance().setTKWYAddress(address);

                // Seeds one value per field, "" when the address has none, so the value list lines
                // up with the name list; each field is also registered on the address with its
                // current value, which may be null.
                for (String item : m_addressFields) {
	                String value = address.getOptionFieldValue(item);
                	m_addressValues.add(value != null ? value : "");
	                address.addOptionalField(item, value);
                }
            }
        }
	}

	@Override
	public void onResume() {
        Logger.enter();
		super.onResume();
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.enter();
	    View vOrderDeliveryAddress = inflater.inflate(R.layout.fragment_normal_address, null);
	    
		m_rootView = (LinearLayout) vOrderDeliveryAddress.findViewById(R.id.lNormalAdressFields);
	    
	    m_etOrderTKWYAddressName = (EditText) vOrderDeliveryAddress.findViewById(R.id.etOrderTKWYAddressName);
	    m_etOrderTKWYAddressStreet = (EditText) vOrderDeliveryAddress.findViewById(R.id.etOrderTKWYAddressStreet);
	    m_etOrderTKWYAddressCity = (EditText) vOrderDeliveryAddress.findViewById(R.id.etOrderTKWYAddressCity);
	    m_btnOrderDeliveryUseAddressGPS = (Button) vOrderDeliveryAddress.findViewById(R.id.btnOrderTKWYAddressGPS);

		// Adds one text field per extra field name under lNormalAdressFields, pre-filled from the
		// address that onCreate put into the manager under the same condition.
		if (m_addressFields != null && m_addressFields.size() > 0) {
			for (String item : m_addressFields) {
				String value = OrderArticleResManager.getInstance().getTKWYAddress().getOptionFieldValue(item);
				if (value == null) {
					value = "";
				}
				makeTextView(item, value);
			}
		}

	    return vOrderDeliveryAddress;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        Logger.enter();
		super.onActivityCreated(savedInstanceState);

	    TKWYAddress ad = OrderArticleResManager.getInstance().getTKWYAddress();

	    if (ad == null) {
	    	ad = new TKWYAddress();
	    }

		// Takes the name from the first non-empty source: the stored address, the "tkwy_name"
		// preference, the "user_name" preference, then the manager's edit-text name.
		String strTKWYName = null;
		
		if (OrderArticleResManager.getInstance().getTKWYAddress() != null) {
			strTKWYName = OrderArticleResManager.getInstance().getTKWYAddress().getName();
		}
		
		if (TextUtils.isEmpty(strTKWYName)) {
			strTKWYName = Preferences.getPreference(SlitteApp.getAppContext(), "tkwy_name", "");
		}

		if (TextUtils.isEmpty(strTKWYName)) {
			strTKWYName = Preferences.getPreference(SlitteApp.getAppContext(), "user_name", "");
		}
		
		if (TextUtils.isEmpty(strTKWYName)) {
			strTKWYName = OrderArticleResManager.getInstance().getEditTextName();
		}
		
		// A found name is stored in the manager and shown with the cursor placed after its last
		// character.
		if (!TextUtils.isEmpty(strTKWYName)) {
			OrderArticleResManager.getInstance().setTKWYName(strTKWYName);
			m_etOrderTKWYAddressName.setText(strTKWYName);
			m_etOrderTKWYAddressName.setSelection(strTKWYName.length());
		}
		
		// This last fallback is not written to the manager's name here; it only goes into the
		// address object below and reaches the name field through the setText calls at the end.
		if (TextUtils.isEmpty(strTKWYName)) {
			strTKWYName = Preferences.getPreference(SlitteApp.getAppContext(), "user_usernameoderlocation", "");
		}

		// City and street fall back to the user's saved preferences when the address holds no
		// value.
		String strCity = ad.getCity();
		if (TextUtils.isEmpty(strCity)) {
			strCity = Preferences.getPreference(SlitteApp.getAppContext(), "user_city", "");
		}
		
		String strAddress = ad.getAddress();
		if (TextUtils.isEmpty(strAddress)) {
			strAddress = Preferences.getPreference(SlitteApp.getAppContext(), "user_address", "");
		}
		
		ad.setAddress(strAddress);
		ad.setCity(strCity);
		ad.setName(strTKWYName);

        // TKWY GPS adresse
		m_btnOrderDeliveryUseAddressGPS.setEnabled(true);
        // The button disables itself until onAdressSelected re-enables it, so a second lookup
        // cannot be started while one is pending; the delivery-address request runs off the UI
        // thread.
        m_btnOrderDeliveryUseAddressGPS.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.enter();
				m_btnOrderDeliveryUseAddressGPS.setEnabled(false);
				SlitteApp.getGPSManager().updateUserLocation();
				if (!m_pbscSystemConnector.isTKWYGPSUpdateOn()) {
					m_pbscSystemConnector.setTKWYAddressFromGPS(true);
				}

				// TKWY Address change in background
				TaskExecutor.executeAsynchronous(new Runnable() {
	                @Override
	                public void run() {
	                	Logger.enter();
	                    // TKWY Address set in delivery connector
		            	m_pbscSystemConnector.tkwySetDeliveryAddress(m_activity);
	                }
	            });
			}
		});

        // TKWY Name change
		m_etOrderTKWYAddressName.addTextChangedListener(new TextWatcher() {
			// Like the city and street watchers below, this writes the new text into the manager's
			// address, creating one if the manager has none; the name watcher also updates the
			// manager's separate name value.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Logger.enter();
                TKWYAddress address = OrderArticleResManager.getInstance().getTKWYAddress();
                if (address == null) {
                	address = new TKWYAddress();
                }
                address.setName(m_etOrderTKWYAddressName.getText().toString());
				OrderArticleResManager.getInstance().setTKWYAddress(address);
				OrderArticleResManager.getInstance().setTKWYName(m_etOrderTKWYAddressName.getText().toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Logger.enter();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Logger.enter();
			}
        });

        // TKWY City change
		m_etOrderTKWYAddressCity.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Logger.enter();
                TKWYAddress address = OrderArticleResManager.getInstance().getTKWYAddress();
                if (address == null) {
                	address = new TKWYAddress();
                }
                address.setCity(m_etOrderTKWYAddressCity.getText().toString());
				OrderArticleResManager.getInstance().setTKWYAddress(address);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Logger.enter();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Logger.enter();
			}
        });

        // TKWY Adress change
		m_etOrderTKWYAddressStreet.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Logger.enter();
                TKWYAddress address = OrderArticleResManager.getInstance().getTKWYAddress();
                if (address == null) {
                	address = new TKWYAddress();
                }
                address.setAddress(m_etOrderTKWYAddressStreet.getText().toString());
				OrderArticleResManager.getInstance().setTKWYAddress(address);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Logger.enter();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Logger.enter();
			}
        });

		// TKWY Adresse in textfelder setzen
		m_etOrderTKWYAddressName.setText(ad.getName());
		// The watchers are already attached, so these setText calls, including the name one just
		// above, also copy the values into the manager's address; ad is stored last so the manager
		// ends up holding this object even if a watcher had to create a new one.
		m_etOrderTKWYAddressStreet.setText(ad.getAddress());
		m_etOrderTKWYAddressCity.setText(ad.getCity());

		// TKWY Adresse set
        OrderArticleResManager.getInstance().setTKWYAddress(ad);
	}

	/**
	 * Runs only while registered on the bus, between onResume and onPause. It sends the selected
	 * address to the delivery connector in the background and shows it in the street and city
	 * fields.
	 */
	@Subscribe
	public void onAdressSelected(OnAdressSelectedEvent _event) {
		Logger.enter();
        if (OrderArticleResManager.getInstance().getTKWYAddress() != null) {
        	final TKWYAddress address = OrderArticleResManager.getInstance().getTKWYAddress();

            TaskExecutor.executeAsynchronous(new Runnable() {
                @Override
                public void run() {
                	Logger.enter();
                    // TKWY Address set in delivery connector
                	m_pbscSystemConnector.tkwySetDeliveryAddress(m_activity);
                }
            });

        	// The zip code is prefixed unless the city already contains it: zip "10115" with city
        	// "Berlin" shows "10115 Berlin", while a city of "10115 Berlin" is shown as is.
        	String strPLZCity = "";
            if (address.getCity().contains(address.getZipCode())) {
                strPLZCity = address.getCity();
            } else {
                strPLZCity = address.getZipCode() + " " + address.getCity();
            }
            final String strPLZCityFinal = strPLZCity;
            final String strAdressFinal = address.getAddress();

            // post queues the field updates on the view's UI thread; the city and street watchers
            // then copy the shown text back into the address.
            m_etOrderTKWYAddressCity.post(new Runnable() {
                @Override
                public void run() {
                	Logger.enter();
                    m_etOrderTKWYAddressCity.setText(strPLZCityFinal);
                    m_etOrderTKWYAddressStreet.setText(strAdressFinal);
                }
            });
        }
        // Re-enables the GPS button that its click handler disabled, even when no address is
        // stored.
        if (m_btnOrderDeliveryUseAddressGPS != null) {
            m_btnOrderDeliveryUseAddressGPS.post(new Runnable() {
                @Override
                public void run() {
                    m_btnOrderDeliveryUseAddressGPS.setEnabled(true);
                }
            });
        }
	}

	/**
	 * Requires a value that is neither empty nor blank for every field whose name ends in "!", and
	 * returns false when either list is missing or the sizes differ. Example: names ["Floor!",
	 * "Note"] with values [" ", "x"] give false.
	 */
	public boolean isAddressValid() {
		if (m_addressFields != null && m_addressValues != null && m_addressFields.size() == m_addressValues.size()) {

			boolean wrongValue = false;

			for (int i = 0; i < m_addressFields.size(); i++) {
				int lastIndex = m_addressFields.get(i).lastIndexOf("!");
				if (lastIndex > -1 && lastIndex == m_addressFields.get(i).length() - 1) { // Hinweis wenn Feld(TXT) auszüllen ist ! am ende
					if (m_addressValues.get(i) == null || TextUtils.isEmpty(m_addressValues.get(i)) || TextUtils.isBlank(m_addressValues.get(i))) {
						wrongValue = true;
					}
				}

			}

			if (!wrongValue) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Lists the required fields that have no value. Each name loses its trailing "!" and is
	 * preceded by ", ", and the result is null when no field is missing. Example: names ["Floor!",
	 * "Bell!"] with values ["", "Smith"] give ", Floor".
	 */
	public String getInvalidFields() {
		String retval = "";
		
		if (m_addressFields != null && m_addressValues != null && m_addressFields.size() == m_addressValues.size()) {

			for (int i = 0; i < m_addressFields.size(); i++) {
				int lastIndex = m_addressFields.get(i).lastIndexOf("!");
				if (lastIndex > -1 && lastIndex == m_addressFields.get(i).length() - 1) { // Hinweis wenn Feld(TXT) auszüllen ist ! am ende
					if (m_addressValues.get(i) == null || TextUtils.isEmpty(m_addressValues.get(i)) || TextUtils.isBlank(m_addressValues.get(i))) {
						retval += ", " + m_addressFields.get(i).substring(0, m_addressFields.get(i).length() - 1);
					}
				}
			}
		}
		if (TextUtils.isEmpty(retval)) {
			retval = null;
		}
		
		return retval;
	}

	/**
	 * The hint shows the field name with all "!" removed, while the tag keeps the raw name so the
	 * watcher can find its index in m_addressFields.
	 */
	private void makeTextView(String _hint, String _value) {
		Logger.enter();
		View root = LayoutInflater.from(m_activity).inflate(R.layout.item_normal_address_field, null);
		EditText tv = (EditText) root.findViewById(R.id.etOrderTKWYAddressName);
		tv.setHint(_hint.replace("!",""));
		tv.setTag(_hint);
		tv.setText(_value);
		m_rootView.addView(root);
		
		final EditText tmpTv = tv;
		tv.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String tag = (String) tmpTv.getTag();
				// Writes the typed text into the address's optional field and into m_addressValues
				// at the matching index, which isAddressValid and getInvalidFields read.
				for (int i = 0; i < m_addressFields.size(); i++) {
					if (m_addressFields.get(i).equalsIgnoreCase(tag)) {
						TKWYAddress address = OrderArticleResManager.getInstance().getTKWYAddress();
						address.addOptionalField(tag, s.toString());
						m_addressValues.set(i, s.toString());
					}
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			public void afterTextChanged(Editable s) {

			}
		});
	}
}
