package com.Renrivo.android.slitte.web;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.fragments.URLFragement;

/**
 * The page of a web tab as the app shows it; a test plays the page's part: its chaynsCall navigations and the javascript: callbacks it gets.
 */
public class WebTabSupport
{
	/** selects the tab with this title and returns its page */
	public static HTML5WebView openWebTab(SlitteActivity _activity, String _strTitle)
	{
		// The title must match the adapter's page title exactly, and a page whose title is null
		// throws before the search reaches a later page.
		ViewPager pager = (ViewPager) _activity.findViewById(R.id.vpSlittePager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
		{
			if (_strTitle.equals(pager.getAdapter().getPageTitle(i).toString()))
			{
				// false switches without the scroll animation, so the page is current at once.
				pager.setCurrentItem(i, false);
				SlitteTestSupport.idle();
				return ((URLFragement) pager.getAdapter().instantiateItem(pager, i)).getWebView();
			}
		}
		throw new AssertionError("no tab " + _strTitle);
	}

	/** the page navigates to chayns://chaynsCall(_strArgs), as its JavaScript does */
	public static void chaynsCall(HTML5WebView _page, String _strArgs)
	{
		// The app's WebViewClient is called directly with the URL the page would load; its answer
		// is dropped here.
		shadowOf(_page.getRefreshableView()).getWebViewClient().shouldOverrideUrlLoading(_page.getRefreshableView(), "chayns://chaynsCall(" + _strArgs + ")");
		SlitteTestSupport.idle();
	}

	/** the last URL the app loaded into the page: a javascript: callback */
	public static String lastLoaded(HTML5WebView _page)
	{
		// Only the latest URL is kept, so a test reads each callback before the next call replaces
		// it.
		return shadowOf(_page.getRefreshableView()).getLastLoadedUrl();
	}
}
