package com.Renrivo.android.slitte.events;

import android.webkit.WebView;

/**
 * This event will be triggered if a page was loaded from the cache.
 *
 */
public class OnLoadFromCacheCompleteEvent
{
	private final String m_strURL;
	
	/**
	 * Carries the loading WebView itself, so receivers can act on that view and not only on the
	 * URL.
	 */
	private final WebView m_webView;
	
	/**
	 * Constructor of the OnLoadFromCacheCompleteEvent.
	 * 
	 * @param _strURL URL of the loaded page.
	 * @param _webView WebView which has loaded the page.
	 */
	public OnLoadFromCacheCompleteEvent(String _strURL, WebView _webView)
	{
		m_strURL = _strURL;
		m_webView = _webView;
	}
	
	/**
	 * 
	 * @return URL of the loaded page.
	 */
	public String getURL()
	{
		return m_strURL;
	}
	
	/**
	 * 
	 * @return WebView which has loaded the page.
	 */
	public WebView getWebView()
	{
		return m_webView;
	}
}
