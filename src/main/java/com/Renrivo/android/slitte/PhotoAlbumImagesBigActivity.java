/*
 * Shows an album's images full screen in a swipeable ImageViewPager, starting at the tapped
 * position. Each image becomes an argument bundle for ImageFragmentAdapter. The action bar
 * subtitle shows the position and is updated from the pager's onPageSelected callback. The
 * IGalleryInterface tap callback shows or hides the action bar.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.imageviewer.IGalleryInterface;
import com.Renrivo.android.imageviewer.ImageViewPager;
import com.Renrivo.android.slitte.adapters.ImageFragmentAdapter;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.AlbumImage;

import java.util.ArrayList;

/**
 * Die Bilder eines Albums gross zum Blaettern (ImageViewPager mit einem ImageFragment je Bild),
 * beginnend bei dem angeklickten Bild
 */
public class PhotoAlbumImagesBigActivity extends FragmentActivity implements IGalleryInterface
{
	public static final String	INTENT_EXTRA_ALBUM_DATA		= "INTENT_EXTRA_ALBUM_DATA";
	public static final String	INTENT_EXTRA_POSITION_DATA	= "INTENT_EXTRA_POSITION_DATA";

	private ImageViewPager		m_ivpViewPager				= null;
	private ImageFragmentAdapter m_ifaAdapter				= null;
	/**
	 * Number of images, fixed in onCreate and used as the total in the subtitle.
	 */
	private int					m_iCount					= 0;

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);

		setContentView(R.layout.activity_photo_album_images_big);
		m_ivpViewPager = (ImageViewPager) findViewById(R.id.vpPhotoAlbumImagesBig);

		Album album = getIntent().getParcelableExtra(INTENT_EXTRA_ALBUM_DATA);
		// Zero-based index of the tapped image; 0 when the extra is missing.
		int iPosition = getIntent().getIntExtra(INTENT_EXTRA_POSITION_DATA, 0);

		getActionBar().setTitle(album.getName());
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// je Bild die Argumente des ImageFragments: Quelle und Beschreibung
		ArrayList<Bundle> alBundles = new ArrayList<Bundle>();
		for (AlbumImage image : album.getImages())
		{
			Bundle bundle = new Bundle();
			// Uses the keys the image fragments read; the description is added only when the image
			// has a name.
			bundle.putString("image_scource", image.getSource());
			if (image.getName() != null)
			{
				bundle.putString("image_description", image.getName());
			}
			alBundles.add(bundle);
		}
		m_iCount = alBundles.size();

		m_ifaAdapter = new ImageFragmentAdapter(this, m_ivpViewPager, true);
		m_ifaAdapter.addImageViews(alBundles);
		// Jumps to the tapped image without animation; the subtitle for this starting page is set
		// directly in the next line.
		m_ivpViewPager.setCurrentItem(iPosition, false);
		showPosition(iPosition);

		// beim Blaettern nicht geladene Bilder (und ihre Nachbarn) nachladen
		m_ifaAdapter.setAllowLoadingContent(true);
	}

	/**
	 * zeigt "Bild x / n" als Untertitel
	 */
	private void showPosition(int _iPosition)
	{
		// Converts the zero-based position to one-based, e.g. position 0 of 12 images gives "1 /
		// 12".
		getActionBar().setSubtitle((_iPosition + 1) + " / " + m_iCount);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem _item)
	{
		Logger.enter();
		if (_item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(_item);
	}

	//---------------------------------------------------------
	// IGalleryInterface
	//---------------------------------------------------------

	/**
	 * Vom ImageViewPager bei jeder Drehung: hochkant (true, true) mit Actionbar, quer (true, false) ohne
	 */
	@Override
	public void onGallerySingleTap(Boolean _bSingleTapImageView, Boolean _bSecondTapImageView)
	{
		Logger.enter();
		// When the first flag is false, the action bar is left unchanged.
		if (_bSingleTapImageView)
		{
			if (_bSecondTapImageView)
			{
				getActionBar().show();
			}
			else
			{
				getActionBar().hide();
			}
		}
	}

	@Override
	public void onPageSelected(int _iPosition)
	{
		Logger.enter();
		showPosition(_iPosition);
	}
}
