/*
 * Shows one gallery image in a pager page with an optional caption. The framework calls onCreate,
 * then onCreateView, which caches the image, caption and caption-background views, then
 * onActivityCreated. onActivityCreated runs startLoadingContent, which asks the shared ImageLoader
 * for the image named in the arguments and sets the caption and its visibility. The loader answers
 * through callbackImageDownloaded, which shows the bitmap. m_eLoadingType goes from Unloaded to
 * Loading to Loaded, and back to Unloaded when the view is destroyed or the download yields no
 * bitmap.
 */
package com.Renrivo.android.imageviewer;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IImageDownloaderCallback;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.adapters.ImageFragmentAdapter;
import com.Renrivo.android.slitte.data.ImageLoader;
import com.polites.android.GestureImageView;

public class ImageFragment extends Fragment implements IImageDownloaderCallback {

	private ImageViewPager m_ivpViewPager = null;
	private ImageFragmentAdapter m_ifaAdapter = null;
	private GestureImageView m_gvImageView = null;

	private TextView m_tvDescription = null;

	private ImageLoader m_ImageLoader = null;

	private RelativeLayout m_rlDescriptionBackground = null;

	/**
	 * Stays null until onCreate runs, so loadingStatus returns null before that.
	 */
	private Globals.eLoadingTypes m_eLoadingType = null;

	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.enter();
		super.onCreate(savedInstanceState);

		m_ImageLoader = ImageLoader.getInstance();

		m_eLoadingType = Globals.eLoadingTypes.Unloaded;
	}

	/**
	 * Create a new instance of ImageFragment, providing "_index" as an
	 * argument.
	 * 
	 * @param _index
	 * @param _args
	 * @param _fShowDescription
	 * @param _ivp
	 * @param _ifa
	 */
	public static ImageFragment newInstance(int _index, Bundle _args,
			boolean _fShowDescription, ImageViewPager _ivp, ImageFragmentAdapter _ifa) {
		// The pager and adapter are kept only in fields, not in the Bundle, so a fragment the
		// framework rebuilds from its arguments has both null. startLoadingContent then treats a
		// null adapter as "show caption" and a null pager as portrait.
		ImageFragment f = new ImageFragment();
		Bundle b = new Bundle();
		if (_args != null) {
			// The caller's arguments are copied first so the index and show-description flag
			// written after them win on a clash of keys.
			b.putAll(_args);
		}

		// Supply index input as an argument.
		b.putInt("image_view_index", _index);
		b.putBoolean("image_view_show_description", _fShowDescription);
		f.setArguments(b);

		f.m_ivpViewPager = _ivp;

		f.m_ifaAdapter = _ifa;

		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.enter();
		super.onActivityCreated(savedInstanceState);

		Bundle b = getArguments();
		if (b != null) {
			if (b.containsKey("BUNDLE_ARGS_IMAGE_SHOW_AFTER_ADD")) {
				if (b.getBoolean("BUNDLE_ARGS_IMAGE_SHOW_AFTER_ADD")) {
					startLoadingContent();
				}
			}
		}

		// Every fragment that has arguments starts loading here, after onCreateView has cached the
		// views. If onCreateView returned null, those views stay null and no download starts.
		if (b != null) {
			startLoadingContent();
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void onDestroyView() {
		Logger.enter();

		// The image view is gone, so the page must load again when its view is recreated.
		m_eLoadingType = Globals.eLoadingTypes.Unloaded;

		super.onDestroyView();
	}

	// Laedt das Bild und setzt die Beschreibung samt Sichtbarkeit
	public void startLoadingContent() {
		Logger.enter();

		Bundle b = getArguments();

		if (b != null) {
			// Loading needs the source key, the image view from onCreateView and the loader from
			// onCreate. If any is missing, nothing is requested and the state is left as it was.
			if (b.containsKey("image_scource") && m_gvImageView != null
					&& m_ImageLoader != null) {

				String strUrl = b.getString("image_scource");
				// On API levels below 11, "_w480" goes in before the last dot, so "photos/pic.jpg"
				// becomes "photos/pic_w480.jpg". A name with no dot is used unchanged.
				if (Build.VERSION.SDK_INT < 11) {

					int breakIt = strUrl.lastIndexOf(".");
					if (breakIt != -1) {
						strUrl = strUrl.substring(0, breakIt) + "_w480"
								+ strUrl.substring(breakIt, strUrl.length());
					}
				}

				m_ImageLoader.load(strUrl, this);

				m_eLoadingType = Globals.eLoadingTypes.Loading;
			}

			if (b.containsKey("image_description")) {
				// An empty caption hides the caption background in the same way as a missing one.
				if (b.getString("image_description").length() > 0) {
					if (m_tvDescription != null) {
						m_tvDescription.setText(b
								.getString("image_description"));

						if (b != null) {
							// If the show-description key is absent, no visibility call is made,
							// and the background keeps whatever visibility it had.
							if (b.containsKey("image_view_show_description")) {
								if (b.getBoolean("image_view_show_description")) {
									if (m_ifaAdapter == null || m_ifaAdapter.getShowDescription() == true) {
										// Layoutstatus 0 und 2 sind Portrait
										if (m_ivpViewPager != null && m_ivpViewPager.m_iLayoutState != 0
												&& m_ivpViewPager.m_iLayoutState != 2) {
											toggleDescriptionViewVisibility(1);
										} else {
											toggleDescriptionViewVisibility(0);
										}
									} else {
										toggleDescriptionViewVisibility(2);
									}
								} else {
									toggleDescriptionViewVisibility(2);
								}
							}
						}

					} else {
						toggleDescriptionViewVisibility(2);
					}
				} else {
					toggleDescriptionViewVisibility(2);
				}
			} else {
				toggleDescriptionViewVisibility(2);
			}
		} else {
			toggleDescriptionViewVisibility(2);
		}
	}

	/***
	 * Function to display fragment view
	 **/
	@SuppressWarnings("unused")
	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container,
			Bundle _savedInstanceState) {
		Logger.enter();

		// With no parent container, no view is built and every cached view stays null.
		if (_container == null) {
			return null;
		}

		View view = null;
		view = _inflater.inflate(R.layout.item_gallery, _container, false);

		m_gvImageView = (GestureImageView) view
				.findViewById(R.id.slideshow_photo);
		m_tvDescription = (TextView) view
				.findViewById(R.id.slideshow_description_land);
		m_rlDescriptionBackground = (RelativeLayout) view
				.findViewById(R.id.slideshow_text_background_land);

		Bundle b = getArguments();
		if (b != null) {
			if (b.containsKey("BUNDLE_ARGS_IMAGE_NO_SINGLE_TOUCHBUNDLE_ARGS_IMAGE_NO_SINGLE_TOUCH")) {
				if (b.getBoolean("BUNDLE_ARGS_IMAGE_NO_SINGLE_TOUCHBUNDLE_ARGS_IMAGE_NO_SINGLE_TOUCH")) {
				}
			}
		}

		Logger.logHeap();
		return view;
	}

	/***
	 * Callback for ImageDownloader
	 **/
	@SuppressWarnings("unused")
	@Override
	public void callbackImageDownloaded(Bitmap _bitmap) {
		Logger.enter();

		// A non-null bitmap that arrives after the image view is gone leaves the state at Loading.
		if (_bitmap != null) {
			if (m_gvImageView != null) {
				m_gvImageView.setImageBitmap(_bitmap);
				m_eLoadingType = Globals.eLoadingTypes.Loaded;
			}
		} else {
			// A null bitmap counts as a failed load and resets the state so the page can be loaded
			// again.
			m_eLoadingType = Globals.eLoadingTypes.Unloaded;
		}
	}

	// 0 = Portrait, 1 = Landscape, 2 = keine Beschreibung
	@SuppressWarnings("unused")
	public void toggleDescriptionViewVisibility(int _layoutType) {
		Logger.enter();
		// Types 0 and 1 both make the background visible. Type 2 uses INVISIBLE, so the background
		// keeps its layout space. A null background is ignored for every type.
		if (_layoutType == 0) {
			if (m_rlDescriptionBackground != null) {
				m_rlDescriptionBackground.setVisibility(View.VISIBLE);
			}
		} else if (_layoutType == 1) {
			if (m_rlDescriptionBackground != null) {
				m_rlDescriptionBackground.setVisibility(View.VISIBLE);
			}
		} else if (_layoutType == 2) {
			if (m_rlDescriptionBackground != null) {
				m_rlDescriptionBackground.setVisibility(View.INVISIBLE);
			}
		} else {
			// Any value other than 0, 1 or 2 only logs an error and changes nothing.
			Logger.e("Falschen Parameter uebergeben...");
		}
	}

	public GestureImageView getGvImageView() {
		return m_gvImageView;
	}

	public Globals.eLoadingTypes loadingStatus() {
		return m_eLoadingType;
	}

	public TextView getTvDescription() {
		return m_tvDescription;
	}
}
