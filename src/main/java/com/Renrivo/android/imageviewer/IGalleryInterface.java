/*
 * Callbacks a gallery host gets for taps on the image view and page changes.
 */
package com.Renrivo.android.imageviewer;

public interface IGalleryInterface {
	public void onGallerySingleTap(Boolean m_bSingleTapImageView, Boolean m_bSecondTapImageView);
	public void onPageSelected(int _iPosition);
}
