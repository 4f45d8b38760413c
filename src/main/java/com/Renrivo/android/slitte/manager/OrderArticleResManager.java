package com.Renrivo.android.slitte.manager;

import android.text.TextUtils;
import android.view.View;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.adapters.OrderServiceAdapter;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.Place;
import com.Renrivo.android.slitte.data.model.TKWYAddress;
import com.Renrivo.android.slitte.data.model.TKWYData;
import com.Renrivo.android.slitte.data.model.TKWYTime;
import com.Renrivo.android.slitte.events.OnCommentUpdateEvent;
import com.Renrivo.android.slitte.events.OnMinOrderAmountEvent;
import com.Renrivo.android.slitte.events.OnTKWYServiceSelectedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ressource Manager for articles of current order.
 * <p/>
 * It is implemented as an enum, so the class can only get instancated once.
 */
public enum OrderArticleResManager {

    /**
     * Use standard super constructor with name and ordinal value.
     */
    INSTANCE;

    /**
     * Hash map to contain an order.
     */
    private static LinkedHashMap<String, ArrayList<Article>> m_lhmOrderlist = null;

    /**
     * Hash table to contain the last order.
     */
    private static LinkedHashMap<String, ArrayList<Article>> m_lhmLastOrderlist = null;

    /**
     * Marks, if the class was already created or not.
     */
    private static boolean m_bIsCreated = false;

    private int m_iOpenUserOrderCount;

    /**
     * Contains the current comment of the order.
     */
    private String m_strComment = "";

    /**
     * Saves the data for the TKWY Feature.
     */
    private TKWYData m_tdTKWYData = null;

    /**
     * Saves the adresss for the Delivery Service
     */
    private TKWYAddress m_taTKWYAddress = null;

    /**
     * The last order key is remembered for one order.
     */
    private long m_lLastOrderKey = -1L;

    private boolean m_bBasketShowMode = false;

    /**
     * Determines, if the submitt of an order was okay.
     */
    private boolean m_bOrderSendOK = false;

    /**
     * Show if the last check of the table number has changed.
     */
    private boolean m_bLastCheckedTablenumberChanged = false;

    /**
     * Saves the status message of the response (in case of an error).
     */
    private String m_strResponseMessage = "";

    /**
     * Saves the name of the user.
     */
    private String m_strEditTextName = "";

    /**
     * Saves the radioButton selected for the ordertype.
     */
    private View m_vRadioButton = null;

    /**
     * Saves the extra charge for a specific location context.
     */
    private int m_iExtraCharge = -1;

    private int m_iDeliveryServiceType = 0;

    /**
     * Saves the type of the order (TKWY) which is selected.
     */
    private Globals.eTKWYOrderTypes m_eTKWYOrderType = null;

    private OrderServiceAdapter m_osaAdapter = null;

    private OnTKWYServiceSelectedEvent m_OnTKWYServiceSelectedEvent = null;

    private TKWYTime m_TKWYTime = null;

    private Globals.eTKWYOrderTypes m_eDeliveryServiceOrderType = null;

    private int m_iPlaceID = 0;

    private OnMinOrderAmountEvent m_eLastOnMinOrderAmountEvent = null;

    private Place m_pChoosenServicePlace = null;

    private String m_strNormalOrderTime = null;

    // ---------------------------------------------------------------------------------------------

    /**
     * Initializes the order lists.
     */
    private static void init() {
        // Both maps are static and start as null until this runs. Running it again would drop
        // their contents, so callers guard it with m_bIsCreated.
        m_lhmOrderlist = new LinkedHashMap<String, ArrayList<Article>>();
        m_lhmLastOrderlist = new LinkedHashMap<String, ArrayList<Article>>();
        m_bIsCreated = true;
    }

    /**
     * Returns the instance for the class.
     */
    public static OrderArticleResManager getInstance() {
        // Using INSTANCE directly skips this, leaving the maps null for getOrderList, getLastOrder
        // and isLastOrderListEmpty.
        if (!m_bIsCreated) {
            init();
        }
        return INSTANCE;
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Returns the current order list.
     */
    public synchronized LinkedHashMap<String, ArrayList<Article>> getOrderList() {
        // Returns the live map, not a copy; callers that change it change the current order.
        return m_lhmOrderlist;
    }

    public boolean isLastOrderListEmpty() {
        // Requires that getInstance or another initialising method has already run.
        return m_lhmLastOrderlist.isEmpty();
    }

    /**
     * Returns the last order.
     */
    public LinkedHashMap<String, ArrayList<Article>> getLastOrder() {
        return m_lhmLastOrderlist;
    }

    /**
     * Has to be called before resetResources gets called.
     */
    public void addLastOrderToOrder(boolean _bClearBeforAdd) {
        // setOrderList keeps keys that already exist, so when _bClearBeforAdd is false the current
        // entries win over the last order's entries. resetResources empties the last order, which
        // is why this must run first.
        setOrderList(m_lhmLastOrderlist, _bClearBeforAdd);
    }

    /**
     * Replaces the last order with a copy of the given list. If the hash map is not initialized,
     * it will do it automatically.
     *
     * @param _list the hash map which should be stored as last order.
     */
    public synchronized void setLastOrderList(LinkedHashMap<String, ArrayList<Article>> _list) {
        if (!m_bIsCreated) {
            init();
        }
        m_lhmLastOrderlist.clear();
        for (Map.Entry<String, ArrayList<Article>> e : _list.entrySet()) {
            if (!m_lhmLastOrderlist.containsKey(e.getKey())) {
                // Copies the key map and each list, but the Article objects are shared with the
                // caller.
                m_lhmLastOrderlist.put(new String(e.getKey()), new ArrayList<Article>(e.getValue()));
            }
        }
    }

    /**
     * Saves the table number, optionally together with the current time as timestamp.
     */
    public synchronized void setTableNumber(int _nNum, boolean _bUpdateTimestamp) {
        // Stored as a string; getTableNumber parses it back with Integer.parseInt.
        Preferences.setPreference(SlitteApp.getAppContext(),
                "tablenumber", "" + _nNum);
        if (_bUpdateTimestamp) {
            // save current time as timestamp
            Preferences.setPreference(SlitteApp.getAppContext(),
                    "tablenumbertimestamp", System.currentTimeMillis());
        }
    }

    /**
     * Returns the current table number. If the table number was set to long way ago, it wont return
     * it.
     *
     * @return the current table number. if it gets returned 0, there was no usable table number
     * found. -1 if the table number has expired.
     */
    public synchronized int getTableNumber() {
        long lNow = System.currentTimeMillis();
        String strTablenumber =
                Preferences.getPreference(SlitteApp.getAppContext(),
                        "tablenumber", null);
        // A missing timestamp defaults to now, so a table number without a timestamp never
        // expires.
        long lTablenumberTimestamp =
                Preferences.getPreference(SlitteApp.getAppContext(),
                        "tablenumbertimestamp", lNow);
        // table number expires after six hours
        if ((lTablenumberTimestamp + 21600000L) >= lNow) {
            if (strTablenumber != null) {
                // saveTableNumber stores any string, and a non-numeric value makes this throw
                // NumberFormatException.
                return Integer.parseInt(strTablenumber);
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }

    /**
     * Sets a comment for the order.
     *
     * @param _strComm the comment to set for the order.
     */
    public synchronized void setComment(String _strComm) {
        m_strComment = _strComm;
        // Posted after the field is set, so subscribers read the new comment. It is posted even
        // when the comment is unchanged.
        EventBus.getInstance().post(new OnCommentUpdateEvent());
    }

    /**
     * @return the current comment of the order.
     */
    public synchronized String getComment() {
        return m_strComment;
    }

    /**
     * Sets the TKWY-Data. If the new data has no times, the previous times are kept.
     */
    public synchronized void setTKWYData(TKWYData _tdTKWYData) {
        Logger.enter();
        // Null clears the data.
        if (_tdTKWYData == null) {
            m_tdTKWYData = _tdTKWYData;
        } else if (m_tdTKWYData == null) {
            m_tdTKWYData = _tdTKWYData;
        } else if (_tdTKWYData != null && _tdTKWYData.getTimes() != null
                && _tdTKWYData.getTimes().size() == 0) {
            // Changes the caller's object by giving it the old times list.
            _tdTKWYData.setTimes(m_tdTKWYData.getTimes());
            m_tdTKWYData = _tdTKWYData;
        } else {
            m_tdTKWYData = _tdTKWYData;
        }
    }

    public synchronized TKWYData getTKWYData() {
        Logger.enter();
        return m_tdTKWYData;
    }

    public synchronized long getLastOrderKey() {
        return m_lLastOrderKey;
    }

    public synchronized void setLastOrderKey(long _lKey) {
        m_lLastOrderKey = _lKey;
    }

    public synchronized void setTKWYAddress(TKWYAddress _taTKWYAddress) {
        m_taTKWYAddress = _taTKWYAddress;
    }

    public synchronized TKWYAddress getTKWYAddress() {
        return m_taTKWYAddress;
    }

    /**
     * Set if the order was sent correctly to the API.
     */
    public synchronized void setOrderSendOK(boolean _bOrderSendOkay) {
        m_bOrderSendOK = _bOrderSendOkay;
    }

    /**
     * @return true, if the order was send correctly. false if not.
     */
    public synchronized boolean getOrderSendOk() {
        return m_bOrderSendOK;
    }

    /**
     * Clears the order or only deletes items that are NOT from the current AreaId
     */
    public synchronized void clearOrder(long _lNewArticleAreaId) {
        Logger.enter();
        if (!m_bIsCreated) {
            init();
        }

        // An id of -1 clears the whole order regardless of area.
        if (_lNewArticleAreaId == -1) {
            m_lhmOrderlist.clear();
        } else {
            // only delete article that have a NOT matching articleArea id and that do not have
            // articleAreaId = 0 (like TKWY artikels)
            ArrayList<String> alDeleteKeys = new ArrayList<>();

            for (Map.Entry<String, ArrayList<Article>> entry : m_lhmOrderlist.entrySet()) {
                String strKey = entry.getKey();
                ArrayList<Article> alArticles = entry.getValue();
                // Only the first article of each list is checked, so every article under one key
                // is taken to share its area id.
                if (alArticles != null && !alArticles.isEmpty()) {
                    Article article = alArticles.get(0);
                    if (article.getArticleAreaId() != 0
                            && article.getArticleAreaId() != _lNewArticleAreaId) {
                        alDeleteKeys.add(strKey);
                    }
                }
            }
            // Removal happens after the loop because removing during iteration of entrySet throws
            // ConcurrentModificationException.
            for (String strDeleteKey : alDeleteKeys) {
                m_lhmOrderlist.remove(strDeleteKey);
            }
        }
    }

    public boolean orderHasValidArticles() {
        Logger.enter();

        boolean hasValidArticle = false;
        if (!m_bIsCreated) {
            init();
        }
        for (ArrayList<Article> alArticles : m_lhmOrderlist.values()) {
            if (alArticles != null && !alArticles.isEmpty()) {
                Article article = alArticles.get(0);
                // An article with table check 2 does not count. The result is true if any key's
                // first article has another value, and false for an empty order.
                if (article != null && article.getTableCheck() != 2) {
                    hasValidArticle = true;
                    break;
                }
            }
        }
        return hasValidArticle;
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Adds a hash map to the current order list. If the hash map is not initialized, it will do it
     * automatically.
     *
     * @param _orderList the hash map which should get added.
     * @param _bClear    clear current Order
     */
    private synchronized void setOrderList(LinkedHashMap<String, ArrayList<Article>> _orderList,
                                           boolean _bClear) {
        Logger.enter();
        if (!m_bIsCreated) {
            init();
        }

        if (_bClear) {
            m_lhmOrderlist.clear();
        }
        for (Map.Entry<String, ArrayList<Article>> e : _orderList.entrySet()) {
            // Incoming keys already in the order are ignored, and their lists are not merged.
            if (!m_lhmOrderlist.containsKey(e.getKey())) {
                m_lhmOrderlist.put(new String(e.getKey()), new ArrayList<Article>(e.getValue()));
            }
        }
    }

    public boolean hasLastCheckedTablenumberChanged() {
        return m_bLastCheckedTablenumberChanged;
    }

    public void setLastCheckedTablenumberChanged(boolean _bChanged) {
        m_bLastCheckedTablenumberChanged = _bChanged;
    }

    /**
     * Set the message, which is resulted by an API response (in case of an error).
     *
     * @param strResponseStatusMessage the current status message of the response.
     */
    public void setResponseMessage(String strResponseStatusMessage) {
        Logger.enter();
        m_strResponseMessage = strResponseStatusMessage;
    }

    /**
     * @return the current status message of the response.
     */
    public String getResponseMessage() {
        return m_strResponseMessage;
    }

    /**
     * Set extra charge
     */
    public void setExtraCharge(int _iExtraCharge) {
        Logger.enter();
        m_iExtraCharge = _iExtraCharge;
    }

    /**
     * Get's the extra charge
     *
     * @return the extra charge
     */
    public int getExtraCharge() {
        return m_iExtraCharge;
    }

    public void setOrderType(Globals.eTKWYOrderTypes _eTKWYOrderType) {
        Logger.enter();
        m_eTKWYOrderType = _eTKWYOrderType;
    }

    public Globals.eTKWYOrderTypes getTKWYOrderType() {
        return m_eTKWYOrderType;
    }

    public void setOrderServiceAdapter(OrderServiceAdapter _osaAdapter) {
        Logger.enter();
        m_osaAdapter = _osaAdapter;
    }

    public OrderServiceAdapter getOrderServiceAdapter() {
        return m_osaAdapter;
    }

    public void setServiceSelectedEventStack(OnTKWYServiceSelectedEvent _event) {
        Logger.enter();
        m_OnTKWYServiceSelectedEvent = _event;
    }

    public OnTKWYServiceSelectedEvent getSErviceSelectedEventFromStack() {
        return m_OnTKWYServiceSelectedEvent;
    }

    public String getEditTextName() {
        Logger.enter();
        return m_strEditTextName;
    }

    public void setRadioButton(View _radioButton) {
        m_vRadioButton = _radioButton;
    }

    public View getRadioButton() {
        Logger.enter();
        return m_vRadioButton;
    }

    public void setSelectedTime(TKWYTime _time) {
        m_TKWYTime = _time;
    }

    public TKWYTime getSelectedTime() {
        Logger.enter();
        return m_TKWYTime;
    }

    public void saveTableNumber(String _strTableNumber, boolean _bUpdateTimestamp) {
        Logger.enter();
        Preferences.setPreference(SlitteApp.getAppContext(),
                "tablenumber", _strTableNumber);

        if (_bUpdateTimestamp) {
            // save current time as timestamp
            Preferences.setPreference(SlitteApp.getAppContext(),
                    "tablenumbertimestamp", System.currentTimeMillis());
        }
    }

    public void setTKWYName(String strName) {
        Logger.enter();
        m_strEditTextName = strName;

    }

    /**
     * Resets all ressources.
     */
    public void resetResources() {
        Logger.enter();
        if (!m_bIsCreated) {
            init();
        }

        // PlaceID, delivery service type, chosen place, min order amount event, open order count,
        // basket mode and normal order time are not reset here.
        m_lhmOrderlist.clear();
        m_lhmLastOrderlist.clear();
        m_strComment = "";
        m_tdTKWYData = null;
        m_taTKWYAddress = null;
        // -1 is the same "no key" value the field starts with.
        m_lLastOrderKey = -1;
        m_bOrderSendOK = false;
        m_bLastCheckedTablenumberChanged = false;
        m_strResponseMessage = "";
        m_strEditTextName = "";
        m_vRadioButton = null;
        // -1 is the unset value, matching the field's initial value.
        m_iExtraCharge = -1;

        m_eTKWYOrderType = null;
        m_eDeliveryServiceOrderType = null;
        m_osaAdapter = null;
        m_OnTKWYServiceSelectedEvent = null;
        m_TKWYTime = null;
    }

    public void setDeliveryServiceOrderType(Globals.eTKWYOrderTypes _eOrderType) {
        Logger.enter();
        m_eDeliveryServiceOrderType = _eOrderType;
    }

    public Globals.eTKWYOrderTypes getDeliveryServiceOrderType() {
        return m_eDeliveryServiceOrderType;
    }

    /**
     * @return true, if an address with street and city is set.
     */
    public boolean addressValidation() {
        Logger.enter();
        boolean bRet = false;

        // TextUtils.isEmpty treats both null and "" as empty.
        if (m_taTKWYAddress != null) {
            if (!TextUtils.isEmpty(m_taTKWYAddress.getAddress())
                    && !TextUtils.isEmpty(m_taTKWYAddress.getCity())) {
                bRet = true;
            }
        }
        return bRet;
    }

    public void setDeliveryServiceType(int iType) {
        Logger.enter();
        m_iDeliveryServiceType = iType;
    }

    public int getDeliveryServiceType() {
        return m_iDeliveryServiceType;
    }

    public int getPlaceID() {
        return m_iPlaceID;
    }

    public void setPlaceID(int iNewPlaceID) {
        // Logs the previous id before it is overwritten.
        Logger.e("PlaceID: " + m_iPlaceID);
        m_iPlaceID = iNewPlaceID;
    }

    public void cleanUpOrder() {
        Logger.enter();
        ArrayList<String> alDeleteKeys = new ArrayList<>();

        // Keys are collected first and removed afterwards, for the same iteration reason as in
        // clearOrder.
        Iterator it = m_lhmOrderlist.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ArrayList<Article>> entry = (Map.Entry) it.next();
            String strKey = entry.getKey();
            ArrayList<Article> alArticles = entry.getValue();
            // Drops keys whose article list is null or empty.
            if (alArticles == null || alArticles.isEmpty()) {
                alDeleteKeys.add(strKey);
            }
        }
        for (String strDeleteKey : alDeleteKeys) {
            m_lhmOrderlist.remove(strDeleteKey);
        }
    }

    public void setOnMinOrderAmountEvent(OnMinOrderAmountEvent _event) {
        m_eLastOnMinOrderAmountEvent = _event;
    }

    public OnMinOrderAmountEvent getLastOnMinOrderAmountEvent() {
        return m_eLastOnMinOrderAmountEvent;
    }

    public void setChoosenServicePlace(Place _p) {
        m_pChoosenServicePlace = _p;
    }

    public Place getChoosenServicePlace() {
        return m_pChoosenServicePlace;
    }

    public void setOpenUserOrdersCount(int _count){
        m_iOpenUserOrderCount = _count;
    }

    public int getOpenUserOrdersCount(){
        return m_iOpenUserOrderCount;
    }

    public boolean getBasketShowMode(){
        return m_bBasketShowMode;
    }

    public void setBasketShowMode(boolean _modeSet){
        m_bBasketShowMode = _modeSet;
    }

    public void setNormalOrderTime(String _time){
        m_strNormalOrderTime = _time;
    }

    public String getNormalOrderTime(){
        return m_strNormalOrderTime;
    }
}
