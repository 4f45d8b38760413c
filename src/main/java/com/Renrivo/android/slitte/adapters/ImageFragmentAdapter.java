/*
 * Pager adapter for a full-screen image gallery: each page is an ImageFragment built from one
 * Bundle in m_ViewArgs. The constructor installs the adapter as the pager's adapter and
 * page-change listener, so creating it is enough to wire the gallery. Live fragments are tracked
 * by position through weak references, which getFragment, showOrHideImageDescription and
 * onPageSelected use to reach pages already built. When a page is selected and loading is allowed,
 * the current page and its direct neighbours start loading, and destroyItem evicts a page's bitmap
 * from the ImageLoader cache. Because getItemPosition always reports POSITION_NONE, each
 * notifyDataSetChanged rebuilds every page from m_ViewArgs.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.imageviewer.IGalleryInterface;
import com.Renrivo.android.imageviewer.ImageFragment;
import com.Renrivo.android.imageviewer.ImageViewPager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.PhotoAlbumImagesBigActivity;
import com.Renrivo.android.slitte.data.ImageLoader;
import com.polites.android.GestureImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageFragmentAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
	
	/**
	 * Weak so a page the pager destroyed can be collected; entries may hold cleared references, so
	 * readers check get() for null.
	 */
	private Map<Integer, WeakReference<Fragment>> m_WeakFragmentMap = new HashMap<Integer, WeakReference<Fragment>>();
	private ArrayList<Bundle> m_ViewArgs = new ArrayList<Bundle>();
	private ImageViewPager m_ViewPager = null;
	private boolean m_bShowDescription = true;
	private boolean m_bAllowLoadingContent = false;
	/**
	 * -1 means no page has been selected yet.
	 */
	private int m_iLastPosition = -1;
	private IGalleryInterface m_giGestureCallback;

	
	public ImageFragmentAdapter(PhotoAlbumImagesBigActivity _activity, ImageViewPager _pager, final boolean _fShowDescription) {
		super(_activity.getSupportFragmentManager());
		Logger.enter();
		m_ViewPager = _pager;
		m_ViewPager.setAdapter(this);
		m_ViewPager.setOnPageChangeListener(this);
		// Pages kept alive on each side of the current one; reduced to one below Honeycomb.
		m_ViewPager.setOffscreenPageLimit(4);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			m_ViewPager.setOffscreenPageLimit(1);
		}
		m_bShowDescription = _fShowDescription;
		// The activity doubles as the gesture callback; the constructor's parameter type
		// guarantees it implements IGalleryInterface.
		m_giGestureCallback = _activity;
	}
	
	public IGalleryInterface getCallback(){
		return m_giGestureCallback;
	}
	
	public void addImageViews(final List<Bundle> _lBundleList) {		
		Logger.enter();
		
		// Position equals the current size, so bundles are appended in list order.
		for (Bundle _bundle: _lBundleList) {
			final int position = m_ViewArgs.size();
			m_ViewArgs.add(position, _bundle);
		}
		notifyDataSetChanged();
	}
	
	public void resetAllViews(boolean _fIsVertical) {
	}

	/**
	 * Returns the live fragment, or builds a fresh one through getItem, which also replaces the
	 * map entry.
	 */
	public Fragment getFragment(final int _position) {
		Logger.enter();		

		final WeakReference<Fragment> fragment = m_WeakFragmentMap.get(_position);
		if (fragment == null || fragment.get() == null){
			return getItem(_position);			
		}
		return fragment.get();
	}

	@Override
	public int getItemPosition(final Object object) {
		Logger.enter();		
		// Marks every existing page stale, so after notifyDataSetChanged the pager destroys and
		// recreates all fragments.
		return POSITION_NONE;
	}
	
	public boolean clearViews() {
		// True only when there were views to remove; callers use it to know whether anything was
		// cleared.
		boolean ergebnis = false;
		if (!m_ViewArgs.isEmpty()) {
			final int size = m_ViewArgs.size();
			m_ViewArgs.clear();
			m_WeakFragmentMap.clear();
			ergebnis = true;
			notifyDataSetChanged();
			Logger.i("Views geloescht! Anzahl: " + size);
		}
		
		Logger.logHeap();
		if(ergebnis){
			// Garbage collection is requested only after something was actually cleared.
			System.gc();
			System.gc();
		}
		return ergebnis;
	}
	
	@Override
	public Fragment getItem(final int _position) {	
		Logger.enter();
		// The fragment receives the pager and this adapter, so it can call back into the gallery.
		final Fragment fragment = ImageFragment.newInstance(_position, m_ViewArgs.get(_position), m_bShowDescription, m_ViewPager, this);
		final WeakReference<Fragment> oldFragment = m_WeakFragmentMap.get(_position);
		if (oldFragment != null){
			// The previous fragment at this position is dropped from tracking before the new one
			// replaces it.
			oldFragment.clear();
		}
		m_WeakFragmentMap.put(_position, new WeakReference<Fragment>(fragment));
		// Registers the new fragment with the pager under the same position.
		m_ViewPager.setObjectForPosition(fragment, _position);
		return fragment;
	}

	@Override
	public int getCount() {
		return m_ViewArgs != null ? m_ViewArgs.size() : 0;
	}
	
	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object){
		Logger.enter();		
		// The superclass removes the fragment first; the cache eviction below only runs for
		// positions that are still tracked.
		super.destroyItem(container, position, object);		
		final WeakReference<Fragment> weakF = m_WeakFragmentMap.get(position);
		if (weakF!=null){
			if (m_ViewArgs != null && m_ViewArgs.size() > position){
				// The bundle key is spelled "image_scource" and must match the key used when the
				// bundles are built.
				String strUrl = m_ViewArgs.get(position).getString("image_scource");		
				
				// Below Honeycomb the cached key has "_w480" inserted before the last dot, for
				// example ".../a.jpg" becomes ".../a_w480.jpg"; with no dot the URL is left as is.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					final int breakIt = strUrl.lastIndexOf(".");
					if (breakIt != -1) {
						strUrl =  strUrl.substring(0, breakIt) + "_w480" + strUrl.substring(breakIt, strUrl.length());
					}
				}
				
			
				ImageLoader.getInstance().removeBitmapFromCache(strUrl);
			}
			weakF.clear();
		}
	}
	
	/**
	 * Looks up the tracked fragment and its GestureImageView, logging which lookup found nothing;
	 * the MotionEvent itself is not used.
	 */
	public void triggerImageViewOnTouch(MotionEvent _event, final int _position) {				
		Logger.enter();

		
		if (m_WeakFragmentMap.containsKey(_position) == true) {
			final WeakReference<Fragment> weakRefView = m_WeakFragmentMap.get(_position);
			final ImageFragment cachedView = (ImageFragment) weakRefView.get();
			if (cachedView != null){
				GestureImageView cachedSlideshowImageView = cachedView.getGvImageView();
				if (cachedSlideshowImageView == null) {
					Logger.i("cachedSlideshowImageView war null!");
				}
			} else {
				Logger.i("CachedView war null!");
			}			
		} else {
			Logger.i("Schluessel nicht enthalten");
		}	
	}
	
	/**
	 * Stores the flag so fragments built later get it through getItem, then updates only fragments
	 * still tracked. Code 2 is passed when descriptions are off or the text is empty, 1 when the
	 * display is rotated 90 or 270 degrees, and 0 otherwise.
	 */
	public synchronized void showOrHideImageDescription(final boolean _fShow) {
		Logger.enter();
		m_bShowDescription = _fShow;
		
		for (int i = 0; i< getCount(); i++) {
			if (m_WeakFragmentMap.containsKey(i) == true) {
				final WeakReference<Fragment> weakRefView = m_WeakFragmentMap.get(i);
				final ImageFragment cachedView = (ImageFragment) weakRefView.get();
				if (cachedView != null) {
					if (!m_bShowDescription) {
						cachedView.toggleDescriptionViewVisibility(2);
					} else {
						if (m_bShowDescription) {
							if (cachedView.getTvDescription().getText().length() > 0) {
								if (cachedView.getTvDescription().getText().length() > 0) {
									final Display display = ((WindowManager) m_ViewPager.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
									if (display.getRotation() == Surface.ROTATION_270 || display.getRotation() == Surface.ROTATION_90) {
										cachedView.toggleDescriptionViewVisibility(1);
									} else {
										cachedView.toggleDescriptionViewVisibility(0);	
									}	
								}
							} else {
								cachedView.toggleDescriptionViewVisibility(2);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(final int arg0) {
		
	}

	@Override
	public void onPageScrolled(final int _position, final float arg1, final int arg2) {
	}

	@Override
	public void onPageSelected(final int _position) {
		Logger.enter();
		
		// The activity is notified before any loading starts.
		m_giGestureCallback.onPageSelected(_position);

		if (m_iLastPosition > -1 && m_iLastPosition < getCount()) {
			if (m_WeakFragmentMap.containsKey(m_iLastPosition) == true) {
				final WeakReference<Fragment> weakRefView = m_WeakFragmentMap.get(m_iLastPosition);
				final ImageFragment cachedView = (ImageFragment) weakRefView.get();
			}
		}
		m_iLastPosition = _position;
		
		// getFragment falls back to getItem when a reference was cleared, so a fragment is always
		// available to query. With position 0 of 5 pages, pages 0 and 1 are checked; the
		// previous-page check is skipped.
		if (m_bAllowLoadingContent) {
			if (((ImageFragment)getFragment(_position)).loadingStatus() == Globals.eLoadingTypes.Unloaded) {
				((ImageFragment)getFragment(_position)).startLoadingContent();
			}
			if (_position + 1 < getCount()) {
				if (((ImageFragment)getFragment(_position + 1)).loadingStatus() == Globals.eLoadingTypes.Unloaded) {
					((ImageFragment)getFragment(_position + 1)).startLoadingContent();
				}
			}
			if (_position - 1 >= 0) {
				if (((ImageFragment)getFragment(_position - 1)).loadingStatus() == Globals.eLoadingTypes.Unloaded) {
					((ImageFragment)getFragment(_position - 1)).startLoadingContent();
				}
			}
		}
	}

	public boolean isAllowLoadingContent() {
		return m_bAllowLoadingContent;
	}

	public void setAllowLoadingContent(boolean m_fAllowLoadingContent) {
		this.m_bAllowLoadingContent = m_fAllowLoadingContent;
	}
	
	public boolean getShowDescription() {
		return m_bShowDescription;
	}
}
