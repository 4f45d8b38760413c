package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.data.model.Card;

import java.util.ArrayList;

/**
 * Enum singleton that holds the active cards and account data in memory only.
 */
public enum ActiveCardResManager {

	INSTANCE;

	/**
	 * List of all active cards for account
	 */
	private ArrayList<Card> m_alCards;

	/**
	 * Account data of the user
	 */
	private AccountData m_acAccountData;

	/**
	 * start with an empty card list and no account data
	 */
	private ActiveCardResManager() {
		m_alCards = new ArrayList<Card>();
		m_acAccountData = null;
	}

	public void init() {
		// does nothing; calling it makes sure the singleton exists
	}

	/**
	 * Get instance of this object
	 */
	public static ActiveCardResManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the live list, so caller changes alter the stored state. It may be null after
	 * setListCards(null).
	 */
	public ArrayList<Card> getListCards() {
		return m_alCards;
	}

	public void setListCards(ArrayList<Card> _cards) {
		m_alCards = _cards;
	}

	public void setAccountData(AccountData _data) {
		m_acAccountData = _data;
	}

	public AccountData getAccountData() {
		return m_acAccountData;
	}
}
