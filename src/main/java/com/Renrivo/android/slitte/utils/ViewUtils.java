package com.Renrivo.android.slitte.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.Renrivo.android.helpers.Logger;

/**
 * Hilfsmethoden fuer Views: animiertes Auf- und Zuklappen ueber die Hoehe
 */
public class ViewUtils
{
	/**
	 * Klappt die View von Hoehe 0 auf ihre volle Hoehe auf; danach ist sie VISIBLE mit WRAP_CONTENT
	 */
	public static void expand(final View _view)
	{
		Logger.enter();

		// Zielhoehe bei der Breite des Elternteils messen
		int iWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Without a laid-out parent, the width stays unconstrained and wrapping text is measured
		// as a single line.
		if (_view.getParent() instanceof View && ((View)_view.getParent()).getWidth() > 0)
		{
			View vParent = (View)_view.getParent();
			iWidthSpec = View.MeasureSpec.makeMeasureSpec(vParent.getWidth() - vParent.getPaddingLeft() - vParent.getPaddingRight(), View.MeasureSpec.EXACTLY);
		}
		_view.measure(iWidthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int iTargetHeight = _view.getMeasuredHeight();

		// Hoehe 1 statt 0: bei 0 brechen aeltere Geraete die Animation ab
		_view.getLayoutParams().height = 1;
		_view.setVisibility(View.VISIBLE);

		Animation animation = new Animation()
		{
			@Override
			protected void applyTransformation(float _fInterpolatedTime, Transformation _transformation)
			{
				// The last frame switches to WRAP_CONTENT so later content changes resize the
				// view. Before that the height never drops below 1.
				_view.getLayoutParams().height = _fInterpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.max(1, (int)(iTargetHeight * _fInterpolatedTime));
				_view.requestLayout();
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};

		// 1dp pro Millisekunde
		animation.setDuration((int)(iTargetHeight / _view.getContext().getResources().getDisplayMetrics().density));
		_view.startAnimation(animation);
	}

	/**
	 * Klappt die View von ihrer aktuellen Hoehe auf 0 zu; danach ist sie GONE
	 */
	public static void collapse(final View _view)
	{
		Logger.enter();

		// Uses the last measured height. A view never measured collapses at once, with height 0
		// and duration 0.
		final int iInitialHeight = _view.getMeasuredHeight();

		Animation animation = new Animation()
		{
			@Override
			protected void applyTransformation(float _fInterpolatedTime, Transformation _transformation)
			{
				if (_fInterpolatedTime == 1)
				{
					_view.setVisibility(View.GONE);
					// WRAP_CONTENT is restored so a later expand starts from normal layout params.
					_view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				else
				{
					_view.getLayoutParams().height = iInitialHeight - (int)(iInitialHeight * _fInterpolatedTime);
				}
				_view.requestLayout();
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};

		// 1dp pro Millisekunde
		animation.setDuration((int)(iInitialHeight / _view.getContext().getResources().getDisplayMetrics().density));
		_view.startAnimation(animation);
	}
}
