package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView, die die volle Breite nutzt und die Hoehe aus dem Seitenverhaeltnis ihres Bildes berechnet
 */
public class AspectRatioImageView extends ImageView
{
	public AspectRatioImageView(Context _context)
	{
		super(_context);
	}

	public AspectRatioImageView(Context _context, AttributeSet _attrs)
	{
		super(_context, _attrs);
	}

	@Override
	protected void onMeasure(int _iWidthMeasureSpec, int _iHeightMeasureSpec)
	{
		Drawable drawable = getDrawable();

		// Drawables without an intrinsic size, such as plain colors, fall back to the normal
		// measurement.
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0)
		{
			// Breite vorgegeben, Hoehe im Seitenverhaeltnis des Bildes
			int iWidth = MeasureSpec.getSize(_iWidthMeasureSpec);
			// Integer division truncates. Example: width 600 and image 400x300 give 600*300/400 =
			// 450. The height spec is ignored.
			int iHeight = iWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
			setMeasuredDimension(iWidth, iHeight);
		}
		else
		{
			super.onMeasure(_iWidthMeasureSpec, _iHeightMeasureSpec);
		}
	}
}
