/*
 * Lets the user choose a delivery address in one of three ways: typing it, picking a contact's
 * postal address, or using the GPS location. The result is kept as the TKWYAddress held by
 * OrderArticleResManager. The text field starts with the "user_address" preference. The assume
 * button compares the trimmed text with that start value: changed text is saved and passed to
 * PayBitSystemConnector.tkwySetDeliveryAddress on a background thread, while unchanged text only
 * posts OnAdressSelectedEvent. Contact picks return through onActivityAddressResult, which the
 * hosting activity has to call. GPS addresses reach the field through OnAddressFoundEvent on the
 * shared bus.
 */
package com.Renrivo.android.slitte.fragments.order;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.TKWYAddress;
import com.Renrivo.android.slitte.events.OnAddressFoundEvent;
import com.Renrivo.android.slitte.events.OnAdressSelectedEvent;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class OrderTKWYAddressFragment extends BaseFragment
{

    /**
     * Activity used to start the contact picker, to pass to the connector and to close the screen.
     * It is set in onCreate and set again in onActivityCreated, because a retained fragment can be
     * attached to a new activity.
     */
    private Activity                m_Activity;
    /**
     * Address that was in the field when the view was built. The assume button sends an address
     * only when the trimmed text differs from this value.
     */
    private String                  m_strStartAddress;
    private EditText                m_etOrderTKWYAdressesStreet;
    private Button                  m_btnTKWYAdressAssume;
    private Button                  m_btnTKWYAdressOverContacts;
    private Button                  m_btnTKWYAdressOverGPS;
    /**
     * Request code for the contact picker; onActivityAddressResult acts only on results that carry
     * it.
     */
    private final int               PICK_CONTACT                   = 128;

    private PayBitSystemConnector   m_pbscConntector;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        Logger.enter();

        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, so onCreate runs once
        // while onCreateView and onActivityCreated run again for each new view.
        setRetainInstance(true);

        m_Activity = getActivity();
        m_pbscConntector = PayBitSystemConnector.getInstance();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View vOrderTKWYAddressFragment = inflater.inflate(R.layout.fragment_tkwy_address_selection, null);

        m_etOrderTKWYAdressesStreet = (EditText) vOrderTKWYAddressFragment.findViewById(R.id.etOrderTKWYAdressesStreet);
        m_btnTKWYAdressAssume = (Button) vOrderTKWYAddressFragment.findViewById(R.id.btnTKWYAdressAssume);
        m_btnTKWYAdressOverContacts = (Button) vOrderTKWYAddressFragment.findViewById(R.id.btnTKWYAdressOverContacts);
        m_btnTKWYAdressOverGPS = (Button) vOrderTKWYAddressFragment.findViewById(R.id.btnTKWYAdressOverGPS);

        // Reads the last assumed address, or "" when none is stored, which leaves the field empty.
        // This replaces any value given earlier through setStartAddress.
        m_strStartAddress = Preferences.getPreference(SlitteApp.getAppContext(), "user_address", "");

        if (!TextUtils.isEmpty(m_strStartAddress))
        {
            m_etOrderTKWYAdressesStreet.setText(m_strStartAddress);
        }

        return vOrderTKWYAddressFragment;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        Logger.enter();

        super.onActivityCreated(savedInstanceState);

        m_Activity = getActivity();

        m_btnTKWYAdressOverGPS.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                // Makes sure a TKWYAddress exists before the GPS lookup starts, so the lookup and
                // the text updates below have an object to work with.
                TKWYAddress tkwyAddress = OrderArticleResManager.getInstance().getTKWYAddress();
                if (tkwyAddress == null)
                {
                    TKWYAddress tkwyAdress = new TKWYAddress();
                    OrderArticleResManager.getInstance().setTKWYAddress(tkwyAdress);
                }

                // GPS mode is switched on before the location update is requested, and the address
                // flag is set inside the task before tkwySetDeliveryAddress runs.
                m_pbscConntector.setTKWYGPSUpdateOn(true);
                SlitteApp.getGPSManager().updateUserLocation();

                TaskExecutor.executeAsynchronous(new Runnable()
                {

                    public void run()
                    {
                        m_pbscConntector.setTKWYAddressFromGPS(true);
                        m_pbscConntector.tkwySetDeliveryAddress(m_Activity);
                    }
                });

                // Runs on the UI thread after the click handler returns and shows the GPS address
                // held at that moment. The background task may not have finished yet, and
                // onAddressFoundEvent writes the field again when that event arrives.
                m_etOrderTKWYAdressesStreet.post(new Runnable()
                {

                    public void run()
                    {
                        if (OrderArticleResManager.getInstance().getTKWYAddress() != null)
                        {
                            m_etOrderTKWYAdressesStreet.setText(OrderArticleResManager.getInstance().getTKWYAddress().getGPSAddress());
                        }
                    }
                });
            }
        });

        m_btnTKWYAdressOverContacts.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                // The picker is started on the activity, not on the fragment, so its result
                // reaches the activity's onActivityResult with PICK_CONTACT.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                m_Activity.startActivityForResult(intent, PICK_CONTACT);
            }
        });

        m_btnTKWYAdressAssume.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(final View v)
            {

                // Trimming means surrounding spaces do not count as a change; for example, with
                // the start value "Main St 1", the text " Main St 1 " is treated as unchanged.
                final String strAddressText = m_etOrderTKWYAdressesStreet.getText().toString().trim();

                // only act if address has changed

                if( !strAddressText.equals(m_strStartAddress))

                 {
                     // Reuses the current address object when there is one, so only its address
                     // text is replaced and any city or zip code already set stays.
                     TKWYAddress tkwyAddress = OrderArticleResManager.getInstance().getTKWYAddress();

                     if (tkwyAddress == null)
                     {
                         tkwyAddress = new TKWYAddress();
                     }

                    tkwyAddress.setAddress(strAddressText);

                    OrderArticleResManager.getInstance().setTKWYAddress(tkwyAddress);

                    // Stored so that the next time the view is built the field starts with this
                    // text, and assuming it again without edits skips the connector call.
                    Preferences.setPreference(SlitteApp.getAppContext(), "user_address", strAddressText);


                    // hand the typed address to the connector on a background thread

                    TaskExecutor.executeAsynchronous(new Runnable()
                    {

                        public void run()
                        {
                            Logger.enter();
                            // Both GPS flags are cleared before the call, so the connector works
                            // with the typed address and not the location.
                            m_pbscConntector.setTKWYGPSUpdateOn(false);

                            m_pbscConntector.setTKWYAddressFromGPS(false);

                            m_pbscConntector.tkwySetDeliveryAddress(m_Activity);
                        }
                    });
                }

                else
                {
                    // address unchanged: only send the address selected event
                    EventBus.getInstance().post(new OnAdressSelectedEvent());
                }

                // Closes the screen in both branches straight after the click; the background task
                // keeps its own reference to m_Activity.
                m_Activity.onBackPressed();
            }
        });

        // Subscribes this fragment to the shared bus so that onAddressFoundEvent receives events.
        EventBus.getInstance().register(this);
    }

    /**
     * Must be called by the hosting activity from its onActivityResult. For PICK_CONTACT with
     * RESULT_OK, it reads the picked contact's _ID, then queries that contact's postal-address
     * data rows for street, city and postcode and uses the first row. It then stores a new
     * TKWYAddress and shows its street. Other request codes and results do nothing.
     */
    public void onActivityAddressResult(final int reqCode, final int resultCode, final Intent data)
    {
        switch (reqCode)
        {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK)
                {
                    Uri contactData = data.getData();
                    Cursor c = m_Activity.getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst())
                    {

                        // The _ID value links the picked contact to its rows in the Data table
                        // used by the second query.
                        long id = c.getLong(c.getColumnIndex(ContactsContract.Contacts._ID));
                        c.close();
                        // The selection binds the contact id and the StructuredPostal item type,
                        // so only postal-address rows come back; when a contact has several
                        // addresses, only the first row is read.
                        c = m_Activity.getContentResolver()
                                .query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                                        ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                                        ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE
                                        },
                                       ContactsContract.Data.CONTACT_ID +
                                               "=? AND "+
                                               ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE +
                                               "=?",
                                       new String[] { String.valueOf(id),
                                       ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE },
                                       null);

                        // only read the address if all needed columns are present
                        if( c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET) != -1
                                &&
                                c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE) != -1
                                &&
                                c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY) != -1
                                &&
                                c.moveToFirst())
                        {
                            try
                            {
                                String strStreet = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                                String strPostcode = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                                String strCity = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));

                                // A new object replaces any earlier address, including one filled
                                // by GPS, so no old values carry over.
                                TKWYAddress tkwyAddress = new TKWYAddress();
                                tkwyAddress.setAddress(strStreet);
                                tkwyAddress.setCity(strCity);
                                tkwyAddress.setZipCode(strPostcode);

                                OrderArticleResManager.getInstance().setTKWYAddress(tkwyAddress);

                                // The field shows only the street; city and zip code are stored in
                                // the address object but not displayed.
                                m_etOrderTKWYAdressesStreet.post(new Runnable()
                                {

                                    public void run()
                                    {
                                        if (OrderArticleResManager.getInstance().getTKWYAddress() != null)
                                        {
                                            m_etOrderTKWYAdressesStreet.setText(OrderArticleResManager.getInstance().getTKWYAddress().getAddress());
                                        }
                                    }
                                });

                            }
                            catch (Exception e)
                            {
                                // A failure while reading the columns is only printed; in that
                                // case the stored address and the field stay unchanged.
                                e.printStackTrace();
                            }

                        }

                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Bus handler for a found address. Posting to the field's queue keeps setText on the UI thread
     * whichever thread posted the event.
     */
    @Subscribe
    public void onAddressFoundEvent(final OnAddressFoundEvent _event)
    {
        m_etOrderTKWYAdressesStreet.post(new Runnable()
        {

            public void run()
            {
                if (OrderArticleResManager.getInstance().getTKWYAddress() != null)
                {
                    m_etOrderTKWYAdressesStreet.setText(OrderArticleResManager.getInstance().getTKWYAddress().getGPSAddress());
                }
            }
        });
    }

    public void setContactsList(final ArrayList<TKWYAddress> alContacts)
    {
        Logger.enter();
    }

    /**
     * Replaces the start value used by the assume button's comparison. onCreateView overwrites it
     * from the preference, so it only takes effect when called after the view is built.
     */
    public void setStartAddress(final String strAddress)
    {
        Logger.enter();

        m_strStartAddress = strAddress;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Registered from onStart and unregistered in onStop, so address events update the field
        // only while the fragment is started.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        EventBus.getInstance().unregister(this);
    }
}
