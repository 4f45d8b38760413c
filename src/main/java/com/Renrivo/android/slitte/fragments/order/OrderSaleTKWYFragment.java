/*
 * Drives an order screen: it shows the basket list and total, and offers pickup, service-place and
 * delivery-address choices whose rows, labels and enabled state follow the TKWYData held by the
 * OrderArticleResManager singleton. The fragment writes the selection (place id, extra charge,
 * time, GPS flags) into the PayBitSystemConnector singleton, then starts connector calls on
 * TaskExecutor. The results come back as @Subscribe events that relabel the buttons, hide the
 * shared spinner, or swap the host OrderSaleActivity to the time or address fragment. Views are
 * bound in onCreateView and wired in onActivityCreated. Events are received only between the bus
 * registration in onResume and the unregistration in onPause.
 */
package com.Renrivo.android.slitte.fragments.order;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.ContactManager;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StateMachine;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IOrderUpdate;
import com.Renrivo.android.interfaces.IProofStateCallback;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.OrderSaleActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.adapters.OrderBasketAdapter;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.Place;
import com.Renrivo.android.slitte.data.model.TKWYAddress;
import com.Renrivo.android.slitte.data.model.TKWYData;
import com.Renrivo.android.slitte.data.model.TKWYTime;
import com.Renrivo.android.slitte.events.OnAdressSelectedEvent;
import com.Renrivo.android.slitte.events.OnArticleAmountErrorEvent;
import com.Renrivo.android.slitte.events.OnDoNewOrderEvent;
import com.Renrivo.android.slitte.events.OnGPSAdressUpdateEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnMinOrderAmountEvent;
import com.Renrivo.android.slitte.events.OnPaymentViewUpdateEvent;
import com.Renrivo.android.slitte.events.OnStartTimerEvent;
import com.Renrivo.android.slitte.events.OnStopProgressBarEvent;
import com.Renrivo.android.slitte.events.OnTKWYButtonTimeUpDateEvent;
import com.Renrivo.android.slitte.events.OnTKWYChangeVisibilityEvent;
import com.Renrivo.android.slitte.events.OnTKWYServiceSelectedEvent;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.FontFitTextView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Implements IOrderUpdate so that the OrderBasketAdapter built in showTKWY, which receives this
 * fragment, can push the formatted basket total back through updateTotalPrice.
 */
public class OrderSaleTKWYFragment extends BaseFragment implements IOrderUpdate {

    private Button m_btnOrderTKWYPickUpNow = null;
    private Button m_btnOrderTKWYEatHere = null;
    private Button m_btnOrderTKWYPickUp = null;
    private Button m_btnOrderTKWYService = null;
    private Button m_btnOrderTKWYAddress = null;
    private EditText m_etTableNumber = null;
    private TextView m_tvTotalPrice = null;
    private TextView m_tvOrderActivateNETPayment = null;
    private TextView m_tvOrderTKWYService = null;
    private TextView m_tvOrderTKWYAddress = null;
    /**
     * Mirrors the "net_payment_activated" preference. It is loaded in onActivityCreated, flipped
     * by the payment row's click listener, and cleared in showTKWY when card acceptance is 0
     * outside kiosk mode.
     */
    private boolean m_bIsNETPaymentActivated = false;
    private ImageView m_ivOrderActivateNETPayment = null;
    private LinearLayout m_llOrderActivateNETPayment = null;
    private LinearLayout m_llOrderTKWYService = null;
    private LinearLayout m_llOrderTKWYAdres = null;
    private FontFitTextView m_fftvOrderCommentContent = null;
    private RelativeLayout m_rlOrderTKWYPickUpLayout = null;
    private RelativeLayout m_rlOrderTKWYEatHereLayout = null;
    private RelativeLayout m_rlOrderTKWYAddressLayout = null;
    private RelativeLayout m_rlOrderTKWYServiceLayout = null;
    /**
     * One spinner serves all three choice rows, so any handler may hide it whichever row started
     * the wait.
     */
    private ProgressBar m_pbTWKYWaitCursor = null;

    /**
     * Created in every onCreateView and reused for each swap through
     * OrderSaleActivity.setFragment. The address fragment gets its start address set before it is
     * shown.
     */
    private Fragment m_fOrderTimeFragment = null;
    private Fragment m_fOrderTKWYAddressFragment = null;

    /**
     * Connector singleton that carries the TKWY selection state. This fragment sets place id,
     * extra charge, time and GPS flags on it before each background call that depends on them.
     */
    private PayBitSystemConnector m_pbscSystemConnector = null;
    private SlitteDataConnector m_sdcDataConnector = null;
    private OrderBasketAdapter m_oaOrderAdapter = null;
    private ListView m_lvOrderList = null;
    private GPSManager m_GPSManager = null;
    private ContactManager m_ContactManager = null;

    /**
     * Basket from OrderArticleResManager: each value list holds the units of one article, and code
     * treats get(0) as the article's representative. The same map is given to the adapter, so
     * trimming in onArticleAmountError becomes visible after notifyDataSetChanged.
     */
    LinkedHashMap<String, ArrayList<Article>> m_lhmOrderlist = null;
    private Activity m_Activity = null;
    /**
     * Copied from OnMinOrderAmountEvent.getStatusNONOK(). While true, the service and address
     * clicks and the GPS and time updates for the address button are ignored, and both buttons
     * show the event's status text instead.
     */
    private boolean m_bDontUseAddressButton = false;
    /**
     * Buttons are registered with proof callbacks in tkwyInitView. onResume runs checkStates and
     * re-initialises the view when the resulting state is UNKNOWN.
     */
    private StateMachine m_smStateMachine = null;

    /**
     * A public no-argument constructor is what Fragment.instantiate and framework re-creation
     * require.
     */
    public OrderSaleTKWYFragment() {
        Logger.enter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.enter();
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes: onCreate runs once, so the
        // connector, basket and state machine persist, while onCreateView runs again and rebinds
        // every view field.
        setRetainInstance(true);


        // Captured here and again in onCreateView, because a retained fragment can be attached to
        // a new activity after a configuration change.
        m_Activity = getActivity();
        m_pbscSystemConnector = PayBitSystemConnector.getInstance();
        m_lhmOrderlist = OrderArticleResManager.getInstance().getOrderList();
        m_ContactManager = new ContactManager(m_Activity);
        m_sdcDataConnector = new SlitteDataConnector();
        m_smStateMachine = new StateMachine();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_Activity = getActivity();
        // Inflated without a parent, so the root is not attached here; the fragment framework
        // attaches the returned view.
        View vOrderSaleTKWYFragment = inflater.inflate(R.layout.order_tkwy, null);

        m_rlOrderTKWYEatHereLayout = (RelativeLayout) vOrderSaleTKWYFragment.findViewById(R.id.rlOrderTKWYEatHere);
        m_rlOrderTKWYPickUpLayout = (RelativeLayout) vOrderSaleTKWYFragment.findViewById(R.id.rlOrderTKWYPickUpLayout);
        m_rlOrderTKWYAddressLayout = (RelativeLayout) vOrderSaleTKWYFragment.findViewById(R.id.rlOrderTKWYAddressLayout);
        m_rlOrderTKWYServiceLayout = (RelativeLayout) vOrderSaleTKWYFragment.findViewById(R.id.rlOrderTKWYServiceLayout);
        m_pbTWKYWaitCursor = (ProgressBar) vOrderSaleTKWYFragment.findViewById(R.id.pbTKWYWaitCursor);
        // Tints the indeterminate spinner drawable with the Percent100 colour, drawn over the
        // drawable's own pixels (SRC_ATOP).
        m_pbTWKYWaitCursor.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100),
                PorterDuff.Mode.SRC_ATOP);
        m_llOrderTKWYService = (LinearLayout) vOrderSaleTKWYFragment.findViewById(R.id.llOrderTKWYService);
        m_llOrderTKWYAdres = (LinearLayout) vOrderSaleTKWYFragment.findViewById(R.id.llOrderTKWYAddress);

        m_lvOrderList = (ListView) vOrderSaleTKWYFragment.findViewById(R.id.lvOrderOrder);
        m_etTableNumber = (EditText) vOrderSaleTKWYFragment.findViewById(R.id.etOrderInput);
        m_tvTotalPrice = (TextView) vOrderSaleTKWYFragment.findViewById(R.id.tvOrderTotal);
        m_fftvOrderCommentContent = (FontFitTextView) vOrderSaleTKWYFragment
                .findViewById(R.id.fftvOrderCommentContent);

        m_ivOrderActivateNETPayment = (ImageView) vOrderSaleTKWYFragment.findViewById(R.id.ivOrderActivateNETPayment);
        m_llOrderActivateNETPayment = (LinearLayout) vOrderSaleTKWYFragment.findViewById(R.id.llOrderActivateNET);
        m_tvOrderActivateNETPayment = (TextView) vOrderSaleTKWYFragment.findViewById(R.id.tvOrderActivateNETPayment);
        m_btnOrderTKWYPickUpNow = (Button) vOrderSaleTKWYFragment.findViewById(R.id.btnOrderTKWYPickUpNow);
        m_btnOrderTKWYEatHere = (Button) vOrderSaleTKWYFragment.findViewById(R.id.btnOrderTKWYEatHere);

        m_btnOrderTKWYPickUp = (Button) vOrderSaleTKWYFragment.findViewById(R.id.btnOrderTKWYPickUp);
        m_btnOrderTKWYService = (Button) vOrderSaleTKWYFragment.findViewById(R.id.btnOrderTKWYService);
        m_btnOrderTKWYAddress = (Button) vOrderSaleTKWYFragment.findViewById(R.id.btnOrderTKWYAddress);
        m_tvOrderTKWYService = (TextView) vOrderSaleTKWYFragment.findViewById(R.id.tvOrderTKWYService);
        m_tvOrderTKWYAddress = (TextView) vOrderSaleTKWYFragment.findViewById(R.id.tvOrderTKWYAddress);

        // Hidden by default; onActivityCreated shows the comment content only in the case where it
        // hides the payment row.
        m_fftvOrderCommentContent.setVisibility(View.GONE);

        // Both child fragments are created with no arguments. Their content comes from the manager
        // (time screen) or from setStartAddress (address screen) before they are shown.
        m_fOrderTimeFragment = Fragment.instantiate(m_Activity, OrderTimeFragment.class.getName(), null);
        m_fOrderTKWYAddressFragment = Fragment.instantiate(m_Activity, OrderTKWYAddressFragment.class.getName(), null);


        return vOrderSaleTKWYFragment;

    }

    /**
     * Configures the three choice rows from TKWYData, starts the delivery-address lookup, labels
     * the pickup button from the first pickup time, and replays a stacked service selection. It
     * may be called off the main thread (from bus handlers), so view work is wrapped in
     * runOnUiThread. _bUpdateGPSLocation selects between the GPS path and an immediate
     * address-from-GPS request.
     */
    public void tkwyInitView(final boolean _bUpdateGPSLocation){
        Logger.enter();

        TKWYData tkwyData = OrderArticleResManager.getInstance().getTKWYData();
        if (tkwyData != null) {
            final int iOptions = tkwyData.getOptions();
            m_Activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    // Options is a bit mask: bit 1 shows the pickup row, bit 2 the service row and
                    // bit 4 the address row. For example, options 5 (binary 101) shows pickup and
                    // address and hides service.
                    if ((iOptions & 1) > 0) {
                        m_rlOrderTKWYPickUpLayout.setVisibility(View.VISIBLE);
                        // Pickup counts as ready for the state machine only while its button is
                        // enabled and carries a tag.
                        m_smStateMachine.register(m_btnOrderTKWYPickUp, new IProofStateCallback() {
                            @Override
                            public boolean stateProof() {
                                return proofPickUpButton();
                            }
                        });
                    }
                    else
                        m_rlOrderTKWYPickUpLayout.setVisibility(View.GONE);

                    if ((iOptions & 2) > 0) {
                        m_smStateMachine.register(m_btnOrderTKWYService, new IProofStateCallback() {
                            @Override
                            public boolean stateProof() {
                                return proofServiceButton();
                            }
                        });
                        m_rlOrderTKWYServiceLayout.setVisibility(View.VISIBLE);
                        m_tvOrderTKWYService.setText(R.string.tkwy_select_text);
                        m_btnOrderTKWYService.setText(R.string.tkwy_service);
                        // Starts disabled with its placeholder label; tkwySetButton enables it
                        // once a place with a delivery time arrives.
                        m_btnOrderTKWYService.setEnabled(false);
                    }
                    else
                        m_rlOrderTKWYServiceLayout.setVisibility(View.GONE);

                    if ((iOptions & 4) > 0) {
                        m_rlOrderTKWYAddressLayout.setVisibility(View.VISIBLE);
                        m_smStateMachine.register(m_btnOrderTKWYAddress, new IProofStateCallback() {
                            @Override
                            public boolean stateProof() {
                                return proofAddressButton();
                            }
                        });

                        // The default "" keeps isEmpty safe. A saved address is written into the
                        // manager's TKWYAddress, creating one if absent, so it is in place before
                        // the background call below starts.
                        String strAddress = Preferences.getPreference(SlitteApp.getAppContext(), "user_address", "");

                        if (!strAddress.isEmpty()) {
                            if (OrderArticleResManager.getInstance().getTKWYAddress() != null) {
                                OrderArticleResManager.getInstance().getTKWYAddress().setAddress(strAddress);
                            } else {
                                TKWYAddress address = new TKWYAddress();
                                address.setAddress(strAddress);
                                OrderArticleResManager.getInstance().setTKWYAddress(address);
                            }

                            TaskExecutor.executeAsynchronous(new Runnable() {
                                @Override
                                public void run() {
                                    // Both GPS flags are cleared before this
                                    // tkwySetDeliveryAddress call, unlike the call further down,
                                    // which sets address-from-GPS to true.
                                    m_pbscSystemConnector.setTKWYGPSUpdateOn(false);
                                    m_pbscSystemConnector.setTKWYAddressFromGPS(false);
                                    m_pbscSystemConnector.tkwySetDeliveryAddress(m_Activity);
                                }
                            });
                        }

                        // Only on this path is m_GPSManager fetched. It is used later only to stop
                        // the location listener when the address row is tapped.
                        if (m_pbscSystemConnector.isTKWYGPSUpdateOn() && _bUpdateGPSLocation) {
                            m_GPSManager = SlitteApp.getGPSManager();
                            if (OrderArticleResManager.getInstance().getTKWYAddress() != null) {
                                Logger.e("TKWY adress filled! " + OrderArticleResManager.getInstance().getTKWYAddress());
                            }
                        }

                        m_btnOrderTKWYAddress.setText(R.string.tkwy_delivery);
                        m_btnOrderTKWYAddress.setEnabled(false);

                        // This is the complement of the GPS condition above. With a saved address
                        // and GPS updates off, two background calls are queued here, one with
                        // address-from-GPS false and one with true, and the code does not wait for
                        // the first.
                        if(!m_pbscSystemConnector.isTKWYGPSUpdateOn() || !_bUpdateGPSLocation){
                            TaskExecutor.executeAsynchronous(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.enter();
                                    m_pbscSystemConnector.setTKWYAddressFromGPS(true);
                                    m_pbscSystemConnector.tkwySetDeliveryAddress(m_Activity);
                                }
                            });

                        }
                    }
                    else
                        m_rlOrderTKWYAddressLayout.setVisibility(View.GONE);
                }
            });

            // Only the first time entry is used. Its time string is split on "_", and the first
            // five characters of the second part become the label; for example "x_12:30:00" gives
            // "12:30". The second part must have at least five characters.
            ArrayList<TKWYTime> alPickUpTimes = tkwyData.getTimes();
            if (alPickUpTimes != null && !alPickUpTimes.isEmpty()) {
                TKWYTime tkwyTime = alPickUpTimes.get(0);
                if (tkwyTime != null) {
                    String[] straTime = tkwyTime.getTime().split("_");
                    // This early return also skips the stacked service replay at the end of the
                    // method.
                    if (straTime.length < 2) {
                        Logger.e("string count < 2");
                        return;
                    } else {
                        final String strButtonText = straTime[1].substring(0, 5);

                        m_Activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.enter();
                                m_btnOrderTKWYPickUp.setText(SlitteApp.getAppContext().getString(R.string.tkwy_from, strButtonText));
                                m_btnOrderTKWYPickUp.setEnabled(true);
                                m_pbTWKYWaitCursor.setVisibility(View.GONE);
                            }
                        });
                        // Posted from the caller's thread with the first entry's block time.
                        EventBus.getInstance().post(new OnStartTimerEvent(tkwyTime.getBlockTime()));
                    }
                }
            }
        }

        // Restores a place chosen earlier, then queues an address call with address-from-GPS
        // false. This runs even when TKWYData is null.
        if (OrderArticleResManager.getInstance().getSErviceSelectedEventFromStack() != null) {
            onTKWYServiceSelected(OrderArticleResManager.getInstance().getSErviceSelectedEventFromStack());
            TaskExecutor.executeAsynchronous(new Runnable() {
                @Override
                public void run() {
                    Logger.enter();
                    m_pbscSystemConnector.setTKWYAddressFromGPS(false);
                    m_pbscSystemConnector.tkwySetDeliveryAddress(m_Activity);
                }
            });
        }
    }

    /**
     * Parses a time string the same way tkwyInitView does. For example "a_18:45:00" labels the
     * button "from 18:45" through the tkwy_from string, enables it and hides the given spinner.
     * Null arguments or a string without "_" are only logged.
     */
    public void tkwySetButton(final Button _btn, final ProgressBar _pb, final String _strTime){
        Logger.enter();
        if (_btn == null || _pb == null || _strTime == null ) {
            Logger.e("_btn == null || _pb == null || _tkwyTime == null");
        } else {
            String[] straTime = _strTime.split("_");
            if (straTime.length < 2) {
                Logger.e("string count < 2");
            } else {
                final String strButtonText = straTime[1].substring(0, 5);
                Logger.e("Button Text: " + strButtonText);
                m_Activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _btn.setText(SlitteApp.getAppContext().getString(R.string.tkwy_from, strButtonText));
                        _btn.setEnabled(true);
                        _pb.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Routes by place id: -1 updates the address button (unless blocked), 0 updates pickup and
     * positive ids update service; ids below -1 are ignored. On the main thread, runOnUiThread
     * runs tkwySetButton at once, so for -1 and positive ids the time text is replaced right away
     * by the "from" label. Only pickup keeps the event's raw time text.
     */
    @Subscribe
    public void onTKWYButtonTimeUpDate(final OnTKWYButtonTimeUpDateEvent _event) {
        Logger.enter();


        m_Activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Logger.enter();
                if (_event.getPlaceID() == -1) {
                    if (!m_bDontUseAddressButton) {
                        m_btnOrderTKWYAddress.setText(_event.getTimeText());
                        // The Place tag is what the address click listener and proofAddressButton
                        // read.
                        m_btnOrderTKWYAddress.setTag(_event.getPlace());
                        m_tvOrderTKWYAddress.setText(_event.getAdress());
                        tkwySetButton(m_btnOrderTKWYAddress, m_pbTWKYWaitCursor,_event.getPlace().getDeliveryTime());
                    }
                } else if (_event.getPlaceID() == 0) {
                    m_btnOrderTKWYPickUp.setText(_event.getTimeText());
                } else if (_event.getPlaceID() > 0) {
                    m_btnOrderTKWYService.setText(_event.getTimeText());
                    tkwySetButton(m_btnOrderTKWYService, m_pbTWKYWaitCursor,_event.getPlace().getDeliveryTime());
                }

            }
        });
    }

    /**
     * Attaches a fresh basket adapter, resets both choice labels and the connector selection, and
     * requests order data only when no TKWYData is loaded. It then decides whether the payment row
     * is shown. It touches views directly, so it must run on the main thread.
     */
    private void showTKWY() {
        Logger.enter();

        m_oaOrderAdapter = new OrderBasketAdapter(m_lvOrderList, m_Activity, m_lhmOrderlist, this);
        m_lvOrderList.setAdapter(m_oaOrderAdapter);

        if (OrderArticleResManager.getInstance().getTKWYData() == null) {
            m_btnOrderTKWYPickUp.setEnabled(false);
        }

        m_btnOrderTKWYService.setText(R.string.tkwy_service);
        m_btnOrderTKWYService.setEnabled(false);

        // A null default separates "never saved" from a saved value. A saved address replaces the
        // placeholder in both the service and the address text.
        String strAddress = Preferences.getPreference(SlitteApp.getAppContext(), "user_address", null);
        m_tvOrderTKWYService.setText(R.string.tkwy_select_text);
        m_tvOrderTKWYAddress.setText(R.string.tkwy_select_text);
        if(strAddress != null ){
            m_tvOrderTKWYService.setText(strAddress);
            m_tvOrderTKWYAddress.setText(strAddress);
        }
        m_btnOrderTKWYAddress.setText(R.string.tkwy_delivery);
        m_btnOrderTKWYAddress.setEnabled(false);

        // Resets the selection with GPS updates on. onMinOrderAmount uses the same reset, while
        // onPaymentViewUpdateEvent sets GPS updates off.
        m_pbscSystemConnector.setTKWYPlaceId(0);
        m_pbscSystemConnector.setDeliverserviceType(0);
        m_pbscSystemConnector.setTKWYTime(null);
        m_pbscSystemConnector.setTKWYUpdateGPSPosition(true);

        // The request argument is 0 when no order type is set or the type is Pickup, and -1 for
        // any other type. Nothing is sent when TKWYData already exists.
        if (OrderArticleResManager.getInstance().getTKWYOrderType() == null) {
            if (OrderArticleResManager.getInstance().getTKWYData() == null) {
                m_pbscSystemConnector.sendOrderRequest(m_Activity, 0);
            }
        } else {
            if (OrderArticleResManager.getInstance().getTKWYOrderType() == Globals.eTKWYOrderTypes.Pickup) {
                if (OrderArticleResManager.getInstance().getTKWYData() == null) {
                    m_pbscSystemConnector.sendOrderRequest(m_Activity, 0);
                }
            } else {
                if (OrderArticleResManager.getInstance().getTKWYData() == null) {
                    m_pbscSystemConnector.sendOrderRequest(m_Activity, -1);
                }
            }
        }

        boolean bNetPaymentActivatedForKioskMode = Preferences
                .getPreference(SlitteApp.getAppContext(), "net_payment_activated_for_kiosk_mode", false);

        // The row is shown only when both settings flags are positive and the app is neither the
        // pro build, in kiosk mode, nor kiosk-activated; failing any one hides it.
        if (SlitteApp.getSettings().getAcceptsTobitCard() > 0
                && SlitteApp.getSettings().getFacebookConnect() > 0 && !SlitteApp.isSlittePro()
                && !SlitteApp.isKioskMode() && !bNetPaymentActivatedForKioskMode) {
            m_llOrderActivateNETPayment.setVisibility(View.VISIBLE);

            m_ivOrderActivateNETPayment.setImageResource(m_bIsNETPaymentActivated ? R.drawable.checkbox_checked
                    : R.drawable.checkbox_normal);

        } else {
            m_llOrderActivateNETPayment.setVisibility(View.GONE);
            // The stored activation is cleared only when card acceptance is exactly 0 outside
            // kiosk mode. Hiding the row for the pro build keeps the preference.
            if (!SlitteApp.isKioskMode() && !bNetPaymentActivatedForKioskMode
                    && SlitteApp.getSettings().getAcceptsTobitCard() == 0) {
                m_bIsNETPaymentActivated = false;
                Preferences.removePreference(SlitteApp.getAppContext(), "net_payment_activated");
            }

        }
    }

    /**
     * Trims the matching article's unit list from the front down to the allowed amount. A list of
     * 5 with amount 3 loses two entries; amount 0 empties the list but leaves it in the map. Lists
     * that are already empty never match, because the id check needs get(0).
     */
    @Subscribe
    public void onArticleAmountError(OnArticleAmountErrorEvent _event) {

        for (ArrayList<Article> alArticles : m_lhmOrderlist.values()) {
            if (!alArticles.isEmpty() && alArticles.get(0).getArticleId() == _event.getArticleID()) {
                if (alArticles.size() > _event.getAmountArticles()) {
                    do {
                        alArticles.remove(0);
                    }
                    while (alArticles.size() > _event.getAmountArticles());
                }
            }
        }

        // Needs the adapter built by showTKWY. The order request below is re-sent whether or not
        // TKWYData exists, using the same 0 / -1 mapping.
        m_oaOrderAdapter.setSelectedID(_event.getArticleID());
        m_oaOrderAdapter.notifyDataSetChanged();
        if (OrderArticleResManager.getInstance().getTKWYOrderType() == null) {
            m_pbscSystemConnector.sendOrderRequest(m_Activity, 0);
        } else {
            if (OrderArticleResManager.getInstance().getTKWYOrderType() == Globals.eTKWYOrderTypes.Pickup) {
                m_pbscSystemConnector.sendOrderRequest(m_Activity, 0);
            } else {
                m_pbscSystemConnector.sendOrderRequest(m_Activity, -1);
            }
        }
    }

    @Subscribe
    public void onGPSAdressUpdate(final OnGPSAdressUpdateEvent _event) {
            // When the event asks for initialisation, the whole view is rebuilt with GPS enabled.
            // Otherwise only the address text, button label and enabled state are taken from the
            // event.
            if(!m_bDontUseAddressButton) {
                if (_event.getUpdateInit()) {
                    tkwyInitView(_event.getUpdateInit());
                } else {
                    m_Activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.enter();
                            m_tvOrderTKWYAddress.setText(_event.getOrderTKWYAddressForTextView());
                            m_btnOrderTKWYAddress.setText(_event.getOrderTKWYAddressForButton());
                            m_btnOrderTKWYAddress.setEnabled(_event.isOrderTKWYAddressButtonEnable());
                        }
                    });
                }
            }
    }

    /**
     * A null event is ignored; onDoNewOrder passes the last stored event, which may be null. The
     * event is stored first so that onActivityCreated, onResume and onDoNewOrder can replay it.
     */
    @Subscribe
    public void onMinOrderAmount(final OnMinOrderAmountEvent _event) {
        if (_event != null) {

            OrderArticleResManager.getInstance().setOnMinOrderAmountEvent(_event);
            // A NONOK status blocks the choice buttons. They become enabled only to display the
            // status text, and their clicks are then ignored by this flag.
            m_bDontUseAddressButton = _event.getStatusNONOK();

            if (!m_bDontUseAddressButton) {
                // Without a block, the rows are rebuilt without GPS and the selection is reset
                // before a fresh address call.
                tkwyInitView(false);

                m_pbscSystemConnector.setTKWYPlaceId(0);
                m_pbscSystemConnector.setDeliverserviceType(0);
                m_pbscSystemConnector.setTKWYTime(null);
                m_pbscSystemConnector.setTKWYUpdateGPSPosition(true);

                TaskExecutor.executeAsynchronous(new Runnable() {
                    @Override
                    public void run() {
                        m_pbscSystemConnector.tkwySetDeliveryAddress(m_Activity);
                    }
                });
            } else {
                m_Activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_btnOrderTKWYAddress.setEnabled(true);
                        m_btnOrderTKWYAddress.setText(_event.getStatusText());
                        m_btnOrderTKWYService.setEnabled(true);
                        m_btnOrderTKWYService.setText(_event.getStatusText());

                    }
                });
            }

        }
    }

    /**
     * Hides the shared spinner and, unless the extra charge is -1, opens the time screen. Place -1
     * opens it for Delivery, 0 for Pickup and positive ids for Service. Place -2 only hides a
     * visible spinner, and only when the charge is 0; -2 with any other charge does nothing.
     */
    @Subscribe
    public void onStopProgressBar(final OnStopProgressBarEvent _event) {
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.enter();
                if (_event.getExtraCharge() == 0 && _event.getPlaceID() == -2) {
                    if (m_pbTWKYWaitCursor.isShown()) {
                        m_pbTWKYWaitCursor.setVisibility(View.GONE);
                    }
                } else if (_event.getPlaceID() == -1) {
                    m_pbTWKYWaitCursor.setVisibility(View.GONE);
                    if (_event.getExtraCharge() != -1) {
                        tkwyShowOrderTimes(Globals.eTKWYOrderTypes.Delivery, _event.getExtraCharge());
                    }
                } else if (_event.getPlaceID() == 0) {
                    m_pbTWKYWaitCursor.setVisibility(View.GONE);
                    if (_event.getExtraCharge() != -1) {
                        tkwyShowOrderTimes(Globals.eTKWYOrderTypes.Pickup, _event.getExtraCharge());
                    }

                } else if (_event.getPlaceID() > 0) {
                    m_pbTWKYWaitCursor.setVisibility(View.GONE);
                    if (_event.getExtraCharge() != -1) {
                        tkwyShowOrderTimes(Globals.eTKWYOrderTypes.Service, _event.getExtraCharge());
                    }
                }
            }
        });

    }


    /**
     * The charge and order type are stored in the manager before the swap, so the time fragment
     * finds them set. The host must be an OrderSaleActivity for the cast to hold.
     */
    private void tkwyShowOrderTimes(Globals.eTKWYOrderTypes _eTKWYOrderType, int _iExtraCharge) {
        Logger.enter();
        OrderArticleResManager.getInstance().setExtraCharge(_iExtraCharge);
        OrderArticleResManager.getInstance().setOrderType(_eTKWYOrderType);
        ((OrderSaleActivity) m_Activity).setFragment(m_fOrderTimeFragment);
    }

    /**
     * Puts every choice back into its waiting state and touches views directly, so delivery on the
     * main thread is assumed. Cancel type 0 cancels through the connector, passing a new TKWYData
     * built from the current one, or null when none is loaded.
     */
    @Subscribe
    public void onPaymentViewUpdateEvent(OnPaymentViewUpdateEvent _event) {
        Logger.enter();
        m_btnOrderTKWYPickUp.setEnabled(false);
        m_pbTWKYWaitCursor.setVisibility(View.VISIBLE);
        m_tvOrderTKWYService.setText(R.string.tkwy_select_text);
        m_tvOrderTKWYAddress.setText(R.string.tkwy_select_text);
        m_btnOrderTKWYService.setText(R.string.tkwy_service);
        m_btnOrderTKWYService.setEnabled(false);
        m_btnOrderTKWYAddress.setText(R.string.tkwy_delivery);
        m_btnOrderTKWYAddress.setEnabled(false);

        if (_event.getCancelType() == 0) {
            m_pbscSystemConnector.setTKWYCancelType(0);
            if (OrderArticleResManager.getInstance().getTKWYData() != null) {
                m_pbscSystemConnector.tkwyCancelOrder(false, new TKWYData(OrderArticleResManager.getInstance().getTKWYData()));
            } else {
                m_pbscSystemConnector.tkwyCancelOrder(false, null);
            }
        }

        // The reset here turns GPS position updates off, unlike showTKWY and onMinOrderAmount.
        m_pbscSystemConnector.setTKWYPlaceId(0);
        m_pbscSystemConnector.setDeliverserviceType(0);
        m_pbscSystemConnector.setTKWYTime(null);
        m_pbscSystemConnector.setTKWYUpdateGPSPosition(false);
        if (OrderArticleResManager.getInstance().getTKWYOrderType() == null) {
            if (OrderArticleResManager.getInstance().getTKWYData() == null) {
                m_pbscSystemConnector.sendOrderRequest(m_Activity, 0);
            }
        } else {
            if (OrderArticleResManager.getInstance().getTKWYOrderType() == Globals.eTKWYOrderTypes.Pickup) {
                if (OrderArticleResManager.getInstance().getTKWYData() == null) {
                    m_pbscSystemConnector.sendOrderRequest(m_Activity, 0);
                }
            } else {
                if (OrderArticleResManager.getInstance().getTKWYData() == null) {
                    m_pbscSystemConnector.sendOrderRequest(m_Activity, -1);
                }
            }
        }
    }

    /**
     * Queues an address call with address-from-GPS false, then rebuilds the screen on the main
     * thread with GPS enabled. It re-enables pickup and replays the last min-order event, which is
     * ignored when null.
     */
    @Subscribe
    public void onDoNewOrder(OnDoNewOrderEvent _event) {
        Logger.enter();
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                Logger.enter();
                m_pbscSystemConnector.setTKWYAddressFromGPS(false);
                m_pbscSystemConnector.tkwySetDeliveryAddress(m_Activity);
            }
        });

        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                tkwyInitView(true);
                showTKWY();
                m_btnOrderTKWYPickUp.setEnabled(true);
                m_pbTWKYWaitCursor.setVisibility(View.GONE);
                onMinOrderAmount(OrderArticleResManager.getInstance().getLastOnMinOrderAmountEvent());
            }
        });
    }

    /**
     * Returns true as soon as one non-empty unit list has a first article whose table check is not
     * 2. The first unit decides for the whole list; a null map or only excluded articles gives
     * false.
     */
    public boolean orderHasValidArticles() {
        Logger.enter();
        if (m_lhmOrderlist != null) {
            for (ArrayList<Article> alArticles : m_lhmOrderlist.values()) {
                if (alArticles != null && !alArticles.isEmpty()) {
                    Article article = alArticles.get(0);
                    if (article != null) {
                        if (article.getTableCheck() != 2) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Views exist by now, so this wires the payment row, table number, click listeners and
     * eat-here row, then replays stored events.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.enter();
        super.onActivityCreated(savedInstanceState);

        // The pro build or a non-positive "accept_tobit_card" preference hides the payment widgets
        // and shows the comment. The row's final visibility is then set again by the kiosk check
        // below, which runs after showTKWY.
        if (SlitteApp.isSlittePro()
                || (Preferences.getPreference(SlitteApp.getAppContext(),
                "accept_tobit_card", 0) <= 0)) {
            m_ivOrderActivateNETPayment.setVisibility(View.GONE);
            m_llOrderActivateNETPayment.setVisibility(View.GONE);
            m_tvOrderActivateNETPayment.setVisibility(View.GONE);
            m_fftvOrderCommentContent.setVisibility(View.VISIBLE);
        }

        m_bIsNETPaymentActivated = Preferences.getPreference(SlitteApp
                .getAppContext(), "net_payment_activated", false);

        // A non-empty kiosk default table number is filled in and locked against editing.
        if (!TextUtils.isEmpty(Preferences.getPreference(SlitteApp.getAppContext(),
                "PREFERENCES_KIOSK_MODE_DEFAULT_TABLE_NUMBER", ""))
                ) {
            m_etTableNumber.setText(Preferences.getPreference(SlitteApp.getAppContext(),
                    "PREFERENCES_KIOSK_MODE_DEFAULT_TABLE_NUMBER", ""));
            m_etTableNumber.setEnabled(false);
        }

        // Initialises without GPS first. showTKWY then resets the service and address labels it
        // sets.
        tkwyInitView(false);
        showTKWY();

        boolean bIsNetPaymentActivatedForKioskMode = Preferences.getPreference(
                SlitteApp.getAppContext(), "net_payment_activated_for_kiosk_mode", false);

        if (!SlitteApp.isKioskMode() && !bIsNetPaymentActivatedForKioskMode) {
            m_llOrderActivateNETPayment.setVisibility(View.VISIBLE);
            if (m_bIsNETPaymentActivated) {
                m_ivOrderActivateNETPayment.setImageResource(R.drawable.checkbox_checked);
            } else {
                m_ivOrderActivateNETPayment.setImageResource(R.drawable.checkbox_normal);
            }
        } else {
            m_llOrderActivateNETPayment.setVisibility(View.GONE);
        }

        // Tapping while active clears the flag and the preference. Turning it on outside the pro
        // build requires a stored "facebook_access_token" preference; without one, the login flow
        // starts and onLoggedIn taps the row again after success.
        m_llOrderActivateNETPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_bIsNETPaymentActivated) {
                    m_bIsNETPaymentActivated = false;
                    Preferences.removePreference(SlitteApp.getAppContext(),
                            "net_payment_activated");
                    m_ivOrderActivateNETPayment
                            .setImageResource(R.drawable.checkbox_normal);
                } else {
                    if (!SlitteApp.isSlittePro()) {
                        if (Preferences.getPreference(SlitteApp
                                        .getAppContext(),
                                "facebook_access_token", null) != null) {
                            m_bIsNETPaymentActivated = true;
                            Preferences.setPreference(SlitteApp
                                            .getAppContext(),
                                    "net_payment_activated", true);
                            m_ivOrderActivateNETPayment
                                    .setImageResource(R.drawable.checkbox_checked);
                        } else {
                            LoginManager.getInstance().login(m_Activity);

                        }
                    }
                }
            }
        });

        // Pickup uses place id 0 and no extra charge. The times arrive later as bus events.
        m_btnOrderTKWYPickUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StaticMethods.antiDendering(new Handler(), v,500);
                m_pbscSystemConnector.setTKWYPlaceId(0);
                m_pbscSystemConnector.setTKWYExtraCharge(0);

                TaskExecutor.executeAsynchronous(new Runnable() {
                    @Override
                    public void run() {
                        Logger.enter();
                        m_pbscSystemConnector.addPickUpTimes(m_Activity);
                    }
                });
            }
        });

        // Expects the Place stored as the button's tag by onTKWYServiceSelected. Its id and extra
        // charge go into the connector before the times are fetched.
        m_btnOrderTKWYService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!m_bDontUseAddressButton) {
                    Logger.enter();



                    StaticMethods.antiDendering(new Handler(), v, 500);
                    Place place = (Place) v.getTag();
                    m_pbscSystemConnector.setTKWYPlaceId(place.getPlaceId());
                    m_pbscSystemConnector.setTKWYExtraCharge(place.getExtraChargeValue());
                    TaskExecutor.executeAsynchronous(new Runnable() {
                        @Override
                        public void run() {
                            Logger.enter();
                            m_pbscSystemConnector.addPickUpTimes(m_Activity);
                        }
                    });
                }
            }
        });

        // The button disables itself on every tap that gets past the block check. Without a Place
        // tag, only the delivery label is restored and the button stays disabled; otherwise the
        // place id is written to both the connector and the manager before the times are fetched.
        m_btnOrderTKWYAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_bDontUseAddressButton) {
                    Logger.enter();
                    v.setEnabled(false);
                    Place place = (Place) v.getTag();
                    if (place == null) {
                        m_btnOrderTKWYAddress.setText(R.string.tkwy_delivery);
                    } else {
                        m_pbscSystemConnector.setTKWYPlaceId(place.getPlaceId());
                        OrderArticleResManager.getInstance().setPlaceID(place.getPlaceId());
                        m_pbscSystemConnector.setTKWYExtraCharge(place.getExtraChargeValue());

                        TaskExecutor.executeAsynchronous(new Runnable() {
                            @Override
                            public void run() {
                                Logger.enter();
                                m_pbscSystemConnector.addPickUpTimes(m_Activity);
                            }
                        });
                    }

                }
            }
        });

        // Places are fetched with false here only once TKWYData is loaded; onResume fetches with
        // true.
        m_llOrderTKWYService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.enter();

                TKWYData tkwyData = OrderArticleResManager.getInstance().getTKWYData();
                if (tkwyData != null) {
                    TaskExecutor.executeAsynchronous(new Runnable() {
                        @Override
                        public void run() {
                            m_pbscSystemConnector.tkwyGetPlaces(m_Activity, false);
                        }
                    });
                }
            }
        });

        // Stops the location listener, if one was fetched, before handing the current address text
        // to the address fragment as its start value and swapping to it.
        m_llOrderTKWYAdres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.enter();

                if (m_GPSManager != null) {
                    m_GPSManager.stopUserLocationListener();
                }

                TaskExecutor.executeAsynchronous(new Runnable() {
                    @Override
                    public void run() {
                        String strAddress = m_tvOrderTKWYAddress.getText().toString();

                        ((OrderTKWYAddressFragment) m_fOrderTKWYAddressFragment).setStartAddress(strAddress);
                        ((OrderSaleActivity) m_Activity).setFragment(m_fOrderTKWYAddressFragment);
                    }
                });
            }
        });

        // Sends request 6 and reads the manager's send flag right after the call returns. If the
        // flag is set, it is reset and the activity finishes with RESULT_OK; otherwise the button
        // stays disabled with the spinner showing.
        m_btnOrderTKWYEatHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.enter();

                m_btnOrderTKWYEatHere.setEnabled(false);
                m_pbTWKYWaitCursor.setVisibility(View.VISIBLE);
                m_pbscSystemConnector.sendOrderRequest(getActivity(), 6);

                if (OrderArticleResManager.getInstance().getOrderSendOk()) {
                    OrderArticleResManager.getInstance().setOrderSendOK(false);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }

            }
        });

        // Two-step button: while its text equals chose_directly (case ignored), a tap only
        // switches the text to pick_up_now and reveals eat-here. The next tap sends request 5 and
        // finishes on the same send-flag check.
        m_btnOrderTKWYPickUpNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.enter();
                m_btnOrderTKWYPickUpNow.setEnabled(false);
                if (m_btnOrderTKWYPickUpNow.getText().toString().equalsIgnoreCase(SlitteApp.getAppContext().getString(R.string.chose_directly))){
                    m_btnOrderTKWYPickUpNow.setText(SlitteApp.getAppContext().getString(R.string.pick_up_now));
                    m_btnOrderTKWYEatHere.setVisibility(View.VISIBLE);
                    m_btnOrderTKWYEatHere.setEnabled(true);
                    m_btnOrderTKWYPickUpNow.setEnabled(true);
                }
                else{
                    m_pbTWKYWaitCursor.setVisibility(View.VISIBLE);
                    m_pbscSystemConnector.sendOrderRequest(getActivity(), 5);

                    if (OrderArticleResManager.getInstance().getOrderSendOk()) {
                        OrderArticleResManager.getInstance().setOrderSendOK(false);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }
        });

        // The eat-here row exists only in the pro build.
        if (SlitteApp.isSlittePro()) {
            m_rlOrderTKWYEatHereLayout.setVisibility(View.VISIBLE);
            m_btnOrderTKWYEatHere.setEnabled(true);
        } else {
            m_rlOrderTKWYEatHereLayout.setVisibility(View.GONE);
        }

        if (OrderArticleResManager.getInstance().getSErviceSelectedEventFromStack() != null) {
            onTKWYServiceSelected(OrderArticleResManager.getInstance().getSErviceSelectedEventFromStack());
        }

        // Replays the last min-order event through the bus after 400 ms. The bus reaches this
        // fragment only while it is registered, which happens in onResume. The event is checked
        // again inside the runnable because it can be cleared in between.
        if(OrderArticleResManager.getInstance().getLastOnMinOrderAmountEvent() != null){
            m_btnOrderTKWYPickUpNow.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(OrderArticleResManager.getInstance().getLastOnMinOrderAmountEvent() != null) {
                        EventBus.getInstance().post(OrderArticleResManager.getInstance().getLastOnMinOrderAmountEvent());
                    }
                }
            },400);
        }


    }

    /**
     * After a successful login, it re-runs the payment row's click, which activates payment if the
     * access-token preference is now set.
     */
    @Subscribe
    public void onLoggedIn(final OnLoggedInEvent _event) {
        if (_event.isSuccess()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_llOrderActivateNETPayment.performClick();
                }
            });

        }
    }

    /**
     * Also called directly with the stacked event from tkwyInitView and onActivityCreated. It
     * stores the Place as tag before tkwySetButton labels and enables the button from the place's
     * delivery time.
     */
    @Subscribe
    public void onTKWYServiceSelected(final OnTKWYServiceSelectedEvent _event) {
        Logger.enter();
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.enter();
                m_tvOrderTKWYService.setText(_event.getPlaceName());
                m_pbTWKYWaitCursor.setVisibility(_event.getVisibility());
                m_btnOrderTKWYService.setTag(_event.getPlace());
                tkwySetButton(m_btnOrderTKWYService, m_pbTWKYWaitCursor,_event.getPlace().getDeliveryTime());
            }
        });
    }


    /**
     * All three branches do the same thing: any place id of -1 or above applies the event's
     * visibility to the spinner, and ids below -1 are ignored.
     */
    @Subscribe
    public void onTKWYChangeVisibility(final OnTKWYChangeVisibilityEvent _event) {


        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.enter();
                if (_event.getPlaceID() == -1) {
                    m_pbTWKYWaitCursor.setVisibility(_event.getVisibile());

                } else if (_event.getPlaceID() == 0) {
                    m_pbTWKYWaitCursor.setVisibility(_event.getVisibile());

                } else if (_event.getPlaceID() > 0) {
                    m_pbTWKYWaitCursor.setVisibility(_event.getVisibile());

                }
            }
        });

    }

    /**
     * Registers for events first, so the fetch below can report back. An enabled service button
     * means a place was already in play, so places are refreshed with the spinner shown.
     */
    @Override
    public void onResume() {
        Logger.enter();
        super.onResume();
        EventBus.getInstance().register(this);

        if (m_btnOrderTKWYService.isEnabled()) {
            m_pbTWKYWaitCursor.setVisibility(View.VISIBLE);
            TaskExecutor.executeAsynchronous(new Runnable() {
                @Override
                public void run() {
                    Logger.enter();
                    m_pbscSystemConnector.tkwyGetPlaces(m_Activity, true);
                }
            });
        }

        // An UNKNOWN state after checking triggers a full re-init with GPS and the same delayed
        // min-order replay as onActivityCreated.
        m_smStateMachine.checkStates();

        if(m_smStateMachine.getState() == StateMachine.State.UNKNOWN && m_btnOrderTKWYPickUpNow != null){
            tkwyInitView(true);
            m_btnOrderTKWYPickUpNow.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(OrderArticleResManager.getInstance().getLastOnMinOrderAmountEvent() != null) {
                        EventBus.getInstance().post(OrderArticleResManager.getInstance().getLastOnMinOrderAmountEvent());
                    }
                }
            },400);
        }
    }

    /**
     * Pairs with the registration in onResume; events posted while paused are not received.
     */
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

    /**
     * Shows the total field, which may be hidden until the first price arrives. The null check
     * covers a call before onCreateView has bound the field.
     */
    @Override
    public void updateTotalPrice(String _strPrice) {
        Logger.enter();
        if (m_tvTotalPrice != null) {
            m_tvTotalPrice.setVisibility(View.VISIBLE);
            m_tvTotalPrice.setText(_strPrice);
        }
    }

    /**
     * Works in cents: the basket total for all persons plus the extra charge. For example, 1000 +
     * 250 = 1250 has cents and prints as 12.50 in the default locale's format, while 1200 prints
     * as "12,-"; the euro string is appended.
     */
    public String getTKWYOrderPriceString(int _iExtraCharge){
        Logger.enter();
        int iPriceTotal = getOrderPrice(null) + _iExtraCharge;
        boolean bHasCents = iPriceTotal % 100 > 0;
        return (bHasCents ? String.format("%1.2f", iPriceTotal / 100f) : String.format(
                "%1.0f,-", iPriceTotal / 100f))
                + getString(R.string.euro);
    }

    /**
     * Same formatting for the extra charge alone: 250 gives 2.50 and 300 gives "3,-", followed by
     * the euro string.
     */
    public String getDeliverServiceDeliverPriceString(int _iExtraCharge) {
        boolean bHasCents = _iExtraCharge % 100 > 0;
        return (bHasCents ? String.format("%1.2f", _iExtraCharge / 100f) : String.format(
                "%1.0f,-", _iExtraCharge / 100f))
                + getString(R.string.euro);
    }

    /**
     * The proof callbacks report a button as ready only while it is enabled and tagged with a
     * selection.
     */
    private boolean proofPickUpButton(){
        return m_btnOrderTKWYPickUp.isEnabled() && m_btnOrderTKWYPickUp.getTag() != null;
    }

    private boolean proofServiceButton(){
        return m_btnOrderTKWYService.isEnabled() && m_btnOrderTKWYService.getTag() != null;
    }

    private boolean proofAddressButton(){
        return m_btnOrderTKWYAddress.isEnabled() && m_btnOrderTKWYAddress.getTag() != null;
    }

    /**
     * The address is checked before posting and again on the main thread, since it may change in
     * between; a null address string leaves the text unchanged.
     */
    @Subscribe
    public void onAdressSelected(OnAdressSelectedEvent _event){
        Logger.enter();
        if(OrderArticleResManager.getInstance().getTKWYAddress()!= null) {
            m_Activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.enter();
                    if (OrderArticleResManager.getInstance().getTKWYAddress() != null
                            && OrderArticleResManager.getInstance().getTKWYAddress().getAddress() != null) {


                        m_tvOrderTKWYAddress.setText(OrderArticleResManager.getInstance()
                                .getTKWYAddress().getAddress());
                    }
                }
            });
        }

    }

    /**
     * Determines the price of the articles placed by the given person
     *
     * @param _strPersonId id of the person who placed the articles (null for articles of all
     *                     persons)
     * @return price in cents
     */
    public int getOrderPrice(String _strPersonId) {
        Logger.enter();
        int iPriceTotal = 0;
        if (m_lhmOrderlist != null) {
            for (ArrayList<Article> alArticles : m_lhmOrderlist.values()) {
                for (Article article : alArticles) {
                    // Articles with table check 2 never count, matching orderHasValidArticles. A
                    // null person id sums everyone; for example, filtering by "p1" adds only units
                    // whose person id equals "p1", and units with no person id are skipped.
                    if (article.getTableCheck() != 2
                            && (_strPersonId == null || (article.getPersonId() != null && article.getPersonId().equals(_strPersonId)))) {
                        iPriceTotal += article.getTotalPrice(false);
                    }
                }
            }
        }
        return iPriceTotal;
    }

}
