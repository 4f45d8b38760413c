package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.Renrivo.android.helpers.Logger;

/**
 * Ueberschriftengrafik des Tickers mit Parallax-Effekt: das Bild ist um den Rand (padding) groesser als die View,
 * wird um den halben Rand nach links oben versetzt gezeichnet und per scrollBy (Gyroskop) verschoben
 */
public class TickerImage extends View
{
	private Bitmap	m_bmpImage	= null;
	private int		m_iPadding	= 0;

	public TickerImage(Context _context)
	{
		super(_context);
		Logger.enter();
	}

	public TickerImage(Context _context, AttributeSet _attrs)
	{
		super(_context, _attrs);
		Logger.enter();
	}

	/**
	 * Setzt das Bild; darf auch aus einem Hintergrund-Thread aufgerufen werden
	 */
	public void setBitmap(Bitmap _bmpImage)
	{
		Logger.enter();

		m_bmpImage = _bmpImage;
		// postInvalidate is callable from any thread. The new height only takes effect at the next
		// layout pass.
		postInvalidate();
	}

	/**
	 * Setzt den Rand in Pixeln, um den das Bild breiter und hoeher ist als die View
	 */
	public void setPadding(int _iPadding)
	{
		Logger.enter();

		m_iPadding = _iPadding;
		postInvalidate();
	}

	@Override
	protected void onMeasure(int _iWidthMeasureSpec, int _iHeightMeasureSpec)
	{
		int iHeight = 0;
		if (m_bmpImage != null)
		{
			// Example: bitmap height 300 and padding 40 give 260. Never negative.
			iHeight = Math.max(0, m_bmpImage.getHeight() - m_iPadding);
		}

		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), _iWidthMeasureSpec), resolveSize(iHeight, _iHeightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas _canvas)
	{
		super.onDraw(_canvas);

		if (m_bmpImage != null)
		{
			// Bild mittig ueber den Rand legen, damit beim Verschieben (+/- halber Rand) keine Luecke entsteht
			_canvas.drawBitmap(m_bmpImage, -m_iPadding / 2f, -m_iPadding / 2f, null);
		}
	}
}
