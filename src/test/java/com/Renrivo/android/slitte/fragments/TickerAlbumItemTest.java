/*
 * Starts the app and waits until the ticker list has an entry below its header. It walks to the
 * first entry of type 90 and taps that row. It then waits for the started activity, hands its
 * intent to PhotoAlbumsTest.showAlbum, and checks the album screen's title and its image count.
 */
package com.Renrivo.android.slitte.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.Renrivo.android.slitte.PhotoAlbumsTest;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.data.model.News;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * A ticker item of type 90 opens its album.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TickerAlbumItemTest extends SlitteServerTest
{
	@Test
	public void albumItemOfTheTickerOpensTheThumbnailsOfItsAlbum() throws Exception
	{
		final SlitteActivity activity = SlitteTestSupport.startApp().get();
		final ListView list = (ListView) activity.findViewById(R.id.lvFragmentTickerList);
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				// More items than header views means at least one news entry has arrived.
				return list.getAdapter() != null && list.getCount() > list.getHeaderViewsCount();
			}
		});

		int iPosition = list.getHeaderViewsCount();
		while (((News) list.getItemAtPosition(iPosition)).getType() != 90)
		{
			iPosition++;
		}
		// Selecting the position lays out its row, so getChildAt, which counts from the first
		// visible position, finds the view that gets tapped.
		list.setSelection(iPosition);
		SlitteTestSupport.idle();
		list.performItemClick(list.getChildAt(iPosition - list.getFirstVisiblePosition()), iPosition, 0);
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				// The album screen is started only after the tap's work runs, so the test waits
				// for it instead of reading it at once.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});

		// the album of AlbumID 301 ("Eröffnung", 3 images) under the ticker item's title
		GridView grid = PhotoAlbumsTest.showAlbum(shadowOf(activity).getNextStartedActivity());
		assertEquals("Neue Fotos: Eröffnung", ((Activity) grid.getContext()).getActionBar().getTitle());
		assertEquals(3, grid.getCount());
	}
}
