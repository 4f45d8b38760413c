/*
 * Stand-in for com.polites.android.GestureImageView (the gesture-image-view library): a plain ImageView without
 * pinch zoom or panning, not the real library. It inflates from layouts (constructor with AttributeSet).
 */
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView
{
	public GestureImageView(Context _context)
	{
		super(_context);
	}

	public GestureImageView(Context _context, AttributeSet _attrs)
	{
		super(_context, _attrs);
	}
}
