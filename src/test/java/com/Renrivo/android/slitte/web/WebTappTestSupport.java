package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.URLFragement;
import com.Renrivo.android.slitte.utils.events.EventBus;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Web tabs under Robolectric: the WebView runs no page, so a test hands the app's WebViewClient what the page would do
 * (a navigation, the end of a load) and reads the URLs the WebView was given (the tab URL, the javascript: callbacks).
 */
public class WebTappTestSupport
{
	/** a WebView that keeps every URL it is given, so a test sees all the calls into the page in order */
	@Implements(WebView.class)
	public static class ShadowRecordingWebView extends ShadowWebView
	{
		/**
		 * Every URL in call order, duplicates included; it is filled only when a test registers
		 * this shadow.
		 */
		final List<String> m_alUrls = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String _strUrl)
		{
			m_alUrls.add(_strUrl);
			// super keeps the last-loaded URL, so the ShadowWebView getters still work.
			super.loadUrl(_strUrl);
		}
	}

	/** shows the tab as chaynsCall SELECT_TAB asks for it and returns its fragment */
	public static URLFragement selectTab(SlitteActivity _activity, String _strName)
	{
		// The same event a SELECT_TAB call posts; idle lets the app handle it before the current
		// item is read.
		EventBus.getInstance().post(new OnSelectTapEvent(_strName, null));
		SlitteTestSupport.idle();
		return currentTab(_activity);
	}

	public static URLFragement currentTab(SlitteActivity _activity)
	{
		ViewPager pager = (ViewPager) _activity.findViewById(R.id.vpSlittePager);
		// This returns the fragment for the page the pager now shows.
		return (URLFragement) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
	}

	public static WebView webView(URLFragement _fragment)
	{
		return _fragment.getWebView().getRefreshableView();
	}

	public static SlitteWebViewClient client(URLFragement _fragment)
	{
		// The cast fails if the app set any other client on this WebView.
		return (SlitteWebViewClient) Shadow.<ShadowWebView>extract(webView(_fragment)).getWebViewClient();
	}

	/** the URLs the tab's WebView was given so far */
	public static List<String> urls(URLFragement _fragment)
	{
		// This works only with ShadowRecordingWebView registered for the test; otherwise the
		// extracted shadow is a plain ShadowWebView and the cast throws.
		return Shadow.<ShadowRecordingWebView>extract(webView(_fragment)).m_alUrls;
	}

	public static String lastUrl(URLFragement _fragment)
	{
		List<String> alUrls = urls(_fragment);
		// null until the WebView has been given a URL.
		return alUrls.isEmpty() ? null : alUrls.get(alUrls.size() - 1);
	}

	/** the item of the activity's options menu with this title, null if there is none */
	public static MenuItem menuItem(Activity _activity, String _strTitle)
	{
		Menu menu = Shadows.shadowOf(_activity).getOptionsMenu();
		// Before the options menu is created there is none, and the result is null.
		for (int i = 0; menu != null && i < menu.size(); i++)
		{
			// An item without a title reads as "null" here.
			if (_strTitle.equals(String.valueOf(menu.getItem(i).getTitle())))
			{
				return menu.getItem(i);
			}
		}
		return null;
	}

	/** the page navigates: the WebView asks the app's WebViewClient; returns its answer (true: the app took it) */
	public static boolean navigate(URLFragement _fragment, String _strUrl)
	{
		// The client is asked directly, as the WebView would ask it; idle then runs what the app
		// queued in answer.
		boolean bTaken = client(_fragment).shouldOverrideUrlLoading(webView(_fragment), _strUrl);
		SlitteTestSupport.idle();
		return bTaken;
	}

	/** what the server answers for the URL (as the WebView would fetch it) */
	public static String fetch(String _strUrl) throws Exception
	{
		InputStream in = new URL(_strUrl).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] abBuffer = new byte[4096];
		int iRead;
		while ((iRead = in.read(abBuffer)) != -1)
		{
			out.write(abBuffer, 0, iRead);
		}
		in.close();
		// The body is decoded as UTF-8, whatever charset the server names.
		return out.toString("UTF-8");
	}
}
