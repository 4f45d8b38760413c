package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds one account's balances, card settings and two booking maps, one for pays and one for stack
 * bookings. Only the four disable/enable flags are also kept in preferences.
 */
public class AccountData {
	private String m_strPersonId;
	private ArrayList<MonthlistItem> m_alMonthlistItems;
	private float m_fVerfuegbar;
	private float m_fKontostand;
	private float m_fDispo;
	private int m_iETickets;
	private float m_fStackSum;
	private float m_fStackRabatt;
	private String m_strCardType;
	private int m_iRabattPercent;
	private ArrayList<Integer> m_alMonthSortedKeys;
	private ArrayList<Integer> m_alStackSortedKeys;
	private boolean m_bDisableTransfer;
	private boolean m_bDisableCouponCode;
	private boolean m_bDisableBankData;
	private boolean m_bEnableCollectFromOtherCards;
	private boolean m_bHasRFID;
	private boolean m_bHasSetupDebit;
	private String m_strDebitBank;
	private boolean m_bDisableDebit;
	private boolean m_bPayByAppUsed;
	
	private int m_iShowMonth;
	private int m_iShowYear;
	
	private int m_iBlackCardAllowed;
	private String m_strTextOrderBlackCard;
	
	private int m_iStackBookings;

	/**
	 * Keys for transfer items count down from -1 (-1, -2, -3, ...), so each transfer item gets its
	 * own one-item group. Each counter is separate per map and is never reset, not even by
	 * setHashMap.
	 */
	private int m_iCountTransferBookings = -1;
	private int m_iCountStackTransferBookings = -1;

// v -- Bookings HashMap & Co ---------------------------------------------------------------------
// two HashMaps - one for pays, the other for stack bookings

	private HashMap<Integer, ArrayList<OrderItem>> m_hmMonthBookings 	= new HashMap<Integer, ArrayList<OrderItem>>();	
	private HashMap<Integer, ArrayList<OrderItem>> m_hmStackBookings 	= new HashMap<Integer, ArrayList<OrderItem>>();


	public AccountData(){
		
		// Flags are read once at construction and default to false if never stored.
		m_bDisableTransfer = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_DISABLE_TRANSFER", false);
		m_bDisableCouponCode = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_DISABLE_COUPON_CODE", false);
		m_bDisableBankData = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_DISABLE_BANK_DATA", false);
		m_bEnableCollectFromOtherCards = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_ENABLE_COLLECT_FROM_OTHER_CARDS", false);

		m_alMonthlistItems = new ArrayList<MonthlistItem>();
	}

	// v -- Getters & Setters -------------------------------------------------------------------------------------------------
	// personID

	public String getPersonId(){
		return m_strPersonId;
	}
	
	public void setPersonId(String _strPersonId){
		m_strPersonId = _strPersonId;
	}
	
	// Monthlistitems
	
	public ArrayList<MonthlistItem> getMonthlistItems(){
		return m_alMonthlistItems;
	}

	public void setMonthlistItems(ArrayList<MonthlistItem> _alMonthlistItems){
		m_alMonthlistItems = _alMonthlistItems;
	}

	public int getStackBookings(){
		return m_iStackBookings;
	}

	public void setStackBookings(int _iStackBookings){
		m_iStackBookings = _iStackBookings;
	}

	// verfügbar

	public void setVerfuegbar(float _fVerfuegbar){
		m_fVerfuegbar = _fVerfuegbar;
	}
	
	public float getVerfuegbar(){
		return m_fVerfuegbar;
	}
	
	// Kontostand

	public float getKontostand(){
		return m_fKontostand;
	}
	
	public void setKontostand(float _iKontostand){
		m_fKontostand = _iKontostand;
	}
	
	// Dispo
	
	public float getDispo(){
		return m_fDispo;
	}
	
	public void setDispo(float _iDispo){
		m_fDispo = _iDispo;
	}
	
	// ETickets
	
	public int getETickets(){
		return m_iETickets;
	}
	
	public void setETickets(int _iETickets){
		m_iETickets = _iETickets;
	}
	
	// StackSum

	public float getStackSum(){
		return m_fStackSum;
	}

	public void setStackSum(float _iStackSum){
		m_fStackSum = _iStackSum;
	}

	// StackRabatt

	public float getStackRabatt(){
		return m_fStackRabatt;
	}

	public void setStackRabatt(float _iStackRabatt){
		m_fStackRabatt = _iStackRabatt;
	}

	// CardType

	public String getCardType(){
		return m_strCardType;
	}

	public void setCardType(String _strCardType){
		m_strCardType = _strCardType;
	}

	// RabattPercent

	public int getRabattPercent(){
		return m_iRabattPercent;
	}

	public void setRabattPercent(int _iRabattPercent){
		m_iRabattPercent = _iRabattPercent;
	}

	// Monat daten

	public int getShowMonth() {
		return m_iShowMonth;
	}

	public void setShowMonth(int _iShowMonth){
		m_iShowMonth = _iShowMonth;
	}

	public int getShowYear() {
		return m_iShowYear;
	}

	public void setShowYear(int _iShowYear){
		m_iShowYear = _iShowYear;
	}
	
	// get the pays HashMap
	public HashMap<Integer, ArrayList<OrderItem>> getHashMap(){
		// Rebuilds the sorted month keys on every call. getSortedMonthKeys is only current after
		// this call, and stays stale after later adds.
		sortHashMap();
		return m_hmMonthBookings;
	}

	// get the stackbookings HashMap

	public HashMap<Integer, ArrayList<OrderItem>> getStackBookingsHashMap(){
		sortStackBookingsHashMap();
		return m_hmStackBookings;
	}

// v -- helper functions for the HashMaps
// set the Pays-HashMap	

	public void setHashMap(HashMap<Integer, ArrayList<OrderItem>> _hmMonthBookings){
		m_hmMonthBookings = _hmMonthBookings;
	}		

// add an new OrderItem into a BookingGroup by his given OrderGroupID

	public void addBookingItemToBookingGroupByGroupID(int _iGroupID, OrderItem _orderItem){

		// The map stores the new OrderItem built from _orderItem, not _orderItem itself.
		OrderItem tempOrderItem = new OrderItem(_orderItem);

		// handle content/mark orderGroupId of -1 as normal booking or transfer(-) booking
		if(tempOrderItem.getOrderGroupID() != -1){	// -- non transferitem --
			// group id not included yet?
			if(!m_hmMonthBookings.containsKey(_iGroupID)){
				// add the new group id
				m_hmMonthBookings.put(_iGroupID, new ArrayList<OrderItem>());
				// add the booking to the given group id
				m_hmMonthBookings.get(_iGroupID).add(tempOrderItem);
			}else{
				// add the booking to the given group id
				m_hmMonthBookings.get(_iGroupID).add(tempOrderItem);
			}
		}else{ // -- transferitem -
			// add the itemID to the hashmap
			
			m_hmMonthBookings.put(m_iCountTransferBookings, new ArrayList<OrderItem>());
			// add the booking to the given item id
			m_hmMonthBookings.get(m_iCountTransferBookings).add(tempOrderItem);
			
			// decrement the m_iCountTransferBookings for next set of bookings
			m_iCountTransferBookings--;
		}
	}

// add an new OrderItem into a StackBookingGroup by his given OrderGroupID

	public void addStackBookingItemToBookingGroupByGroupID(int _iGroupID, OrderItem _orderItem){

		// Same rules as addBookingItemToBookingGroupByGroupID, but this works on the stack map
		// with its own countdown counter.
		OrderItem tempOrderItem = new OrderItem(_orderItem);

		// handle content/mark orderGroupId of -1 as normal booking or transfer(-) booking
		if(tempOrderItem.getOrderGroupID() != -1){	// -- non transferitem --
			// group id not included yet?
			if(!m_hmStackBookings.containsKey(_iGroupID)){
				// add the new group id
				m_hmStackBookings.put(_iGroupID, new ArrayList<OrderItem>());
				// add the booking to the given group id
				m_hmStackBookings.get(_iGroupID).add(tempOrderItem);
			}else{
				// add the booking to the given group id
				m_hmStackBookings.get(_iGroupID).add(tempOrderItem);
			}
		}else{ // -- transferitem -
			// add the itemID to the hashmap
			
			m_hmStackBookings.put(m_iCountStackTransferBookings, new ArrayList<OrderItem>());
			// add the booking to the given item id
			m_hmStackBookings.get(m_iCountStackTransferBookings).add(tempOrderItem);
			
			// decrement the m_iCountStackTransferBookings for next set of bookings
			m_iCountStackTransferBookings--;
		}
	}

// add an List of OrderItem's into a BookingGroup by his given OrderGroupID

	public void addBookingItemListToBookingGroupByGroupID(int _iGroupID, ArrayList<OrderItem> _alOrderItem){
		// Replaces any list already stored under this key. The caller's list itself is stored, so
		// later changes to it show in the map.
		m_hmMonthBookings.put(_iGroupID, _alOrderItem);
	}

// add an List of OrderItem's into a StackBookingGroup by his given OrderGroupID

	public void addStackBookingItemListToBookingGroupByGroupID(int _iGroupID, ArrayList<OrderItem> _alOrderItem){
		m_hmStackBookings.put(_iGroupID, _alOrderItem);
	}

// get  a List of OrderItem's from a given OrderGroup korrespondig with his given GroupID

	public ArrayList<OrderItem> getOrderItemsByGroupID(int _iGroupID){
		// Returns null for a group id that has no entry.
		return m_hmMonthBookings.get(_iGroupID);
	}

// get  a List of StackBookingOrderItem's from a given StackBookingOrderGroup korrespondig with his given GroupID

	public ArrayList<OrderItem> getStackBookingOrderItemsByGroupID(int _iGroupID){
		return m_hmStackBookings.get(_iGroupID);
	}

// sort the keys of the hashmaps, newest booking first
	private void sortStackBookingsHashMap(){
		// The key list is a fresh copy of the key set, so it does not follow later map changes.
		m_alStackSortedKeys = new ArrayList<Integer>(m_hmStackBookings.keySet());
		Collections.sort(m_alStackSortedKeys, new ArrayListKeyComparator(m_hmStackBookings));
	}

	private void sortHashMap(){
		m_alMonthSortedKeys = new ArrayList<Integer>(m_hmMonthBookings.keySet());
		Collections.sort(m_alMonthSortedKeys, new ArrayListKeyComparator(m_hmMonthBookings));
	}

	/**
	 * Orders groups by the date of each group's first item, newest first. Every list must be
	 * non-empty and its first item's date non-null, or compare throws.
	 */
	private class ArrayListKeyComparator implements Comparator<Integer> {

		private HashMap<Integer, ArrayList<OrderItem>> hmToSort;	

		public ArrayListKeyComparator(HashMap<Integer, ArrayList<OrderItem>> _hashMapToSort) {
			hmToSort = _hashMapToSort;
		}

		@Override
		public int compare(Integer lhs, Integer rhs) {
			
			Date d1 = hmToSort.get(lhs).get(0).getOrderDate();
			Date d2 = hmToSort.get(rhs).get(0).getOrderDate();
			
			// Ties go to the larger key first. For example, keys 7 and 5 with the same date sort
			// 7, 5, and transfer keys -1 and -2 sort -1, -2.
			if (d1.equals(d2))
			{
				return rhs.compareTo(lhs);
			}
			else
			{
				return d2.compareTo(d1);
			}
			
		}
	}

	/**
	 * Null until getHashMap has been called once.
	 */
	public ArrayList<Integer> getSortedMonthKeys(){
		return m_alMonthSortedKeys;
	}

	/**
	 * Null until getStackBookingsHashMap has been called once.
	 */
	public ArrayList<Integer> getSortedStackKeys(){
		return m_alStackSortedKeys;
	}
	
	public void setDisableTransfer(boolean _fValue) {
		// The preference is written before the field, so a new AccountData starts with the same
		// value.
		Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_DISABLE_TRANSFER", _fValue);
		m_bDisableTransfer = _fValue;
	}
	
	public void setDisableCouponCode(boolean _fValue) {
		Preferences.setPreference(SlitteApp.getAppContext(),
				"PREFERENCES_DISABLE_COUPON_CODE", _fValue);
		m_bDisableCouponCode = _fValue;
	}
	
	public void setDisableBankData(boolean _fValue) {
		Preferences.setPreference(SlitteApp.getAppContext(),
				"PREFERENCES_DISABLE_BANK_DATA", _fValue);
		m_bDisableBankData = _fValue;
	}
	
	public void setEnableCollectFromOtherCards(boolean _fValue) {
		Preferences.setPreference(SlitteApp.getAppContext(),
				"PREFERENCES_ENABLE_COLLECT_FROM_OTHER_CARDS", _fValue);
		m_bEnableCollectFromOtherCards = _fValue;
	}
	
	public boolean disableTransfer() {
		return m_bDisableTransfer;
	}
	
	public boolean disableCouponCode() {
		return m_bDisableCouponCode;
	}
	
	public boolean disableBankData() {
		return m_bDisableBankData;
	}
	
	public boolean enableCollectFromOtherCards() {
		return m_bEnableCollectFromOtherCards;
	}

	public boolean isBlackCardAllowed(){
		// Stored as an int, and only 1 counts as allowed.
		return m_iBlackCardAllowed == 1;
	}

	public void setBlackCardAllowed(boolean _iBlackCardAllowed){
		m_iBlackCardAllowed = _iBlackCardAllowed ? 1 : 0;
	}

	public String getTextOrderBlackCard() {
		return m_strTextOrderBlackCard;
	}

	public void setTextOrderBlackCard(String _strTextOrderBlackCard){
		m_strTextOrderBlackCard = _strTextOrderBlackCard;
	}
	
	public void setHasRFID(boolean _hasRFID){
	    this.m_bHasRFID = _hasRFID;
	}
	
	public boolean hasRFID(){
	    return this.m_bHasRFID;
	}
	
	/**
	 * Unlike the disable flags, this and the following flags live only in memory and are not
	 * written to preferences.
	 */
	public void setHasSetupDebit(boolean _setupDebit){
	    this.m_bHasSetupDebit = _setupDebit;
	}
	
	public boolean hasSetupDebit(){
	    return this.m_bHasSetupDebit;
	}
	
	public void setDebitBank(String _debitBank){
	    this.m_strDebitBank = _debitBank;
	}
	
	public String getDebitBank(){
	    return this.m_strDebitBank;
	}
	
	public void setDisableDebit(boolean _value){
	    this.m_bDisableDebit = _value;
	}
	
	public boolean hasDisableDebit(){
	    return this.m_bDisableDebit;
	}
	
	public void setPayByAppUsed(boolean _value){
	    this.m_bPayByAppUsed = _value;
	}
	
	public boolean isPayByAppUsed(){
	    return this.m_bPayByAppUsed;
	}
}
