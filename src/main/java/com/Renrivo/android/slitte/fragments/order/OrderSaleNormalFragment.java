/*
 * Shows the order basket held by the OrderArticleResManager singleton and lets the user enter a
 * table number, add a comment, toggle NET payment and send the order. onCreate sets up the
 * retained instance and the PayBitSystemConnector, onCreateView binds the views, and
 * onActivityCreated sets visibility and the table number before calling init, which wires every
 * listener. Pressing the order button parses the table number and checks it against each article's
 * allowed tables through checkTablenumbers and isValidTable. If that passes, it sends the order
 * through the connector and finishes the activity when the manager reports success. Login and
 * comment events reach the fragment only between onResume and onPause.
 */
package com.Renrivo.android.slitte.fragments.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IOrderUpdate;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.OrderSaleActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.adapters.OrderBasketAdapter;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.dialog.NewDialogOrderComment;
import com.Renrivo.android.slitte.events.OnCommentUpdateEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.FontFitTextView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OrderSaleNormalFragment extends BaseFragment implements IOrderUpdate {

    private Button m_btnOrder               = null;
    private Button m_btnComment             = null;
    private EditText m_etTableNumber        = null;
    private TextView m_tvEditTextHint       = null;
    private TextView m_tvOrderActivateNETPayment = null;
    /**
     * Mirrors the "net_payment_activated" preference; the checkbox click listener updates both
     * together.
     */
    private boolean m_bIsNETPaymentActivated = false;
    private ImageView m_ivOrderActivateNETPayment = null;
    private LinearLayout m_llOrderActivateNETPayment = null;
    private FontFitTextView m_fftvOrderCommentContent = null;
    private TextView m_tvTotalPrice         = null;
    private RelativeLayout m_rlOrderInputTabelLayout = null;
    private PayBitSystemConnector m_pbscSystemConnector = null;
    private OrderBasketAdapter m_oaOrderAdapter = null;
    private ListView m_lvOrderList          = null;
    /**
     * The manager's own map, not a copy: each value is a group of articles, and table checks write
     * their results back into those Article objects.
     */
    private LinkedHashMap<String, ArrayList<Article>> m_lhmOrderlist = null;
    /**
     * Carries the validation message into the Runnables that show it; they reset it to null after
     * showing it.
     */
    private String m_strDialogText = null;
    /**
     * Captured in onCreate and captured again in onActivityCreated, because with a retained
     * instance the hosting activity can change while this object lives on.
     */
    private Activity m_activity = null;

    public OrderSaleNormalFragment() {
        Logger.enter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.enter();
        super.onCreate(savedInstanceState);
        // A retained fragment keeps its fields when the activity is recreated, but onCreateView
        // still runs again and rebinds every view field.
        setRetainInstance(true);
        m_activity = this.getActivity();
        m_pbscSystemConnector = PayBitSystemConnector.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vOrderSaleNormalFragment = inflater.inflate(R.layout.activity_order_sale, null);
        m_lvOrderList          = (ListView)vOrderSaleNormalFragment.findViewById(R.id.lvOrderOrder);
        m_btnOrder             = (Button)vOrderSaleNormalFragment.findViewById(R.id.btnOrder);
        m_btnComment           = (Button)vOrderSaleNormalFragment.findViewById(R.id.btnOrderComment);
        m_etTableNumber        = (EditText)vOrderSaleNormalFragment.findViewById(R.id.etOrderInput);
        m_tvEditTextHint       = (TextView)vOrderSaleNormalFragment.findViewById(R.id.tvOrderInputHint);
        m_ivOrderActivateNETPayment = (ImageView) vOrderSaleNormalFragment.findViewById(R.id.ivOrderActivateNETPayment);
        m_llOrderActivateNETPayment = (LinearLayout) vOrderSaleNormalFragment.findViewById(R.id.llOrderActivateNET);
        m_tvOrderActivateNETPayment = (TextView)vOrderSaleNormalFragment.findViewById(R.id.tvOrderActivateNETPayment);
        m_fftvOrderCommentContent = (FontFitTextView)vOrderSaleNormalFragment.findViewById(R.id.fftvOrderCommentContent);
        m_rlOrderInputTabelLayout = (RelativeLayout)vOrderSaleNormalFragment.findViewById(R.id.rlOrderInputTabelLayout);
        m_tvTotalPrice         = (TextView)vOrderSaleNormalFragment.findViewById(R.id.tvOrderTotal);
        return vOrderSaleNormalFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.enter();
        super.onActivityCreated(savedInstanceState);
        m_activity = this.getActivity();

        // The "accept_tobit_card" preference defaults to 0, so a missing value also hides the NET
        // payment controls, and the comment text takes their place.
        if(SlitteApp.isSlittePro() || Preferences.getPreference(SlitteApp.getAppContext(), "accept_tobit_card", 0) <= 0) {
            m_ivOrderActivateNETPayment.setVisibility(View.GONE);
            m_llOrderActivateNETPayment.setVisibility(View.GONE);
            m_tvOrderActivateNETPayment.setVisibility(View.GONE);
            m_fftvOrderCommentContent.setVisibility(View.VISIBLE);
        }
        
        // A prepaid setting hides the NET payment controls as well, but unlike the branch above it
        // leaves the comment view as it is.
        if(SlitteApp.getSettings() != null && SlitteApp.getSettings().isPrePaid()) {
            m_ivOrderActivateNETPayment.setVisibility(View.GONE);
            m_llOrderActivateNETPayment.setVisibility(View.GONE);
            m_tvOrderActivateNETPayment.setVisibility(View.GONE);
        }
        
        // Read before init so the checkbox image drawn there matches the stored choice.
        m_bIsNETPaymentActivated = Preferences.getPreference(SlitteApp.getAppContext(), "net_payment_activated", false);
        m_lhmOrderlist = OrderArticleResManager.getInstance().getOrderList();

        // A kiosk default table number wins: it is filled in and the field is locked. Otherwise,
        // outside the pro build, a table number above 0 already in the manager is filled in, and
        // the field stays editable.
        if(!TextUtils.isEmpty(Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_DEFAULT_TABLE_NUMBER", ""))) {
            m_etTableNumber.setText(Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_DEFAULT_TABLE_NUMBER", ""));
            m_etTableNumber.setEnabled(false);
        } else if(OrderArticleResManager.getInstance().getTableNumber() > 0 && !SlitteApp.isSlittePro()) {
            m_etTableNumber.setText(""+OrderArticleResManager.getInstance().getTableNumber());
            m_etTableNumber.setEnabled(true);
            m_tvEditTextHint.setVisibility(View.GONE);
            m_etTableNumber.setBackgroundColor(Color.WHITE);
        }
        // init needs the view fields bound and m_lhmOrderlist loaded, which is why it runs last.
        init();
    }

    private void init() {
        Logger.enter();
        // Starts disabled; later branches and the TextWatcher enable it only once a table number
        // is known or no table number is needed.
        m_btnOrder.setEnabled(false);

        // An empty basket leaves the screen at once and wires no listeners at all.
        if(m_lhmOrderlist.isEmpty()) {
            m_activity.onBackPressed();
        } else {
            // Passing this as the IOrderUpdate lets the adapter push totals into updateTotalPrice.
            m_oaOrderAdapter = new OrderBasketAdapter(m_lvOrderList, m_activity, m_lhmOrderlist, this);

            m_btnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.enter();
                    // Only the dialog is constructed here; the shown code refreshes the comment
                    // text in onCommentUpdate.
                    new NewDialogOrderComment(m_activity);
                }
            });

            m_btnOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.enter();
                    // Disabled first so a second tap cannot send twice; every path that does not
                    // finish the activity must re-enable it.
                    v.setEnabled(false);
                    try {
                        // The table number is stored before it is validated; text such as "12a" or
                        // "" throws, and the press is dropped with the button enabled again.
                        OrderArticleResManager.getInstance().setTableNumber(Integer.parseInt(m_etTableNumber.getText().toString()), true);
                    } catch(NumberFormatException e) {
                        e.printStackTrace();
                        v.setEnabled(true);
                        return;
                    }

                    // A non-null result means at least one article group does not allow this
                    // table, and the order is not sent.
                    m_strDialogText = checkTablenumbers(m_etTableNumber.getText().toString());
                    if(m_strDialogText != null) {
                        // Click handlers run on the UI thread, where runOnUiThread executes the
                        // Runnable immediately, so m_strDialogText is null again before the
                        // send-result check below.
                        m_activity.runOnUiThread(new Runnable() {
                            public void run() {
                                DialogManager.showOkDialog(m_activity, m_strDialogText, null, true);
                                m_strDialogText = null;
                            }
                        });
                        // Re-enabled only if the field still has text and the manager reports
                        // valid articles; otherwise the user must change the order first.
                        if(!TextUtils.isEmpty(m_etTableNumber.getText().toString()) && OrderArticleResManager.getInstance().orderHasValidArticles()) {
                            m_btnOrder.setEnabled(true);
                        }
                        OrderArticleResManager.getInstance().setOrderSendOK(false);
                    } else {
                        // "first_order" defaults to true, so each non-pro install shows a
                        // confirmation dialog before its first send; OK clears the flag and sends,
                        // and Cancel only re-enables the button.
                        boolean bFirstOrder = Preferences.getPreference(SlitteApp.getAppContext(), "first_order", true);
                        if(!SlitteApp.isSlittePro() && bFirstOrder) {
                            m_activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Logger.enter();
                                    DialogInterface.OnClickListener oclOk = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Preferences.setPreference(SlitteApp.getAppContext(), "first_order", false);
                                            // The second argument is 0 when there is no TKWY order
                                            // type or the type is Pickup, and -1 for any other
                                            // type; the same choice is repeated in the direct-send
                                            // branch.
                                            if(OrderArticleResManager.getInstance().getTKWYOrderType() == null) {
                                                m_pbscSystemConnector.sendOrderRequest(m_activity, 0);
                                            } else {
                                                if(OrderArticleResManager.getInstance().getTKWYOrderType() == Globals.eTKWYOrderTypes.Pickup) {
                                                    m_pbscSystemConnector.sendOrderRequest(m_activity, 0);
                                                } else {
                                                    m_pbscSystemConnector.sendOrderRequest(m_activity, -1);
                                                }
                                            }
                                        }
                                    };
                                    DialogInterface.OnClickListener oclCancel = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            m_btnOrder.setEnabled(true);
                                        }
                                    };
                                    DialogManager.showFirstOrderDialog(m_activity, oclOk, oclCancel);
                                }
                            });
                        } else {
                            if(OrderArticleResManager.getInstance().getTKWYOrderType() == null) {
                                m_pbscSystemConnector.sendOrderRequest(m_activity, 0);
                            } else {
                                if(OrderArticleResManager.getInstance().getTKWYOrderType() == Globals.eTKWYOrderTypes.Pickup) {
                                    m_pbscSystemConnector.sendOrderRequest(m_activity, 0);
                                } else {
                                    m_pbscSystemConnector.sendOrderRequest(m_activity, -1);
                                }
                            }
                        }
                    }

                    // Read right after sendOrderRequest returns; in the first-order path the send
                    // happens later, from the dialog's OK listener, so this check runs before that
                    // send.
                    if(OrderArticleResManager.getInstance().getOrderSendOk()) {
                        OrderArticleResManager.getInstance().setOrderSendOK(false);
                        m_pbscSystemConnector.dismissDialog();
                        m_activity.setResult(Activity.RESULT_OK);
                        m_activity.finish();
                    } else {
                        // The flag is cleared on both branches so a stale success cannot finish
                        // the activity on a later press.
                        OrderArticleResManager.getInstance().setOrderSendOK(false);
                        // Shows any pending message the same way the validation branch above does.
                        if(m_strDialogText != null) {
                            m_activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    DialogManager.showOkDialog(m_activity, m_strDialogText, null, true);
                                    m_strDialogText = null;
                                }
                            });
                            if(!TextUtils.isEmpty(m_etTableNumber.getText().toString()) && OrderArticleResManager.getInstance().orderHasValidArticles()) {
                                m_btnOrder.setEnabled(true);
                            }
                            OrderArticleResManager.getInstance().setOrderSendOK(false);
                        }
                    }
                }
            });

    		// Any digit anywhere in the text, as in "a5", enables the button. The change is also
    		// flagged so that the next checkTablenumbers call rechecks every article group, not
    		// just the unchecked ones.
    		m_etTableNumber.addTextChangedListener(new TextWatcher() {
                @Override
    			public void onTextChanged(CharSequence s, int start, int before, int count) {
            		// Each digit found repeats the same updates; bIsANumber only records whether
            		// at least one digit was seen.
            		char chars[] = {'0','1','2','3','4','5','6','7','8','9'};
            		boolean bIsANumber = false;
            		for(char c : chars) {
            			if(m_etTableNumber.getText().toString().contains(""+c)) {
            				m_btnOrder.setEnabled(true);
            				bIsANumber = true;
            				m_tvEditTextHint.setVisibility(View.GONE);
            				m_etTableNumber.setBackgroundColor(Color.WHITE);
                            OrderArticleResManager.getInstance().setLastCheckedTablenumberChanged(true);
            	        }
            	    }
            		// With no digit the hint returns and the field's background becomes
            		// transparent again.
            		if(!bIsANumber) {
                        m_btnOrder.setEnabled(false);
                        m_tvEditTextHint.setVisibility(View.VISIBLE);
                        m_etTableNumber.setBackgroundColor(Color.TRANSPARENT);
                    }			
            	}
                @Override
            	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
            	public void afterTextChanged(Editable s) { }
            });
            // The adapter is attached only after all listeners exist.
            m_activity.runOnUiThread(new Runnable() {
                public void run() {
                    m_lvOrderList.setAdapter(m_oaOrderAdapter);
                }
            });

            // This runs after the visibility choices in onActivityCreated, so the result here is
            // the one that stands for the checkbox row.
            final boolean bIsNetPaymentActivatedForKioskMode = Preferences.getPreference(SlitteApp.getAppContext(), "net_payment_activated_for_kiosk_mode", false);
            if(!SlitteApp.isKioskMode() && !bIsNetPaymentActivatedForKioskMode) {
                m_llOrderActivateNETPayment.setVisibility(View.VISIBLE);
                if(m_bIsNETPaymentActivated) {
                    m_ivOrderActivateNETPayment.setImageResource(R.drawable.checkbox_checked);
                } else {
                    m_ivOrderActivateNETPayment.setImageResource(R.drawable.checkbox_normal);
                }
            } else {
                m_llOrderActivateNETPayment.setVisibility(View.GONE);
            }
            // Turning the option off always works. Turning it on needs a non-pro build and a
            // stored "facebook_access_token"; without a token a login is started instead, and
            // onLoggedIn replays this click when the login succeeds.
            m_llOrderActivateNETPayment.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(m_bIsNETPaymentActivated) {
                        m_bIsNETPaymentActivated = false;
                        Preferences.removePreference(SlitteApp.getAppContext(), "net_payment_activated");
                        m_ivOrderActivateNETPayment.setImageResource(R.drawable.checkbox_normal);
                    } else {
                        if(!SlitteApp.isSlittePro()) {
                            if(Preferences.getPreference(SlitteApp.getAppContext(), "facebook_access_token", null) == null) {
                                LoginManager.getInstance().login(m_activity);
                            } else {
                                m_bIsNETPaymentActivated = true;
                                Preferences.setPreference(SlitteApp.getAppContext(), "net_payment_activated", true);
                                m_ivOrderActivateNETPayment.setImageResource(R.drawable.checkbox_checked);
                            }
                        }
                    }
                }
            });

            // Mirrors the prefill in onActivityCreated: a stored table number with valid articles
            // makes the order sendable right away.
            if(OrderArticleResManager.getInstance().getTableNumber() > 0 && !SlitteApp.isSlittePro() && OrderArticleResManager.getInstance().orderHasValidArticles()) {
                m_btnOrder.setEnabled(true);
            }
            // The kiosk default table counts as valid input even though the TextWatcher never
            // fired for it.
            if(!TextUtils.isEmpty(Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_DEFAULT_TABLE_NUMBER", ""))) {
                m_btnOrder.setEnabled(true);
                m_tvEditTextHint.setVisibility(View.GONE);
                m_etTableNumber.setBackgroundColor(Color.WHITE);
            }
            // In order-location mode no table is needed: the table input is hidden, and
            // setOnClickListener replaces the send listener above with navigation to
            // OrderNormalAddressFragment.
            if(SlitteApp.isOrderLocation()) {
                m_rlOrderInputTabelLayout.setVisibility(View.GONE);
                m_btnOrder.setEnabled(true);
                m_btnOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_btnOrder.setEnabled(false);
                        ((OrderSaleActivity)m_activity).setFragment(Fragment.instantiate(m_activity, OrderNormalAddressFragment.class.getName(), null));
                    }
                });
            }
        }
    }

    /**
     * Delivered only while registered between onResume and onPause; a failed login leaves the
     * checkbox untouched.
     */
    @Subscribe
    public void onLoggedIn(final OnLoggedInEvent _event) {
        if(_event.isSuccess()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_llOrderActivateNETPayment.performClick();
                }
            });

        }
    }

    /**
     * The shown text is the order_comment_content string followed by the manager's current
     * comment.
     */
    @Subscribe
    public void onCommentUpdate(OnCommentUpdateEvent _event) {
        Logger.enter();
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                Logger.enter();
                m_fftvOrderCommentContent.setText(getString(R.string.order_comment_content) + OrderArticleResManager.getInstance().getComment());
                m_fftvOrderCommentContent.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        Logger.enter();
        super.onResume();

        // Paired with the unregister in onPause, so events never reach a paused fragment.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        Logger.enter();
        super.onPause();

        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        Logger.enter();
        super.onDestroy();
    }

    @Override
    public void updateTotalPrice(String _strPrice) {
        Logger.enter();
        if(m_tvTotalPrice != null) {
            m_tvTotalPrice.setVisibility(View.VISIBLE);
            m_tvTotalPrice.setText(_strPrice);
        }
    }

    /**
     * Returns null when no message is needed: in order-location mode, where every article is
     * marked 1, when the table text is empty, or when every checked group allows the table.
     */
    private String checkTablenumbers(String _strTablenumber) {
        String strDialogBoxText = null;

        Logger.enter();

        if(SlitteApp.isOrderLocation()) {
            LinkedHashMap<String, ArrayList<Article>> lhmOrderlist = OrderArticleResManager.getInstance().getOrderList();
            for(ArrayList<Article> alArticles : lhmOrderlist.values()) {
                for(Article article : alArticles) {
                    article.setTableCheck(1);
                }
            }
        } else {
            int iArticlesWithWrongTableCount = 0;
            String strArticleName = null;
            String strInvalidArticleText = getString(R.string.invalid_article_in_order);
            String strArticleText = getString(R.string.article_text);
            String strAreText = getString(R.string.are_text);
            String strIsText = getString(R.string.is_text);

            if(TextUtils.isEmpty(_strTablenumber)) {
                strDialogBoxText = null;
            } else {
                boolean bValidate = false;
                // Normally only groups still marked 0 are checked; after the table text has
                // changed, every group is checked again, and the change flag is consumed here.
                if(OrderArticleResManager.getInstance().hasLastCheckedTablenumberChanged()) {
                    bValidate = true;
                    OrderArticleResManager.getInstance().setLastCheckedTablenumberChanged(false);
                }
                LinkedHashMap<String, ArrayList<Article>> lhmOrderlist = OrderArticleResManager.getInstance().getOrderList();
                for(ArrayList<Article> alArticles : lhmOrderlist.values()) {
                    if(alArticles != null && !alArticles.isEmpty()) {
                        // Only the first article of each group is tested, and its result (2 for a
                        // mismatch, 1 for a match) is written to every article in the group.
                        Article article = alArticles.get(0);
                        if (article != null && (article.getTableCheck() == 0 || bValidate)) {
                            if (!isValidTable(_strTablenumber, article.getTables())) {
                                // The first failing group supplies its article name; any further
                                // failure replaces it with the generic article_text string.
                                if (strArticleName != null) {
                                    strArticleName = strArticleText;
                                } else {
                                    strArticleName = article.getArticleName();
                                }
                                // Counts articles, not groups. For example, failing groups of 2
                                // and 1 articles give a count of 3, the generic name and are_text,
                                // while a single failing article gives 1, its own name and
                                // is_text.
                                iArticlesWithWrongTableCount += alArticles.size();
                                for(Article article1 : alArticles) {
                                    article1.setTableCheck(2);
                                }
                            } else {
                                for(Article article1 : alArticles) {
                                    article1.setTableCheck(1);
                                }
                            }
                        }
                    }
                }
                if(strArticleName != null) {
                    // The format arguments are, in order, the count, the name and the verb, so
                    // invalid_article_in_order must take them in that order.
                    strDialogBoxText = String.format(strInvalidArticleText, iArticlesWithWrongTableCount, strArticleName, (iArticlesWithWrongTableCount <= 1) ? strIsText : strAreText);
                }
                // Redraws the rows so they can show the tableCheck values just set.
                m_lvOrderList.invalidateViews();
            }
        }
        return strDialogBoxText;
    }

    // The table string lists single tables and "from-to" ranges, separated by ',' or ';'
	private boolean isValidTable(String _strTablenumber, String _strTableString) {
        // An empty table string allows every table. For "1,3-7;12" and table 5: "1" does not
        // match, then 3 <= 5 <= 7 matches and the loop stops.
        boolean bReturn = false;
        Logger.enter();
        
        if(TextUtils.isEmpty(_strTableString)) {
            bReturn = true;
        } else {
            // Spaces are removed first, so "3 - 7" is read as "3-7"; an empty piece, as in "1,,2",
            // is skipped further down because its length is 0.
            String straValidTablenumbers[] = _strTableString.replace(" ", "").split("[,;]");
            if(straValidTablenumbers != null) {
                bInit:
                for(String s : straValidTablenumbers) {
                    // Java's split drops trailing empty strings, so "5-" becomes ["5"] and behaves
                    // like the single table "5", while "-5" yields an empty first part and is
                    // ignored.
                    String straRange[] = s.split("-");

                    if(straRange != null && straRange.length == 1) {
                        if(straRange[0].length() > 0) {
                            // Single tables are compared as text, so an entry "05" does not match
                            // the input "5".
                            if(_strTablenumber.equals(straRange[0])) {
                                bReturn = true;
                                break; 
                            }
                        }
                    } else {
                        if(straRange != null && straRange.length == 2) {
                            if(straRange[0].length() > 0 && straRange[1].length() > 0) {
                                try {
                                    int iFromTable = Integer.parseInt(straRange[0]);
                                    int iToTable = Integer.parseInt(straRange[1]);
                                    int iTablenumber = Integer.parseInt(_strTablenumber);
                                    // Ranges need from to be strictly less than to, so "7-3" and
                                    // "4-4" never match; both bounds are inclusive. Both break
                                    // statements leave the same loop.
                                    if(iFromTable < iToTable) {
                                        if(!(iTablenumber < iFromTable)) {
                                            if(!(iTablenumber > iToTable)) {
                                                bReturn = true;
                                                break bInit;
                                            }
                                        }
                                    }
                                } catch(NumberFormatException e) {
                                    // A range with non-numeric parts, or non-numeric input, is
                                    // logged and treated as no match.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        return bReturn;
    }

}
