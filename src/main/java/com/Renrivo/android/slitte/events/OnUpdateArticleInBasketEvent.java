package com.Renrivo.android.slitte.events;

/**
 * This event will be triggered if a Article in the basket will updated.
 * 
 *
 */
public class OnUpdateArticleInBasketEvent {
	/** Constructor of the OnUpdateArticleInBasketEvent. */
	public OnUpdateArticleInBasketEvent()
	{
		
	}
}
