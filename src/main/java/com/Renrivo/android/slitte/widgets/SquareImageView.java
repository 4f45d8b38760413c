/*
 * Measures as the normal ImageView would, then forces the height to equal the measured width.
 */
package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Quadratische ImageView: die Hoehe entspricht immer der Breite (Album-Raster)
 */
public class SquareImageView extends ImageView
{
	public SquareImageView(Context _context)
	{
		super(_context);
	}

	public SquareImageView(Context _context, AttributeSet _attrs)
	{
		super(_context, _attrs);
	}

	@Override
	protected void onMeasure(int _iWidthMeasureSpec, int _iHeightMeasureSpec)
	{
		super.onMeasure(_iWidthMeasureSpec, _iHeightMeasureSpec);

		int iWidth = getMeasuredWidth();
		// The measured width is used for both sides, so the parent's height constraint does not
		// apply.
		setMeasuredDimension(iWidth, iWidth);
	}
}
