/*
 * Robolectric tests of the photo albums against the test server inherited from SlitteServerTest,
 * whose m_server records each request as a method and URL string. showAlbumsTab and showAlbum are
 * shared helpers that each open a screen and poll until its asynchronously loaded data is on
 * screen, so callers can read rows and child views at once. albumNames reads the Album items below
 * the list headers. The tests cover the tab, the thumbnail grid and the full-screen pager in one
 * flow, the sort preference, and chaynsCall 3 selecting an album by name.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.imageviewer.ImageFragment;
import com.Renrivo.android.imageviewer.ImageViewPager;
import com.Renrivo.android.slitte.adapters.ImageFragmentAdapter;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsRequestHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Photo albums: the Albums tab, the thumbnails of an album, the full-screen pager; an album opened by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAlbumsTest extends SlitteServerTest
{
	/** the Albums tab after the data load, its rows laid out */
	public static ListView showAlbumsTab(SlitteActivity _activity) throws Exception
	{
		ViewPager pager = (ViewPager) _activity.findViewById(R.id.vpSlittePager);
		pager.setCurrentItem(1);
		// Selecting page 1 first, then asking the pager's adapter for the page at that position,
		// yields the PhotosTapp fragment whose list the rest of the helper watches.
		final PhotosTapp photos = (PhotosTapp) pager.getAdapter().instantiateItem(pager, 1);
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				// The null check comes first because the adapter is only set once the albums
				// arrive, and getCount on a missing adapter would throw.
				return photos.getListAdapter() != null && photos.getListAdapter().getCount() > 0;
			}
		});
		return photos.getListView();
	}

	/** the grid of thumbnails of the album the intent names, once its images came from the database */
	public static GridView showAlbum(Intent _intent) throws Exception
	{
		// Checking the target class first makes a wrong intent fail here with a readable message
		// instead of a later cast or lookup error.
		assertEquals(PhotoAlbumImagesActivity.class.getName(), _intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(PhotoAlbumImagesActivity.class, _intent).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.gvPhotoAlbumImages);
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				// Waiting until every adapter item has a child view lets callers use getChildAt
				// for any position; for the album "Eröffnung" that means 3 children for 3 images.
				return grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount();
			}
		});
		return grid;
	}

	@Test
	public void albumsTabOpensAnAlbumAndATappedThumbnailOpensThePagerAtThatImage() throws Exception
	{
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		// The albums are requested as soon as the app starts, before the tab is shown.
		assertTrue(m_server.getCalls().contains("POST portal.service.example/SlitteFBapp/Misc/GetAlbums"));

		// newest album first (PREF_ALBUM_SORT_TYPE unset); the rows: a header, then the albums
		ListView list = showAlbumsTab(activity);
		assertEquals(Arrays.asList("Sommerfest", "Eröffnung", "Weinprobe"), albumNames(list));
		// Row 2 is the second album, "Eröffnung", because row 0 is the header; its text is the
		// image count that the grid later confirms.
		assertEquals("3 Fotos", ((TextView) list.getChildAt(2).findViewById(R.id.tvText)).getText().toString());
		list.performItemClick(list.getChildAt(2), 2, 0);
		// getNextStartedActivity hands over the intent the row click started, which showAlbum then
		// builds into an activity.
		final GridView grid = showAlbum(shadowOf(activity).getNextStartedActivity());
		assertEquals("Eröffnung", ((Activity) grid.getContext()).getActionBar().getTitle());
		assertEquals(3, grid.getCount());

		// the thumbnails are downloaded and kept on the card
		final File thumbnail = new File(FileManager.getImagePath(SlitteTestSupport.context(), FileManager.eImageTypes.AlbumImage, "eroeffnung_3_thumb.jpg"));
		// The grid click only opens the pager once the thumbnail file exists, so the test waits
		// for the download to reach the disk.
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return thumbnail.exists();
			}
		});

		// the third thumbnail opens the pager at the third image: 600x800, "Die ersten Gäste", "3 / 3"
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		Intent intent = shadowOf((Activity) grid.getContext()).getNextStartedActivity();
		assertEquals(PhotoAlbumImagesBigActivity.class.getName(), intent.getComponent().getClassName());
		Activity big = Robolectric.buildActivity(PhotoAlbumImagesBigActivity.class, intent).setup().get();
		ImageViewPager pager = (ImageViewPager) big.findViewById(R.id.vpPhotoAlbumImagesBig);
		// The pager position is zero-based, so item 2 is the third image that was tapped.
		assertEquals(2, pager.getCurrentItem());
		final ImageFragment fragment = (ImageFragment) ((ImageFragmentAdapter) pager.getAdapter()).getFragment(2);
		// The full-size image is fetched separately, so its drawable appears only after that
		// request completes.
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return fragment.getGvImageView().getDrawable() != null;
			}
		});
		assertEquals(600, ((BitmapDrawable) fragment.getGvImageView().getDrawable()).getBitmap().getWidth());
		assertEquals(800, ((BitmapDrawable) fragment.getGvImageView().getDrawable()).getBitmap().getHeight());
		assertEquals("Die ersten Gäste", fragment.getTvDescription().getText().toString());
		// The subtitle is the position plus one over the image count: 2 + 1 = 3 of 3.
		assertEquals("3 / 3", big.getActionBar().getSubtitle());
		assertTrue(m_server.getCalls().contains("GET images.example/albums/eroeffnung_3.jpg"));

		// a thumbnail not (or no longer) on the card opens nothing
		assertTrue(thumbnail.delete());
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		assertNull(shadowOf((Activity) grid.getContext()).getNextStartedActivity());
	}

	/**
	 * ListView.getCount includes the header rows, so the loop starts at getHeaderViewsCount; with
	 * one header and three albums it reads positions 1 to 3.
	 */
	static List<String> albumNames(ListView _list)
	{
		List<String> alNames = new ArrayList<String>();
		for (int i = _list.getHeaderViewsCount(); i < _list.getCount(); i++)
		{
			alNames.add(((Album) _list.getItemAtPosition(i)).getName());
		}
		return alNames;
	}

	@Test
	public void albumSortTypePreferenceOrdersTheAlbumsTab() throws Exception
	{
		// 2 = NameAscending (the data's dates give another order)
		Preferences.setPreference(SlitteTestSupport.context(), "PREF_ALBUM_SORT_TYPE", 2);
		// The preference is written before the app starts, so the tab already loads in that order.
		ListView list = showAlbumsTab(SlitteTestSupport.startApp().get());
		assertEquals(Arrays.asList("Eröffnung", "Sommerfest", "Weinprobe"), albumNames(list));
	}

	@Test
	public void selectAlbumCallOpensTheAlbumOfThatNameAndAnUnknownNameNothing() throws Exception
	{
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		ChaynsRequestHandler handler = new ChaynsRequestHandler(activity);

		// An album name the app does not know starts no activity.
		handler.chaynsCall("chayns://chaynsCall(3,'Neujahr')");
		// idle runs the main-looper work the call queued before the started activity is checked.
		SlitteTestSupport.idle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// the web code sends the name in lower case
		handler.chaynsCall("chayns://chaynsCall(3,'sommerfest')");
		SlitteTestSupport.idle();
		// The lower-case name still opens "Sommerfest", so the name match ignores case.
		GridView grid = showAlbum(shadowOf(activity).getNextStartedActivity());
		assertEquals("Sommerfest", ((Activity) grid.getContext()).getActionBar().getTitle());
		assertEquals(2, grid.getCount());
	}
}
