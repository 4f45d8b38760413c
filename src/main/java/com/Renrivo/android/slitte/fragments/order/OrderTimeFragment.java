/*
 * Shows the order summary, the selectable pickup or delivery times, the customer name and, for
 * delivery services, the delivery address, and sends the order when the button is pressed. The
 * views are bound in onCreateView. onActivityCreated reads the extra charge and order type from
 * the OrderArticleResManager singleton and wires the button. Each onResume rebuilds the time
 * choices through tkwyShowOrderTimes. Every time and radio button the user picks is written back
 * into OrderArticleResManager, and sendOrderButtonOnClick reads it from there later. The click
 * handler either validates the address and prepares the connector (while the button reads "next")
 * or sends the order on a background thread, finishes the activity on success and asks for a
 * ticker update two seconds later.
 */
package com.Renrivo.android.slitte.fragments.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.TKWYAddress;
import com.Renrivo.android.slitte.data.model.TKWYData;
import com.Renrivo.android.slitte.data.model.TKWYTime;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds no order data of its own: prices, times, names and addresses are read from and written to
 * the OrderArticleResManager singleton, and network work goes through the PayBitSystemConnector
 * singleton.
 */
public class OrderTimeFragment extends BaseFragment {

    // / Activity
    private Activity m_Activity;

    /**
     * Filled only by tkwyShowOrderTimes (title and info text) and addDeliveryAddress (name,
     * street, city); they are null until onCreateView has run.
     */
    private TextView m_tvOrderTitle, m_tvOrderDeliveryName, m_tvOrderDeliveryStreet, m_tvOrderDeliveryCity, m_tvOrderTKWYOrderText;

    /**
     * Name input; the TextWatcher added in tkwyShowOrderTimes copies every change into
     * OrderArticleResManager and the "tkwy_name" preference.
     */
    private EditText m_etOrderTKWYOrderInput;

    /**
     * Wrapper of the name input; it is shown for pickup orders and for non-deliver-service apps,
     * and hidden whenever the delivery address block is shown.
     */
    private RelativeLayout m_rlOrderTKWYOrderInput;

    /**
     * Delivery address block; it is visible only for deliver-service apps with a non-pickup order
     * type.
     */
    private LinearLayout m_llOrderDeliverserviceOrderAddress;

    // / RadioGroup for the "pickup-times"
    private RadioGroup m_rgOrderTKWYOrderTimes;

    /**
     * Disabled at the start of each click; only the OK handlers of the error dialogs and the
     * non-TKWY cancel handler enable it again. Its label decides which step a click performs.
     */
    private Button m_btnSendOrderOK;

    /**
     * Extra charge in cents, as the /100 formatting with the euro sign shows. A negative value
     * counts as unset: onActivityCreated then takes the first place's charge, and onResume skips
     * building the view while it stays negative.
     */
    private int m_iExtraCharge;

    /**
     * Order type read once in onActivityCreated; while it is null, onResume does not build the
     * time list.
     */
    private Globals.eTKWYOrderTypes m_eTKWYotType;

    /**
     * Set to true when address validation passes in the "next" step and to false when it fails.
     */
    private boolean m_bIsReadyToSend = false;

    /**
     * Obtained in onActivityCreated; the click handler and every background task use this
     * instance.
     */
    private PayBitSystemConnector m_pbscConnector = null;

    /**
     * Last OK dialog shown; it is kept so that a second click does not stack another dialog while
     * this one is still showing.
     */
    private Dialog m_dialog = null;

    /**
     * Gate for spinner selection callbacks. It is false while the day rows are built so that the
     * spinners' initial onItemSelected calls do not overwrite the preselected time, and it turns
     * true 50 ms after the rows are added.
     */
    private boolean m_spinnerActivated = false;

    /**
     * Only logs; Android needs a public no-argument constructor to recreate fragments.
     */
    public OrderTimeFragment() {
        Logger.enter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.enter();
        super.onCreate(savedInstanceState);

        // The cached activity is used later as the context for dialogs and connector calls, and it
        // is finished from background threads, so it must be captured before any click can happen.
        m_Activity = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.enter();

        // / Inflate the layout for this fragment
        View vOrderTime = inflater.inflate(R.layout.fragment_order_times, null);
        // All view fields are bound here, so onActivityCreated and onResume, which use them,
        // depend on this running first.
        m_tvOrderTitle = (TextView) vOrderTime.findViewById(R.id.tvOrderTKWYOrderTitle);
        m_tvOrderDeliveryName = (TextView) vOrderTime.findViewById(R.id.tvOrderTKWYOrderName);
        m_tvOrderDeliveryStreet = (TextView) vOrderTime.findViewById(R.id.tvOrderTKWYOrderStreet);
        m_tvOrderDeliveryCity = (TextView) vOrderTime.findViewById(R.id.tvOrderTKWYOrderCity);
        m_rlOrderTKWYOrderInput = (RelativeLayout) vOrderTime.findViewById(R.id.rlOrderTKWYOrderInput);
        m_llOrderDeliverserviceOrderAddress = (LinearLayout) vOrderTime.findViewById(R.id.llOrderDeliverserviceOrderAddress);
        m_etOrderTKWYOrderInput = (EditText) vOrderTime.findViewById(R.id.etOrderTKWYOrderInput);
        m_tvOrderTKWYOrderText = (TextView) vOrderTime.findViewById(R.id.tvOrderTKWYOrderText);
        m_rgOrderTKWYOrderTimes = (RadioGroup) vOrderTime.findViewById(R.id.rgOrderTKWYOrderPickUpTimes);

        // / Sendoder-Button
        m_btnSendOrderOK = (Button) vOrderTime.findViewById(R.id.btnSendOrderOK);

        return vOrderTime;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.enter();
        super.onActivityCreated(savedInstanceState);

        // / Get Orderinfos
        m_iExtraCharge = OrderArticleResManager.getInstance().getExtraCharge();
        // The order type is copied once here, but sendOrderButtonOnClick reads it from the manager
        // again at click time.
        m_eTKWYotType = OrderArticleResManager.getInstance().getTKWYOrderType();
        // Fallback for an unset charge. Example: getExtraCharge returns -1 and the first place has
        // a charge of 250, so m_iExtraCharge becomes 250. With an empty places list it stays -1
        // and onResume builds nothing.
        if (m_iExtraCharge < 0 && OrderArticleResManager.getInstance().getTKWYData().getPlaces().size() > 0) {
            m_iExtraCharge = OrderArticleResManager.getInstance().getTKWYData().getPlaces().get(0).getExtraChargeValue();
        }

        // / Click-Listener for the Send Order Button
        m_btnSendOrderOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // perform Click
                sendOrderButtonOnClick();
            }
        });

        // The connector is fetched after the listener is set, but before any click can reach the
        // handler.
        m_pbscConnector = PayBitSystemConnector.getInstance();

    }

    /**
     * Decides what a click on the send button does, in this order. If the name is empty, it shows
     * the no-name dialog: always for non-TKWY apps, and for TKWY only when the order type is not
     * Pickup. Otherwise, for TKWY or deliver-service apps, a button labelled "next" runs address
     * validation and preparation. Any other label sends the order, after a first-order
     * confirmation dialog when that applies. Apps that are neither TKWY nor deliver service do
     * nothing beyond disabling the button.
     */
    private void sendOrderButtonOnClick() {
        Logger.enter();

        // / on Click Disable
        m_btnSendOrderOK.setEnabled(false);

        String strTKWYName = OrderArticleResManager.getInstance().getEditTextName();

        // For non-TKWY apps an empty name always blocks sending; the TKWY branch below lets Pickup
        // orders pass without a name.
        if (TextUtils.isEmpty(strTKWYName) && !SlitteApp.isTKWY()) {
            // ///OK Listener
            DialogInterface.OnClickListener oclOk = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.enter();
                    // ///on Click enable Button
                    m_btnSendOrderOK.setEnabled(true);
                    dialog.dismiss();
                }
            };

            // Only one dialog at a time: if one is already showing, no new one is created and the
            // button stays disabled until that dialog's OK is pressed.
            if (m_dialog == null || !m_dialog.isShowing()) {
                // / generate a Dialog
                m_dialog = DialogManager.showOkDialog(m_Activity, getString(R.string.tkwy_no_name_text), oclOk, false);
            }
        } else if (TextUtils.isEmpty(strTKWYName)
                && OrderArticleResManager.getInstance().getTKWYOrderType() != Globals.eTKWYOrderTypes.Pickup
                && SlitteApp.isTKWY()) {
            // ///OK Listener
            DialogInterface.OnClickListener oclOk = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.enter();
                    // ///on Click enable Button
                    m_btnSendOrderOK.setEnabled(true);
                    dialog.dismiss();
                }
            };

            // Same single-dialog guard as above, for the TKWY no-name case.
            if (m_dialog == null || !m_dialog.isShowing()) {
                // / generate a Dialog
                m_dialog = DialogManager.showOkDialog(m_Activity, getString(R.string.tkwy_no_name_text), oclOk, false);
            }
        } else if (SlitteApp.isTKWY() || SlitteApp.isDeliverService()) {
            // Compares the button label with the localized "next" string; any other label falls
            // through to the send path.
            if (m_btnSendOrderOK.getText().equals(SlitteApp.getAppContext().getString(R.string.next))) {
                // A valid address starts the preparation step; an invalid one shows the
                // incomplete-address dialog.
                if (OrderArticleResManager.getInstance().addressValidation()) {
                    m_bIsReadyToSend = true;
                    // The connector calls run off the main thread. The button is not enabled again
                    // here.
                    TaskExecutor.executeAsynchronous(new Runnable() {
                        @Override
                        public void run() {
                            Logger.enter();
                            // / set the Address
                            m_pbscConnector.tkwySetDeliveryAddress(m_Activity);
                            // Type 2 is the value this file also uses for Delivery orders in the
                            // send path.
                            m_pbscConnector.setDeliverserviceType(2);
                            // / set the pickuptime
                            m_pbscConnector.addPickUpTimes(m_Activity);
                        }
                    });
                } else {
                    // Validation failed, so the user must press OK on the incomplete-address
                    // dialog before the button works again.
                    m_bIsReadyToSend = false;

                    // ///OK Listener
                    DialogInterface.OnClickListener oclOk = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.enter();
                            // ///on Click enable Button
                            m_btnSendOrderOK.setEnabled(true);
                            dialog.dismiss();
                        }
                    };

                    // Same single-dialog guard, for the incomplete-address message.
                    if (m_dialog == null || !m_dialog.isShowing()) {
                        // / generate a Dialog
                        m_dialog = DialogManager.showOkDialog(m_Activity, getString(R.string.tkwy_incomplete_address_text),
                                oclOk, false);
                    }
                }
            } else {
                // / Send Order by Delivery or PickUp

                // ///check if it's the first order
                boolean bFirstOrder = Preferences.getPreference(SlitteApp.getAppContext(), "first_order", true);

                // Apps that are not Pro show a confirmation dialog before the first order. The
                // "first_order" preference defaults to true when it was never stored, so a fresh
                // install sees the dialog.
                if (!SlitteApp.isSlittePro() && bFirstOrder) {
                    DialogInterface.OnClickListener oclOk = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is cleared as soon as the user confirms, before the request
                            // runs, so the dialog does not return even if this send fails.
                            Preferences.setPreference(SlitteApp.getAppContext(), "first_order", false);

                            // Stores table number "0" (with flag true) before the time and the
                            // request, just as the path without the dialog does.
                            OrderArticleResManager.getInstance().saveTableNumber("0", true);

                            // Time source: for TKWY, or connector type 1, the checked radio
                            // button's tag is used, with the manager's selected time as fallback
                            // when no button was recorded; every other case uses the selected time
                            // directly.
                            if (SlitteApp.isTKWY() || m_pbscConnector.getDeliverserviceType() == 1) {
                                View vCheckedRadioButton = OrderArticleResManager.getInstance().getRadioButton();

                                if (vCheckedRadioButton != null) {
                                    // The cast relies on every radio button recorded in the
                                    // manager carrying a TKWYTime tag, as tkwyShowOrderTimes sets
                                    // it.
                                    m_pbscConnector.setTKWYTime((TKWYTime) vCheckedRadioButton.getTag());
                                } else {
                                    m_pbscConnector.setTKWYTime(OrderArticleResManager.getInstance().getSelectedTime());
                                }
                            } else {
                                // / Send the picked Time
                                m_pbscConnector.setTKWYTime(OrderArticleResManager.getInstance().getSelectedTime());
                            }

                            // / Send the order!
                            TaskExecutor.executeAsynchronous(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.enter();
                                    // Runs on the background thread; GPS position updates are
                                    // turned off before the order goes out.
                                    m_pbscConnector.setTKWYUpdateGPSPosition(false);
                                    // In this confirmation path the connector type is set from the
                                    // deliver-service order type for every app, not only for
                                    // deliver-service apps as in the path without the dialog.
                                    if (OrderArticleResManager.getInstance().getDeliveryServiceOrderType() == Globals.eTKWYOrderTypes.Delivery) {
                                        m_pbscConnector.setDeliverserviceType(2);
                                    } else {
                                        m_pbscConnector.setDeliverserviceType(1);
                                    }

                                    // The label change is posted to the button because views may
                                    // only be changed on the main thread.
                                    m_btnSendOrderOK.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            m_btnSendOrderOK.setText(R.string.btn_send_order_not_ready);
                                        }
                                    });
                                    // The second argument is chosen in this order: a null type or
                                    // Pickup gives 0, Service gives the place id, any other type
                                    // gives -1 for TKWY or the place id for deliver service.
                                    // Example: a TKWY Delivery order sends -1. If none of these
                                    // match, no request is sent.
                                    if (OrderArticleResManager.getInstance().getTKWYOrderType() == null) {
                                        m_pbscConnector.sendOrderRequest(m_Activity, 0);
                                    } else if (OrderArticleResManager.getInstance().getTKWYOrderType() == Globals.eTKWYOrderTypes.Pickup) {
                                        m_pbscConnector.sendOrderRequest(m_Activity, 0);
                                    } else if (OrderArticleResManager.getInstance().getTKWYOrderType() == Globals.eTKWYOrderTypes.Service) {
                                        m_pbscConnector.sendOrderRequest(m_Activity,
                                                OrderArticleResManager.getInstance().getPlaceID());
                                    } else if (SlitteApp.isTKWY()) {
                                        m_pbscConnector.sendOrderRequest(m_Activity, -1);
                                    } else if (SlitteApp.isDeliverService()) {
                                        m_pbscConnector.sendOrderRequest(m_Activity,
                                                OrderArticleResManager.getInstance().getPlaceID());
                                    }

                                    // ///if the order was sent, end activity
                                    // and update the ticker

                                    if (OrderArticleResManager.getInstance().getOrderSendOk()) {

                                        // The success flag is read right after sendOrderRequest
                                        // returns and then reset, so a later order does not see a
                                        // stale success.
                                        OrderArticleResManager.getInstance().setOrderSendOK(false);

                                        // RESULT_OK tells the calling activity that the order went
                                        // out, before this one closes.
                                        m_Activity.setResult(Activity.RESULT_OK);
                                        m_Activity.finish();

                                        // ///request the Ticker after a delay
                                        Timer timer = new Timer();
                                        // The timer runs on its own thread 2000 ms after finish;
                                        // the finished activity is still used as the context to
                                        // start the ticker data request.
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                Logger.enter();

                                                // ////sent Intent to
                                                // constantUpdate the Ticker
                                                m_Activity.startService(SlitteDataService.DataIntentFactory
                                                        .createDataRequestIntent(Globals.eDataTypes.Ticker));
                                            }
                                        }, 2000);
                                    }
                                }
                            });

                            // The dialog is dismissed right after the send is queued, without
                            // waiting for the request.
                            dialog.dismiss();
                        }
                    };

                    // Cancel: TKWY apps set cancel type 1 and cancel the order in the background,
                    // leaving the button disabled; all other apps only enable the button again.
                    DialogInterface.OnClickListener oclCancel = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            if (SlitteApp.isTKWY()) {
                                m_pbscConnector.setTKWYCancelType(1);
                                // ////cancel order
                                TaskExecutor.executeAsynchronous(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.enter();
                                        // cancel order
                                        if (OrderArticleResManager.getInstance().getTKWYData() != null) {
                                            // The cancel call gets a new TKWYData built from the
                                            // manager's data rather than the shared instance;
                                            // without data it is called with null.
                                            TKWYData tkwyData = new TKWYData(OrderArticleResManager.getInstance()
                                                    .getTKWYData());
                                            m_pbscConnector.tkwyCancelOrder(false, tkwyData);
                                        } else {
                                            m_pbscConnector.tkwyCancelOrder(false, null);
                                        }
                                    }
                                });
                            } else {
                                m_btnSendOrderOK.setEnabled(true);
                            }
                        }
                    };

                    // Nothing is sent until the user picks one of the two dialog buttons.
                    DialogManager.showFirstOrderDialog(m_Activity, oclOk, oclCancel);
                } else {
                    // ///not the first order or Slitte Pro

                    OrderArticleResManager.getInstance().saveTableNumber("0", true);

                    // Same time selection as in the confirmation path: radio button tag first,
                    // selected time as fallback.
                    if (SlitteApp.isTKWY() || m_pbscConnector.getDeliverserviceType() == 1) {
                        View vCheckedRadioButton = OrderArticleResManager.getInstance().getRadioButton();

                        if (vCheckedRadioButton != null) {
                            m_pbscConnector.setTKWYTime((TKWYTime) vCheckedRadioButton.getTag());
                        } else {
                            m_pbscConnector.setTKWYTime(OrderArticleResManager.getInstance().getSelectedTime());
                        }
                    } else {
                        // / Send the picked Time
                        m_pbscConnector.setTKWYTime(OrderArticleResManager.getInstance().getSelectedTime());
                    }

                    // / Send the order!
                    TaskExecutor.executeAsynchronous(new Runnable() {
                        @Override
                        public void run() {
                            Logger.enter();
                            m_pbscConnector.setTKWYUpdateGPSPosition(false);
                            // Unlike the confirmation path, the connector type is changed only for
                            // deliver-service apps; for TKWY it keeps whatever value it already
                            // has.
                            if (SlitteApp.isDeliverService()) {
                                if (OrderArticleResManager.getInstance().getDeliveryServiceOrderType() == Globals.eTKWYOrderTypes.Delivery) {
                                    m_pbscConnector.setDeliverserviceType(2);
                                } else {
                                    m_pbscConnector.setDeliverserviceType(1);
                                }
                            }

                            // The label update is posted to the main thread, as in the
                            // confirmation path.
                            m_btnSendOrderOK.post(new Runnable() {
                                @Override
                                public void run() {
                                    m_btnSendOrderOK.setText(R.string.btn_send_order_not_ready);
                                }
                            });
                            // Same argument choice as in the confirmation path: 0, place id or -1,
                            // depending on the order type and the app flavour.
                            if (OrderArticleResManager.getInstance().getTKWYOrderType() == null) {
                                m_pbscConnector.sendOrderRequest(m_Activity, 0);
                            } else if (OrderArticleResManager.getInstance().getTKWYOrderType() == Globals.eTKWYOrderTypes.Pickup) {
                                m_pbscConnector.sendOrderRequest(m_Activity, 0);
                            } else if (OrderArticleResManager.getInstance().getTKWYOrderType() == Globals.eTKWYOrderTypes.Service) {
                                m_pbscConnector.sendOrderRequest(m_Activity, OrderArticleResManager.getInstance().getPlaceID());
                            } else if (SlitteApp.isTKWY()) {
                                m_pbscConnector.sendOrderRequest(m_Activity, -1);
                            } else if (SlitteApp.isDeliverService()) {
                                m_pbscConnector.sendOrderRequest(m_Activity, OrderArticleResManager.getInstance().getPlaceID());
                            }

                            // ///if the order was sent, end activity
                            // and update the ticker

                            if (OrderArticleResManager.getInstance().getOrderSendOk()) {

                                // Resets the success flag after reading it, so the next order
                                // starts clean.
                                OrderArticleResManager.getInstance().setOrderSendOK(false);

                                m_Activity.setResult(Activity.RESULT_OK);
                                m_Activity.finish();

                                // ///request the Ticker after a delay
                                Timer timer = new Timer();
                                // Ticker refresh 2000 ms after the activity is finished, run on
                                // the timer's thread.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        Logger.enter();

                                        // ////sent Intent to
                                        // constantUpdate the Ticker
                                        m_Activity.startService(SlitteDataService.DataIntentFactory
                                                .createDataRequestIntent(Globals.eDataTypes.Ticker));
                                    }
                                }, 2000);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Rebuilds the screen for the given order type and charge, and is called on every onResume. It
     * sets the title and the info text, shows either the name input or the address block, and
     * replaces every entry of the radio group with fresh time choices. Spinner rows grouped by day
     * are used for plain apps and for deliver-service Delivery orders; every other case gets a
     * flat radio list. Each selection is stored in OrderArticleResManager for the send step.
     * Finally it fills the name field and attaches the watcher that keeps the manager and the
     * preferences in sync.
     */
    private void tkwyShowOrderTimes(Globals.eTKWYOrderTypes _eTKWYOrderType, int _iExtraCharge) {
        Logger.enter();

        // get TKWY Info
        TKWYData tkwyData = OrderArticleResManager.getInstance().getTKWYData();
        // Without TKWYData only the text watcher at the end is attached; the title, texts and
        // times stay as they were.
        if (tkwyData != null) {

            m_tvOrderTitle.setText(getString(R.string.tkwy_order_nr) + tkwyData.getShowId());

            String pickUpText = null;
            // A null message is replaced by a fixed word chosen per order type in the switch
            // below.
            if (tkwyData.getPickUpMessage() != null) {
                pickUpText = tkwyData.getPickUpMessage();
            }

            // //Set Informtation depending on Orderstate
            if (_eTKWYOrderType == Globals.eTKWYOrderTypes.Pickup) {
                String strTKWYName = null;

                // get a tkwy address
                TKWYAddress tkwyAddress = OrderArticleResManager.getInstance().getTKWYAddress();

                // set the name of a tkwyAddress
                if (_eTKWYOrderType == Globals.eTKWYOrderTypes.Delivery && tkwyAddress != null) {
                    strTKWYName = OrderArticleResManager.getInstance().getTKWYAddress().getName();
                }

                if (TextUtils.isEmpty(strTKWYName)) {
                    // set saved name from preferences
                    strTKWYName = Preferences.getPreference(SlitteApp.getAppContext(), "tkwy_name", "");
                }

                if (TextUtils.isEmpty(strTKWYName)) {
                    strTKWYName = Preferences.getPreference(SlitteApp.getAppContext(), "user_name", "");
                }

                // ///If no name in prefs -> maybe a name is already typed in
                // text field
                if (TextUtils.isEmpty(strTKWYName)) {
                    // / get the information out of a edittext
                    strTKWYName = OrderArticleResManager.getInstance().getEditTextName();
                }

                // The cursor is placed at the end of the prefilled name.
                if (!TextUtils.isEmpty(strTKWYName)) {
                    m_etOrderTKWYOrderInput.setText(strTKWYName);
                    m_etOrderTKWYOrderInput.setSelection(strTKWYName.length());
                }
                m_rlOrderTKWYOrderInput.setVisibility(View.VISIBLE);
                m_llOrderDeliverserviceOrderAddress.setVisibility(View.GONE);
            } else {
                // Non-pickup: deliver-service apps show the stored address instead of the name
                // input; TKWY and plain apps show the name input.
                if (SlitteApp.isDeliverService()) {
                    m_rlOrderTKWYOrderInput.setVisibility(View.GONE);
                    // / A TKWYAddress is set in the TKWYData
                    addDeliveryAddress(OrderArticleResManager.getInstance().getTKWYAddress());
                    m_llOrderDeliverserviceOrderAddress.setVisibility(View.VISIBLE);
                } else {
                    m_llOrderDeliverserviceOrderAddress.setVisibility(View.GONE);
                    m_rlOrderTKWYOrderInput.setVisibility(View.VISIBLE);
                }
            }

            // ///Build up a String dependent on Orderstate to fill out the
            // Informationview
            String strTotalPrice = getTKWYOrderPriceString(_iExtraCharge);
            // Both price strings are built for every type; the delivery-charge string is used only
            // in the deliver-service Service and Delivery texts.
            String strDeliverPrice = getDeliverServiceDeliverPriceString(_iExtraCharge);

            String strText;
            // onResume calls this only with a non-null type, since switching on a null enum would
            // throw.
            switch (_eTKWYOrderType) {
                case Pickup:

                    if (pickUpText == null) {
                        // Fixed fallback word, used when the data carries no pickup message.
                        pickUpText = "Abholung";
                    }

                    // The TKWY texts take the total price and the message; the deliver-service
                    // pickup text takes only the total price.
                    if (SlitteApp.isTKWY()) {
                        strText = getString(R.string.tkwy_dialog_text_pickup, strTotalPrice, pickUpText);
                    } else {
                        strText = getString(R.string.deliverservice_dialog_text_pickup, strTotalPrice);
                    }
                    // Html.fromHtml lets the string resources carry markup such as bold prices.
                    m_tvOrderTKWYOrderText.setText(Html.fromHtml(strText));
                    break;
                case Service:
                    if (pickUpText == null) {
                        pickUpText = "geliefert";
                    }
                    if (SlitteApp.isTKWY()) {
                        strText = getString(R.string.tkwy_dialog_text_service, strTotalPrice, pickUpText);
                    } else {
                        // For deliver service the second argument is the delivery charge on its
                        // own, next to the total that already includes it.
                        strText = getString(R.string.deliverservice_dialog_text_service, strTotalPrice, strDeliverPrice);
                    }
                    m_tvOrderTKWYOrderText.setText(Html.fromHtml(strText));
                    break;
                case Delivery:
                    if (pickUpText == null) {
                        pickUpText = "geliefert";
                    }
                    if (SlitteApp.isTKWY()) {
                        strText = getString(R.string.tkwy_dialog_text_delivery, strTotalPrice, pickUpText);
                    } else {
                        strText = getString(R.string.deliverservice_dialog_text_delivery, strTotalPrice, strDeliverPrice);
                    }
                    m_tvOrderTKWYOrderText.setText(Html.fromHtml(strText));
                    break;
                default:
                    break;
            }

            // / Select Pickuptimes
            m_rgOrderTKWYOrderTimes.removeAllViews();
            // The old entries were removed just above, so repeated onResume calls do not pile up
            // time entries.
            ArrayList<TKWYTime> alTimes = tkwyData.getTimes();
            if (alTimes != null) {
                // / Times grouped by day with a spinner per day
                if (!SlitteApp.isTKWY() && (!SlitteApp.isDeliverService() || _eTKWYOrderType == Globals.eTKWYOrderTypes.Delivery)) {

                    // A LinkedHashMap keeps the days in the order their first time appears in the
                    // list.
                    LinkedHashMap<String, ArrayList<TKWYTime>> lhmDays = new LinkedHashMap<String, ArrayList<TKWYTime>>();

                    LayoutInflater layoutInflater = (LayoutInflater) m_Activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    for (TKWYTime tkwyTime : alTimes) {
                        String strTimeFrom = tkwyTime.getTimeFrom();

                        if (strTimeFrom != null) {
                            // The day key is the part of timeFrom before the first underscore.
                            // Example: "X_Y" groups under "X"; a value without an underscore is
                            // its own key.
                            String strDate = strTimeFrom.split("_")[0];

                            if (!lhmDays.containsKey(strDate)) {
                                ArrayList<TKWYTime> alTimesForDay = new ArrayList<TKWYTime>();
                                alTimesForDay.add(tkwyTime);
                                lhmDays.put(strDate, alTimesForDay);
                            } else {
                                ArrayList<TKWYTime> alTimesForDay = lhmDays.get(strDate);
                                alTimesForDay.add(tkwyTime);
                                lhmDays.put(strDate, alTimesForDay);
                            }
                        } else {
                            // A time with a null timeFrom ends the whole method: no rows are
                            // added, the name field is not filled and no text watcher is attached.
                            return;
                        }
                    }

                    boolean bFirstButton = false;
                    Display display = ((WindowManager) SlitteApp.getAppContext().getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay();
                    DisplayMetrics dm = new DisplayMetrics();
                    display.getMetrics(dm);
                    // Counts as small when the width in dp is below 360. Example: 480 px at
                    // density 1.5 is 320 dp, so the text drops to 14 sp; 720 px at density 2.0 is
                    // exactly 360 and keeps its size.
                    boolean bSmallDisplay = (((float) display.getWidth()) / dm.density) < 360.0f;
                    RadioButton rbFirstButton = null;
                    // Reset before the spinners get adapters, so their first selection callbacks
                    // are ignored.
                    m_spinnerActivated = false;
                    for (final ArrayList<TKWYTime> alTimesFromDay : lhmDays.values()) {
                        if (alTimesFromDay != null && alTimesFromDay.isEmpty() == false) {
                            View view = layoutInflater.inflate(R.layout.item_tkwy_order_date, null);
                            RadioButton radioButton = (RadioButton) view.findViewById(R.id.rb);
                            // A row first shows the earliest time of its day, and its button tag
                            // stays that first time even after a spinner choice changes the label.
                            radioButton.setText(alTimesFromDay.get(0).getTimeForDeliverService());
                            // Not clickable, so taps fall through to the row's click listener,
                            // which handles checking by hand.
                            radioButton.setClickable(false);
                            radioButton.setTag(alTimesFromDay.get(0));
                            // isChecked is ignored, so unchecking a button also reports to the
                            // manager; the row click listener overwrites the result after its
                            // loop.
                            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    Logger.enter();
                                    TKWYTime tkwyTime = (TKWYTime) buttonView.getTag();
                                    // / Tell Ressourcemanager witch Time the
                                    // user has chosen
                                    OrderArticleResManager.getInstance().setSelectedTime(tkwyTime);
                                    OrderArticleResManager.getInstance().setRadioButton(buttonView);
                                }
                            });

                            if (!bFirstButton) {
                                bFirstButton = true;
                                rbFirstButton = radioButton;
                                // The first day's first time is stored as selected even if the
                                // user never taps, so sending works without a choice.
                                OrderArticleResManager.getInstance().setSelectedTime(alTimesFromDay.get(0));
                            }
                            if (bSmallDisplay) {
                                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            }

                            final Spinner spinner = (Spinner) view.findViewById(R.id.spTimes);

                            // Filters the spinner callbacks: before m_spinnerActivated is true the
                            // choice is ignored; after that it relabels the row and tags the radio
                            // group (not the button) with the time.
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> _parent, View _view, int _iPosition, long _lId) {
                                    Logger.i("onItemSelected");

                                    // The spinner's parent is the inflated row, so this finds that
                                    // row's own button.
                                    RadioButton radioButton = (RadioButton) ((View) _parent.getParent())
                                            .findViewById(R.id.rb);

                                    // The position indexes alTimesFromDay directly, because the
                                    // adapter labels are built from the same list in the same
                                    // order.
                                    TKWYTime tkwyTime = alTimesFromDay.get(_iPosition);

                                    if (m_spinnerActivated && tkwyTime != null && radioButton != null) {
                                        radioButton.setText(tkwyTime.getTimeForDeliverService());
                                        m_rgOrderTKWYOrderTimes.setTag(tkwyTime);
                                        OrderArticleResManager.getInstance().setSelectedTime(tkwyTime);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                    Logger.i("onNothingSelected");
                                }
                            });

                            // The row buttons sit inside inflated rows rather than directly in the
                            // RadioGroup, so the group does not make them exclusive; this loop
                            // checks only the tapped row's button.
                            view.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View _view) {

                                    Spinner spinner = (Spinner) _view.findViewById(R.id.spTimes);

                                    View child = null;

                                    RadioButton radioButton = (RadioButton) _view.findViewById(R.id.rb);

                                    for (int i = 0; i < m_rgOrderTKWYOrderTimes.getChildCount(); i++) {

                                        child = m_rgOrderTKWYOrderTimes.getChildAt(i);

                                        RadioButton rb = (RadioButton) child.findViewById(R.id.rb);
                                        if (rb != null) {
                                            rb.setChecked(rb == radioButton);
                                        }
                                    }

                                    // / Tell Ressourcemanager witch radiobutton
                                    // the user has chosen
                                    OrderArticleResManager.getInstance().setRadioButton(radioButton);

                                    // Uses the spinner's current position. Example: a spinner on
                                    // its third entry gives alTimesFromDay.get(2). performClick
                                    // then opens the spinner's dropdown so the user can pick
                                    // another time.
                                    TKWYTime tkwyTime = alTimesFromDay.get(spinner.getSelectedItemPosition());
                                    OrderArticleResManager.getInstance().setSelectedTime(tkwyTime);
                                    spinner.performClick();
                                }
                            });

                            // One label per time of the day, in list order, which keeps positions
                            // aligned with alTimesFromDay.
                            ArrayList<String> alSpinnerTexts = new ArrayList<String>();
                            for (TKWYTime time : alTimesFromDay) {
                                alSpinnerTexts.add(time.getTimeOnlyForDeliverService());
                            }
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(SlitteApp.getAppContext(),
                                    R.layout.item_dropdown, alSpinnerTexts);
                            // Setting the adapter causes an initial selection callback, which the
                            // m_spinnerActivated gate filters out.
                            spinner.setAdapter(arrayAdapter);

                            m_rgOrderTKWYOrderTimes.addView(view);
                        }

                    }
                    // Every row uses the same button id, so check by id is resolved through a
                    // lookup in the group that lands on the first matching button, which is the
                    // first row's.
                    m_rgOrderTKWYOrderTimes.clearCheck();
                    if (rbFirstButton != null) {
                        m_rgOrderTKWYOrderTimes.check(rbFirstButton.getId());
                    }

                    // After 50 ms the initial spinner callbacks are expected to be done, and later
                    // selections update the rows and the manager.
                    m_rgOrderTKWYOrderTimes.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            m_spinnerActivated = true;
                        }
                    }, 50);

                } else {

                    // Flat list: RadioButtons are added straight into the group, so the RadioGroup
                    // keeps only one of them checked.
                    LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    boolean bIsTKWY = SlitteApp.isTKWY();

                    for (int i = 0; i < alTimes.size(); i++) {
                        TKWYTime tkwyTime = alTimes.get(i);
                        RadioButton rbTemp = new RadioButton(this.getActivity());

                        // / Design
                        rbTemp.setTextSize(0, getResources().getDimension(R.dimen.bodytext));
                        rbTemp.setTextColor(getResources().getColor(R.color.text_color_dark));
                        rbTemp.setButtonDrawable(R.drawable.radio_button_states);

                        rbTemp.setTag(tkwyTime);

                        if (bIsTKWY) {
                            // On an English device language the time is shown without the clock
                            // suffix.
                            if (SlitteApp.getDeviceLanguage().compareTo("English") == 0) {
                                rbTemp.setText(tkwyTime.geTimeForTKWYWithDay());
                            } else {
                                rbTemp.setText(tkwyTime.geTimeForTKWYWithDay() + getString(R.string.clock));
                            }
                        } else {
                            rbTemp.setText(tkwyTime.getTimeForDeliverService());
                        }

                        // / Listener on the Radiobutton
                        rbTemp.setId(i);
                        // Click and checked-change both record the tagged time and the button, so
                        // both taps and programmatic checks reach the manager.
                        rbTemp.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Logger.enter();

                                // / Tell Ressourcemanager witch radiobutton the
                                // user has chosen
                                OrderArticleResManager.getInstance().setSelectedTime((TKWYTime) v.getTag());
                                OrderArticleResManager.getInstance().setRadioButton(v);

                            }
                        });

                        rbTemp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                Logger.enter();

                                // / Tell Ressourcemanager witch radiobutton the
                                // user has chosen
                                OrderArticleResManager.getInstance().setSelectedTime((TKWYTime) buttonView.getTag());
                                OrderArticleResManager.getInstance().setRadioButton(buttonView);

                            }
                        });

                        // / Add Radiobutton
                        rbTemp.setPadding(50, 7, 0, 7);
                        m_rgOrderTKWYOrderTimes.addView(rbTemp, layoutParams);
                    }
                    // / Check first button
                    m_rgOrderTKWYOrderTimes.check(-1);
                    m_rgOrderTKWYOrderTimes.check(0);

                }
            }

            // strTKWYName starts null, so the first branch runs and the name comes from the
            // "tkwy_name" preference, which defaults to an empty string.
            String strTKWYName = null;

            // //Adjust User name Order and Delivery
            if (TextUtils.isEmpty(strTKWYName)) {
                // / get the saved Name of the user
                strTKWYName = Preferences.getPreference(SlitteApp.getAppContext(), "tkwy_name", "");
            } else if (TextUtils.isEmpty(strTKWYName)) {
                // / Get the username
                strTKWYName = Preferences.getPreference(SlitteApp.getAppContext(), "user_name", "");
            } else if (TextUtils.isEmpty(strTKWYName) && _eTKWYOrderType == Globals.eTKWYOrderTypes.Pickup) {
                // / Get the faceboook_firstname
                strTKWYName = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_firstname", "");
            } else if (SlitteApp.getPersonData() != null) {
                // / Get the facebook_firstname
                strTKWYName = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_firstname", "");
                if (!TextUtils.isEmpty(strTKWYName)) {
                    strTKWYName = SlitteApp.getPersonData().getPersonId();
                }
            } else if (TextUtils.isEmpty(strTKWYName)) {
                // / get the user name out of a edittext
                strTKWYName = OrderArticleResManager.getInstance().getEditTextName();
            }

            // ///Write the Name in the Textfield
            if (!TextUtils.isEmpty(strTKWYName)) {
                // / save the Name out of a edittext
                OrderArticleResManager.getInstance().setTKWYName(strTKWYName);

                // Only a non-empty name overwrites the field and the manager's name; otherwise the
                // field keeps whatever the Pickup branch put in it.
                m_etOrderTKWYOrderInput.setText(strTKWYName);
                m_etOrderTKWYOrderInput.setSelection(strTKWYName.length());
            }

        }

        // Every edit is mirrored into the manager and the "tkwy_name" preference, which the next
        // rebuild reads back into the field.
        m_etOrderTKWYOrderInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.enter();
                OrderArticleResManager.getInstance().setTKWYName(m_etOrderTKWYOrderInput.getText().toString());
                Preferences.setPreference(SlitteApp.getAppContext(), "tkwy_name", m_etOrderTKWYOrderInput
                        .getText().toString());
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
    }

    // //////Add the Delivery Address -> A TKWYAddress is given from
    // TKWYData
    public void addDeliveryAddress(TKWYAddress tkwyAddress) {
        // Shows the given address in the address block, or switches the deliver-service order type
        // to Pickup when there is none; in that case the address views are left untouched.
        Logger.enter();
        if (tkwyAddress == null) {
            // / If there is no Address available we switch to the Pickup-order
            // type
            OrderArticleResManager.getInstance().setDeliveryServiceOrderType(Globals.eTKWYOrderTypes.Pickup);
        } else {

            String strStreet = tkwyAddress.getAddress();
            String strCity = tkwyAddress.getCity();

            // The name comes from the manager's edit-text name, not from the address.
            String strName = OrderArticleResManager.getInstance().getEditTextName();

            // Each of the name, street and city lines is hidden when its value is empty, so the
            // block shows only the parts that exist.
            if (!TextUtils.isEmpty(strName)) {
                m_tvOrderDeliveryName.setText(strName);
                m_tvOrderDeliveryName.setVisibility(View.VISIBLE);
            } else {
                m_tvOrderDeliveryName.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(strStreet)) {
                m_tvOrderDeliveryStreet.setText(strStreet);
                m_tvOrderDeliveryStreet.setVisibility(View.VISIBLE);
            } else {
                m_tvOrderDeliveryStreet.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(strCity)) {
                m_tvOrderDeliveryCity.setText(strCity);
                m_tvOrderDeliveryCity.setVisibility(View.VISIBLE);
            } else {
                m_tvOrderDeliveryCity.setVisibility(View.GONE);
            }

        }
    }

    // ///get price as String to design the Informationtext
    public String getTKWYOrderPriceString(int _iExtraCharge) {
        // The total is the order price plus the extra charge, both in cents. Example: 1250 + 250 =
        // 1500 leaves no cents, so it reads "15,-" plus the euro sign; 1299 reads "12.99" with the
        // default locale's decimal separator.
        Logger.enter();
        String strPriceTotal;
        int iPriceTotal = this.getOrderPrice(null) + _iExtraCharge;
        if (iPriceTotal % 100 > 0) {
            strPriceTotal = (String.format("%1.2f", (float) iPriceTotal / 100f)) + getString(R.string.euro);
        } else {
            strPriceTotal = (String.format("%1.0f,-", (float) iPriceTotal / 100f)) + getString(R.string.euro);
        }

        return strPriceTotal;
    }

    // ///get deliverprice as String to design the Informationtext
    public String getDeliverServiceDeliverPriceString(int _iExtraCharge) {

        String strPriceTotal;

        // Same formatting for the charge alone. Example: 0 gives "0,-", and 250 gives "2.50" with
        // the default locale's separator, each followed by the euro sign.
        if (_iExtraCharge % 100 > 0) {
            strPriceTotal = (String.format("%1.2f", (float) _iExtraCharge / 100f)) + getString(R.string.euro);
        } else {
            strPriceTotal = (String.format("%1.0f,-", (float) _iExtraCharge / 100f)) + getString(R.string.euro);
        }

        return strPriceTotal;
    }

    // ///get price as int
    public int getOrderPrice(String _strPersonId) {
        // Sums getTotalPrice(false) over every article in the manager's order lists, skipping
        // those with tableCheck 2. A null id counts every article; otherwise only articles whose
        // non-null person id matches are counted. This file passes null.
        Logger.enter();

        int iPriceTotal = 0;
        for (ArrayList<Article> alArticles : OrderArticleResManager.getInstance().getOrderList().values()) {
            for (Article article : alArticles) {
                if (article.getTableCheck() != 2) {
                    // / Filter by personId?
                    if (_strPersonId == null
                            || (article.getPersonId() != null && article.getPersonId().equals(_strPersonId))) {
                        iPriceTotal += article.getTotalPrice(false);
                    }
                }
            }
        }
        return iPriceTotal;
    }

    @Override
    public void onResume() {
        Logger.enter();
        super.onResume();
        // Registered here and unregistered in onPause, so the fragment receives events only while
        // it is resumed.
        EventBus.getInstance().register(this);

        // The view is rebuilt on every resume, which refreshes the times after returning to the
        // screen; it is skipped while the charge is negative or the type is null.
        if (m_iExtraCharge >= 0 && m_eTKWYotType != null) {
            this.tkwyShowOrderTimes(m_eTKWYotType, m_iExtraCharge);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Only logs; nothing is released here.
        Logger.enter();
        super.onDestroy();
    }
}
