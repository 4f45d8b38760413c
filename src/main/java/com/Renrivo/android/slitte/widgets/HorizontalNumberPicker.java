/*
 * Builds a horizontal row of a minus button, a number label and a plus button in init, which both
 * constructors call. The picker never changes the number itself: click listeners supplied from
 * outside are attached to the buttons, and setNumber only writes the given int into the label. The
 * styling setters pass their values to one button or to all three views.
 */
package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;

/**
 * Waagerechte Zahlauswahl: [-] Zahl [+]. Die Knoepfe sind direkte Kinder, damit ihre Click-Listener
 * ueber getParent().getTag() an das Objekt des Pickers kommen. Das Zaehlen uebernehmen die Listener.
 */
public class HorizontalNumberPicker extends LinearLayout
{
	/**
	 * Created in init, so every setter can rely on these being non-null.
	 */
	private Button		m_btnMinus	= null;
	private TextView	m_tvNumber	= null;
	private Button		m_btnPlus	= null;

	public HorizontalNumberPicker(Context _context)
	{
		super(_context);
		Logger.enter();
		init(_context);
	}

	public HorizontalNumberPicker(Context _context, AttributeSet _attrs)
	{
		super(_context, _attrs);
		Logger.enter();
		init(_context);
	}

	private void init(Context _context)
	{
		Logger.enter();

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		m_btnMinus = new Button(_context);
		m_btnMinus.setText("-");
		// The order of the addView calls, minus, number, plus, sets their left-to-right placement.
		addView(m_btnMinus, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		m_tvNumber = new TextView(_context);
		m_tvNumber.setGravity(Gravity.CENTER);
		// The label shows 0 until setNumber is called.
		m_tvNumber.setText("0");
		addView(m_tvNumber, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		m_btnPlus = new Button(_context);
		m_btnPlus.setText("+");
		addView(m_btnPlus, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setPlusOnClickListener(OnClickListener _listener)
	{
		Logger.enter();

		// Replaces any listener set earlier; this button has only one click listener.
		m_btnPlus.setOnClickListener(_listener);
	}

	public void setMinusOnClickListener(OnClickListener _listener)
	{
		Logger.enter();

		m_btnMinus.setOnClickListener(_listener);
	}

	public void setPlusButtonBackgroundResource(int _iResId)
	{
		Logger.enter();

		m_btnPlus.setBackgroundResource(_iResId);
	}

	public void setMinusButtonBackgroundResource(int _iResId)
	{
		Logger.enter();

		m_btnMinus.setBackgroundResource(_iResId);
	}

	/**
	 * Setzt die Schriftgroesse von Zahl und Knoepfen in Pixeln
	 */
	public void setTextSize(float _fTextSizePx)
	{
		Logger.enter();

		// The size is passed as raw pixels, so it is not scaled again as sp, and all three views
		// share it.
		m_btnMinus.setTextSize(TypedValue.COMPLEX_UNIT_PX, _fTextSizePx);
		m_tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, _fTextSizePx);
		m_btnPlus.setTextSize(TypedValue.COMPLEX_UNIT_PX, _fTextSizePx);
	}

	public void setNumber(int _iNumber)
	{
		Logger.enter();

		// Any int, including a negative one, is shown as it is, with no range check.
		m_tvNumber.setText(Integer.toString(_iNumber));
	}
}
