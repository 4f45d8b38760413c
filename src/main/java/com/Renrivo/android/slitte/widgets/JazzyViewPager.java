package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.Renrivo.android.helpers.Logger;

import java.util.HashMap;

/**
 * ViewPager, der sich zu jeder Position das Objekt (Fragment) merkt, das der Adapter dafuer erzeugt hat
 */
public class JazzyViewPager extends ViewPager
{
	/**
	 * Keyed by position; entries are never removed.
	 */
	private HashMap<Integer, Object>	m_hmObjects	= new HashMap<Integer, Object>();

	public JazzyViewPager(Context _context)
	{
		super(_context);
		Logger.enter();
	}

	public JazzyViewPager(Context _context, AttributeSet _attrs)
	{
		super(_context, _attrs);
		Logger.enter();
	}

	/**
	 * Merkt sich das Objekt des Adapters fuer die Position
	 */
	public void setObjectForPosition(Object _object, int _iPosition)
	{
		Logger.enter();

		// A newer object for the same position replaces the older one.
		m_hmObjects.put(Integer.valueOf(_iPosition), _object);
	}
}
