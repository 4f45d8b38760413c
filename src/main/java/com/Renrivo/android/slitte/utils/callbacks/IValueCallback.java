/*
 * Declares a callback that hands a single value of type T to its receiver.
 */
package com.Renrivo.android.slitte.utils.callbacks;

public interface IValueCallback<T>
{
	void callback(T _value);
}
