package com.Renrivo.android.slitte;

import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.slitte.data.model.Event;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Detailansicht eines Ticker-/RSS-Eintrags oder Events: die URL des Eintrags im WebView,
 * ohne URL Titel und Text des Eintrags
 */
public class WebDetailActivity extends WebActivity
{
	public static final String	INTENT_EXTRA_NEWS_DATA		= "INTENT_EXTRA_NEWS_DATA";
	public static final String	INTENT_EXTRA_EVENT_DATA		= "INTENT_EXTRA_EVENT_DATA";

	private News				m_News						= null;

	@Override
	protected String getPageTitle()
	{
		// Filled lazily because WebActivity.onCreate calls getPageTitle before loadPage. One of
		// the two extras must be present, and the event extra wins.
		if (m_News == null)
		{
			// Ticker-/RSS-Eintrag oder Event (wird wie in der Terminliste als News gezeigt)
			m_News = getIntent().hasExtra(INTENT_EXTRA_EVENT_DATA) ? new News((Event) getIntent().getParcelableExtra(INTENT_EXTRA_EVENT_DATA))
					: (News) getIntent().getParcelableExtra(INTENT_EXTRA_NEWS_DATA);
		}

		return TextUtils.isEmpty(m_News.getName()) ? getString(R.string.location_name) : m_News.getName();
	}

	@Override
	protected void loadPage()
	{
		Logger.enter();
		// Without a URL, pull-to-refresh is switched off because there is nothing to reload, and
		// m_strUrl stays null.
		if (!TextUtils.isEmpty(m_News.getUrl()))
		{
			m_strUrl = SlitteURLHelper.replaceURLParams(m_News.getUrl());
			m_html5WebView.loadUrl(m_strUrl);
		}
		else
		{
			// kein Link: Titel und Text des Eintrags zeigen
			m_html5WebView.setMode(PullToRefreshBase.Mode.DISABLED);
			// With a null base URL the generated page has no origin, so any relative links in it
			// point nowhere.
			m_html5WebView.getRefreshableView().loadDataWithBaseURL(null, createHtml(getPageTitle(), m_News), "text/html", "UTF-8", null);
		}
	}

	/**
	 * @return einfache HTML-Seite mit Titel und Text des Eintrags
	 */
	private static String createHtml(String _strTitle, News _news)
	{
		// Title and text are HTML-encoded so that item text is not parsed as markup.
		StringBuilder sbHtml = new StringBuilder();
		// der Seitentitel wird (ueber HTML5WebView) zum Fenstertitel
		sbHtml.append("<html><head><meta name=\"viewport\" content=\"width=device-width\"/><title>")
				.append(TextUtils.htmlEncode(_strTitle)).append("</title></head><body>");
		if (!TextUtils.isEmpty(_news.getName()))
		{
			sbHtml.append("<h1>").append(TextUtils.htmlEncode(_news.getName())).append("</h1>");
		}
		if (!TextUtils.isEmpty(_news.getMessage()))
		{
			// Encoding comes before the line-break replacement so that the <br/> is not escaped.
			// CRLF is normalised first, so "a\r\nb" becomes "a<br/>b".
			sbHtml.append("<p>").append(TextUtils.htmlEncode(_news.getMessage()).replace("\r\n", "\n").replace("\n", "<br/>")).append("</p>");
		}
		sbHtml.append("</body></html>");
		return sbHtml.toString();
	}

	@Override
	protected void onStart()
	{
		Logger.enter();
		super.onStart();
		AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendView("WebDetail");
	}
}
