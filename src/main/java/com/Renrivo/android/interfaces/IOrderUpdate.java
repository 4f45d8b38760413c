/*
 * Receives the order's new total price as already formatted text.
 */
package com.Renrivo.android.interfaces;

public interface IOrderUpdate {
	public void updateTotalPrice(String _strPrice);
}
