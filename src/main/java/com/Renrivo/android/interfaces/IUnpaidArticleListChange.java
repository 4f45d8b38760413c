/*
 * Signals that the list of unpaid articles has changed.
 */
package com.Renrivo.android.interfaces;

public interface IUnpaidArticleListChange{

	public void onUnpaidArticleListChange();

}
