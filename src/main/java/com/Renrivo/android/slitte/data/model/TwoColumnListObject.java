/*
 * Groups consecutive list items into two-column rows for an ArrayAdapter: splitList walks the
 * input two at a time, and addAllGenericsToAdapter appends the resulting rows.
 */
package com.Renrivo.android.slitte.data.model;

import android.widget.ArrayAdapter;

import com.Renrivo.android.helpers.Logger;

import java.util.ArrayList;

public class TwoColumnListObject<T>
{
	public T leftElement = null;
	public T rightElement = null;

	public TwoColumnListObject()
	{
	}

	public ArrayList<TwoColumnListObject<T>> splitList(ArrayList<T> _listToSplit)
	{
		Logger.enter();
		ArrayList<TwoColumnListObject<T>> splitedList = new ArrayList<TwoColumnListObject<T>>();
		if (_listToSplit != null)
		{
			for (int i = 0; i < _listToSplit.size(); i++)
			{
				TwoColumnListObject<T> columnObject = new TwoColumnListObject<T>();

				columnObject.leftElement = _listToSplit.get(i);

				// Five items a..e give rows (a,b), (c,d), (e,null); the extra i++ plus the loop
				// step moves to the next pair. A null input gives an empty list.
				if (i + 1 < _listToSplit.size())
				{
					i++;
					columnObject.rightElement = _listToSplit.get(i);
				}

				splitedList.add(columnObject);
			}
		}

		return splitedList;
	}

	public void addAllGenericsToAdapter(ArrayAdapter<TwoColumnListObject<T>> _adapter,
			ArrayList<TwoColumnListObject<T>> _listToAdd)
	{
		Logger.enter();
		// _listToAdd must not be null, because the for-each loop dereferences it.
		for (TwoColumnListObject<T> item : _listToAdd)
		{
			_adapter.add(item);
		}
	}
}
