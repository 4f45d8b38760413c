/*
 * Reports an article, by ID, added or changed in the basket.
 */
package com.Renrivo.android.interfaces;

import com.Renrivo.android.slitte.data.model.Article;

public interface ISetArticleInBasket {
	
	public void onUpdateArticleInBasket(String _strArticleID, Article _articleObj);

}
