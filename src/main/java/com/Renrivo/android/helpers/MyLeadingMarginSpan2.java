package com.Renrivo.android.helpers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Rueckt die ersten Zeilen eines Textes ein, damit er um ein Bild links daneben herum fliesst
 */
public class MyLeadingMarginSpan2 implements LeadingMarginSpan.LeadingMarginSpan2
{
	private int	m_iLines	= 0;
	private int	m_iMargin	= 0;

	/**
	 * @param _iLines Anzahl der eingerueckten Zeilen
	 * @param _iMargin Einrueckung in Pixeln
	 */
	public MyLeadingMarginSpan2(int _iLines, int _iMargin)
	{
		// With 0 lines, nothing is indented.
		m_iLines = _iLines;
		m_iMargin = _iMargin;
	}

	/**
	 * first ist fuer die ersten getLeadingMarginLineCount() Zeilen des Absatzes true
	 */
	@Override
	public int getLeadingMargin(boolean _bFirst)
	{
		// The framework passes true for the first getLeadingMarginLineCount() lines, so only those
		// get the margin; all later lines start at 0.
		return _bFirst ? m_iMargin : 0;
	}

	@Override
	public void drawLeadingMargin(Canvas _canvas, Paint _paint, int _iX, int _iDir, int _iTop, int _iBaseline, int _iBottom, CharSequence _text, int _iStart, int _iEnd, boolean _bFirst, Layout _layout)
	{
		// nichts zu zeichnen, der Platz bleibt fuer das Bild frei
	}

	@Override
	public int getLeadingMarginLineCount()
	{
		return m_iLines;
	}
}
