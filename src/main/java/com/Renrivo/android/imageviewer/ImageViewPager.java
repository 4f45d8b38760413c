/*
 * A paging view for gallery fragments that tracks screen rotation and passes multi-finger moves to
 * the current image. Each layout change reads the display rotation, stores it as m_iLayoutState (0
 * to 3), and, with an ImageFragmentAdapter, notifies the adapter's gallery callback and resets
 * every page view for portrait or landscape. ImageFragment reads m_iLayoutState to decide where
 * its caption goes.
 */
package com.Renrivo.android.imageviewer;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.adapters.ImageFragmentAdapter;
import com.Renrivo.android.slitte.widgets.JazzyViewPager;

public class ImageViewPager extends JazzyViewPager {

	/**
	 * Holds 0 for ROTATION_0, 1 for 90, 2 for 180 and 3 for 270. ImageFragment treats 0 and 2 as
	 * portrait. An unknown rotation leaves the old value.
	 */
	public int m_iLayoutState = 0;

	private Context m_Context = null;

	// Callback fuer OnSingleTouch, wird bei Rotationsaenderung vom Adapter
	// uebernommen
	private IGalleryInterface m_igCallbackForRotation = null;

	public ImageViewPager(Context context) {
		super(context);
		Logger.enter();
		init(context);
	}

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		Logger.enter();
		init(context);
	}

	private void init(Context _context) {
		Logger.enter();

		m_Context = _context;

		// The page margin is in pixels and puts a 30 px gap between neighbouring images while
		// swiping.
		setPageMargin(30);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Logger.enter();

		super.onLayout(changed, left, top, right, bottom);

		// Rotation is re-checked only when the size or position changed, so plain relayouts do not
		// reset the pages.
		if (changed) {
			ShowOrHideOnRotationChange();
		}
	}

	public void ShowOrHideOnRotationChange() {
		Logger.enter();

		@SuppressWarnings("deprecation")
		Display display = ((WindowManager) m_Context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		PagerAdapter adapter = getAdapter();

		// Rotationsaenderungen machen, Action in Activity ueber Callbacks
		// ausfuehren lassen
		switch (display.getRotation()) {
		// In portrait the callback gets (true, true), and resetAllViews(false) is called. The
		// landscape cases below pass (true, false) and call resetAllViews(true).
		case Surface.ROTATION_0: // Portrait
			Logger.i("ROTATION_0");
			m_iLayoutState = 0;
            if (adapter instanceof ImageFragmentAdapter) {
				setCallbackGalleryForRotation(((ImageFragmentAdapter) adapter)
						.getCallback());
				if( m_igCallbackForRotation != null)
				m_igCallbackForRotation.onGallerySingleTap(true, true);
				ImageFragmentAdapter imageAdapter = (ImageFragmentAdapter)adapter;
				imageAdapter.resetAllViews(false);
			}
			break;
		case Surface.ROTATION_90: // Landscape
			Logger.i("ROTATION_90");
			m_iLayoutState = 1;
			if (adapter instanceof ImageFragmentAdapter) {
				setCallbackGalleryForRotation(((ImageFragmentAdapter) adapter)
						.getCallback());
				if( m_igCallbackForRotation != null)
				m_igCallbackForRotation.onGallerySingleTap(true, false);
				ImageFragmentAdapter imageAdapter = (ImageFragmentAdapter)adapter;
				imageAdapter.resetAllViews(true);
			}
			break;
		case Surface.ROTATION_180: // Portrait Invert
			Logger.i("ROTATION_180");
			m_iLayoutState = 2;
			if (adapter instanceof ImageFragmentAdapter) {
				setCallbackGalleryForRotation(((ImageFragmentAdapter) adapter)
						.getCallback());
				if( m_igCallbackForRotation != null)
				m_igCallbackForRotation.onGallerySingleTap(true, true);
				ImageFragmentAdapter imageAdapter = (ImageFragmentAdapter)adapter;
				imageAdapter.resetAllViews(false);
			}
			break;
		case Surface.ROTATION_270: // Landscape Invert
			Logger.i("ROTATION_270");
			m_iLayoutState = 3;
			if (adapter instanceof ImageFragmentAdapter) {
				setCallbackGalleryForRotation(((ImageFragmentAdapter) adapter)
						.getCallback());
				if( m_igCallbackForRotation != null)
				m_igCallbackForRotation.onGallerySingleTap(true, false);
				ImageFragmentAdapter imageAdapter = (ImageFragmentAdapter)adapter;
				imageAdapter.resetAllViews(true);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent _event) {
		if( _event.getAction() == MotionEvent.ACTION_MOVE){
			//Mehrfinger-Geste an die Bildansicht weitergeben
			if( _event.getPointerCount() > 1){
				PagerAdapter adapter = getAdapter();
				if (adapter instanceof ImageFragmentAdapter) {
					ImageFragmentAdapter imageAdapter = (ImageFragmentAdapter)adapter;
					imageAdapter.triggerImageViewOnTouch(_event,getCurrentItem());
					//Pagerevent nicht ausfuehren
					return false;
				}
			}
			else{
				return super.onTouchEvent(_event);
			}
		}
		//jedes andere Event ausfuehren
		return super.onTouchEvent(_event);
	}

	public void setCallbackGalleryForRotation(IGalleryInterface _callback){
		m_igCallbackForRotation = _callback;
	}
	
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		Logger.enter();
		
		PagerAdapter adapter = getAdapter();
		boolean bCanScroll=false;
		if (adapter instanceof ImageFragmentAdapter) {

			ImageFragmentAdapter imageAdapter = (ImageFragmentAdapter)adapter;
			ImageFragment imageFragment = (ImageFragment)imageAdapter.getFragment(getCurrentItem());
		}
		
		// The result is false for any adapter, so the pager never defers a horizontal drag to a
		// scrollable child view.
		return bCanScroll;
	}
}
