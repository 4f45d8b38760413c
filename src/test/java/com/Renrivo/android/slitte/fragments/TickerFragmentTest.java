/*
 * Covers the ticker tab, the first page of the slitte pager. One test starts without network,
 * restores it, and runs the data service, then checks the entry order, the row layouts, a scaled
 * image, and the header banners rotating on OnBannerChangedEvent. The other test taps rows and
 * checks what each opens: a WebDetailActivity page, an album activity, or a tab switch with no
 * activity started. The helpers below read entry ids and banner ids through the list's adapter,
 * whose position 0 is the header.
 */
package com.Renrivo.android.slitte.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.PhotoAlbumImagesActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.WebDetailActivity;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.network.events.OnBannerChangedEvent;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.events.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The "Ticker" tab: news from the server, row layouts, images, ad banners, refresh and taps.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TickerFragmentTest extends SlitteServerTest
{
	private static ListView tickerList(SlitteActivity _activity)
	{
		ViewPager pager = (ViewPager) _activity.findViewById(R.id.vpSlittePager);
		// instantiateItem returns the fragment the pager already holds at position 0, the ticker
		// tab.
		TickerFragment fragment = (TickerFragment) pager.getAdapter().instantiateItem(pager, 0);
		return (ListView) fragment.getView().findViewById(R.id.lvFragmentTickerList);
	}

	/** ids of the list's entries (below the header) */
	private static ArrayList<Long> ids(ListView _lvTicker)
	{
		ArrayList<Long> alIds = new ArrayList<Long>();
		ListAdapter adapter = _lvTicker.getAdapter();
		// Starts after the header views; a null adapter leaves the list empty, which is how the
		// offline start is checked.
		for (int i = _lvTicker.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++)
		{
			alIds.add(((News) adapter.getItem(i)).getId());
		}
		return alIds;
	}

	/** id of the banner shown in a container of the list header */
	private static long banner(ListView _lvTicker, int _iContainerId)
	{
		ViewGroup container = (ViewGroup) _lvTicker.getAdapter().getView(0, null, _lvTicker).findViewById(_iContainerId);
		// Returns the banner's News id only when the container holds exactly one view; otherwise
		// it returns minus the view count, so 0 for an empty container and -2 for two views.
		// Callers can therefore treat any positive result as one banner shown.
		return (container.getChildCount() == 1) ? ((News) container.getChildAt(0).getTag()).getId() : -container.getChildCount();
	}

	@Test
	public void tickerFillsFromTheServerWhenTheNetworkComesBackWithImagesAndBanners() throws Exception
	{
		// first start without network: the tab is there, its list is empty
		ConnectivityManager cm = (ConnectivityManager) SlitteTestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored after the offline start.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		final ListView lvTicker = tickerList(activity);
		assertEquals(new ArrayList<Long>(), ids(lvTicker));

		// network back: the ticker load posts OnTickerChangedEvent / OnBannerChangedEvent
		shadowOf(cm).setActiveNetworkInfo(network);
		// Requests the ticker data the way the app does, then runs the started service so its
		// events reach the list.
		activity.startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
		SlitteTestSupport.runStartedServices();

		// main ticker newest first, without banners and RSS entries; rows: no image, image left (portrait first image, odd id), none, album
		assertEquals(Arrays.asList(5005L, 5001L, 5002L, 5003L), ids(lvTicker));
		ListAdapter adapter = lvTicker.getAdapter();
		int[] aiRowTypes = new int[4];
		for (int i = 0; i < 4; i++)
		{
			// i + 1 skips the single header position, so the four types belong to the four entries
			// in their listed order.
			aiRowTypes[i] = adapter.getItemViewType(i + 1);
		}
		assertEquals("[6, 5, 6, 3]", Arrays.toString(aiRowTypes));

		// the portrait image is asked for 200 pixels wide (the server scales it) and shown in its row
		final ImageView ivImage = (ImageView) adapter.getView(2, null, lvTicker).findViewById(R.id.ivTickerCardImage);
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ivImage.getDrawable() instanceof BitmapDrawable;
			}
		});
		// Checks the image width the row asked the server for.
		assertEquals(200, ((BitmapDrawable) ivImage.getDrawable()).getBitmap().getWidth());

		// header: the permanent banner and one of the two rotating ones; OnBannerChangedEvent shows the other
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				// Waits until the permanent container shows 5004 and the rotating container shows
				// exactly one banner.
				return banner(lvTicker, R.id.llAdBannerPermanentContainer) == 5004 && banner(lvTicker, R.id.llAdBannerChangeContainer) > 0;
			}
		});
		// Remembers the rotating banner so the wait after the event can require a different one.
		final long lRotating = banner(lvTicker, R.id.llAdBannerChangeContainer);
		EventBus.getInstance().post(new OnBannerChangedEvent());
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				long lNow = banner(lvTicker, R.id.llAdBannerChangeContainer);
				return lNow > 0 && lNow != lRotating;
			}
		});
		// The permanent banner is unchanged by the rotation.
		assertEquals(5004, banner(lvTicker, R.id.llAdBannerPermanentContainer));
	}

	@Test
	public void tapOpensTheEntrysPageTheAlbumOrTheTabItsChaynsLinkNames() throws Exception
	{
		final SlitteActivity activity = SlitteTestSupport.startApp().get();
		ListView lvTicker = tickerList(activity);
		ListAdapter adapter = lvTicker.getAdapter();

		// news entry: its page in WebDetailActivity
		lvTicker.performItemClick(adapter.getView(3, null, lvTicker), 3, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebDetailActivity.class.getName(), intent.getComponent().getClassName());
		WebDetailActivity detail = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
		WebView webView = findWebView(detail.getWindow().getDecorView());
		assertEquals("http://ticker.example/slitte/TickerView.aspx?tickerid=5002", shadowOf(webView).getLastLoadedUrl());

		// album entry, the "Albums" tab is shown: the album's pictures
		lvTicker.performItemClick(adapter.getView(4, null, lvTicker), 4, 0);
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		// getNextStartedActivity consumes the intent, so the check at 864 sees only what the next
		// tap starts.
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoAlbumImagesActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(301, ((Album) intent.getParcelableExtra("INTENT_EXTRA_ALBUM_DATA")).getId());

		// chayns://chaynsCall(2,'Scheduler'): the "Termine" tab, no activity
		lvTicker.performItemClick(adapter.getView(1, null, lvTicker), 1, 0);
		SlitteTestSupport.idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpSlittePager);
		assertEquals("TERMINE", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	public static WebView findWebView(View _view)
	{
		if (_view instanceof WebView)
		{
			return (WebView) _view;
		}
		if (_view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++)
			{
				WebView webView = findWebView(((ViewGroup) _view).getChildAt(i));
				if (webView != null)
				{
					return webView;
				}
			}
		}
		return null;
	}
}
