package com.Renrivo.android.slitte.events;

import com.Renrivo.android.helpers.Logger;

/**
 * Handle a error between amount articles on the basket and the last update.
 *
 */
public class OnArticleAmountErrorEvent {
	/**
	 * Not final, but no setters exist, so both values stay as constructed.
	 */
	private int m_iArticleID;
	private int m_iAmountArticles;
	
	/**
	 * Constructor of the OnArticleAmountErrorEvent.
	 * 
	 * @param iArticelID The articleID is passed.
	 * @param iAmountArticles Return, how many articles are in the list.
	 */
	public OnArticleAmountErrorEvent(int iArticelID, int iAmountArticles)
	{
		Logger.enter();
		// The ID and amount are stored as given; zero or negative values are not rejected here.
		m_iArticleID = iArticelID;
		m_iAmountArticles = iAmountArticles;
		
	}
	
	public int getArticleID() {
		return m_iArticleID;
	}
	
	public int getAmountArticles() {
		return m_iAmountArticles;
	}
	
}
