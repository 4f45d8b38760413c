package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;

/**
 * TextView, die ihre Schriftgroesse so weit verkleinert, dass der Text in eine Zeile ihrer Breite passt.
 * Die Schriftgroesse aus dem Layout ist die groesste, setMinTextSize die kleinste.
 */
public class FontFitTextView extends TextView
{
	// Schwelle der Intervallsuche in Pixeln
	private static final float	THRESHOLD			= 0.5f;

	private Paint				m_paintTest			= null;
	private float				m_fMaxTextSize		= 0;
	private float				m_fMinTextSize		= 0;

	public FontFitTextView(Context _context)
	{
		super(_context);
		Logger.enter();
		init();
	}

	public FontFitTextView(Context _context, AttributeSet _attrs)
	{
		super(_context, _attrs);
		Logger.enter();
		init();
	}

	private void init()
	{
		Logger.enter();

		m_paintTest = new Paint();
		m_paintTest.set(getPaint());
		// The size from the layout is the maximum. Later refits call setTextSize but never change
		// this value.
		m_fMaxTextSize = getTextSize();
		// Standard: 8sp
		m_fMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
	}

	/**
	 * Setzt die kleinste Schriftgroesse in Pixeln
	 */
	public void setMinTextSize(float _fMinTextSize)
	{
		Logger.enter();

		m_fMinTextSize = _fMinTextSize;
		refitText(getText().toString(), getWidth());
	}

	/**
	 * Setzt den Text und passt die Schriftgroesse neu an (ausgehend von der groessten Schrift)
	 */
	public void setTextOverride(String _strText)
	{
		Logger.enter();

		// onTextChanged passt die Schrift an die aktuelle Breite an, onMeasure bei der naechsten Messung
		setText(_strText);
	}

	/**
	 * Sucht die groesste Schriftgroesse zwischen min und max, bei der der Text in die Breite passt
	 */
	private void refitText(String _strText, int _iWidth)
	{
		// Aufruf waehrend des TextView-Konstruktors
		if (m_paintTest == null || _iWidth <= 0)
		{
			return;
		}

		int iTargetWidth = _iWidth - getPaddingLeft() - getPaddingRight();
		if (iTargetWidth <= 0)
		{
			return;
		}

		float fHi = m_fMaxTextSize;
		// The minimum can never exceed the maximum.
		float fLo = Math.min(m_fMinTextSize, m_fMaxTextSize);
		float fSize = fHi;

		m_paintTest.set(getPaint());
		m_paintTest.setTextSize(fHi);

		if (m_paintTest.measureText(_strText) > iTargetWidth)
		{
			// Binary search. Example: 40 to 16 px halves the 24 px gap six times before it is at
			// most 0.5.
			while ((fHi - fLo) > THRESHOLD)
			{
				float fMid = (fHi + fLo) / 2;
				m_paintTest.setTextSize(fMid);
				if (m_paintTest.measureText(_strText) >= iTargetWidth)
				{
					fHi = fMid; // zu gross
				}
				else
				{
					fLo = fMid; // passt
				}
			}
			// fLo is the last size that fit, or the minimum, so the text can still overflow at the
			// minimum size.
			fSize = fLo;
		}

		// Calling setTextSize only on a change avoids a new layout request on every measure.
		if (fSize != getTextSize())
		{
			setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
		}
	}

	@Override
	protected void onMeasure(int _iWidthMeasureSpec, int _iHeightMeasureSpec)
	{
		// An UNSPECIFIED width gives nothing to fit into.
		if (MeasureSpec.getMode(_iWidthMeasureSpec) != MeasureSpec.UNSPECIFIED)
		{
			refitText(getText().toString(), MeasureSpec.getSize(_iWidthMeasureSpec));
		}
		super.onMeasure(_iWidthMeasureSpec, _iHeightMeasureSpec);
	}

	@Override
	protected void onTextChanged(CharSequence _text, int _iStart, int _iBefore, int _iAfter)
	{
		super.onTextChanged(_text, _iStart, _iBefore, _iAfter);
		refitText(_text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int _iWidth, int _iHeight, int _iOldWidth, int _iOldHeight)
	{
		super.onSizeChanged(_iWidth, _iHeight, _iOldWidth, _iOldHeight);
		if (_iWidth != _iOldWidth)
		{
			refitText(getText().toString(), _iWidth);
		}
	}
}
