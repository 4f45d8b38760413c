package com.Renrivo.android.slitte;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.data.model.Event;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.Renrivo.android.slitte.web.HTML5WebView;
import com.Renrivo.android.slitte.web.SlitteWebViewClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Detailansicht eines Ticker-/RSS-Eintrags oder Events: die URL des Eintrags im WebView,
 * ohne URL Titel und Text des Eintrags
 */
public class WebDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<WebView>
{
	public static final String	INTENT_EXTRA_NEWS_DATA		= "INTENT_EXTRA_NEWS_DATA";
	public static final String	INTENT_EXTRA_EVENT_DATA		= "INTENT_EXTRA_EVENT_DATA";

	private HTML5WebView		m_html5WebView				= null;
	private SlitteWebViewClient	m_SlitteWebViewClient		= null;
	private News				m_News						= null;
	private String				m_strUrl					= null;

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);

		setContentView(R.layout.activity_web_detail);

		m_html5WebView = new HTML5WebView(this);
		((FrameLayout) findViewById(R.id.flWebDetailContent)).addView(m_html5WebView.getBrowserFrameLayout());
		m_html5WebView.setOnRefreshListener(this);

		// Ladekreis einfaerben
		ProgressBar pbWaitCursor = (ProgressBar) m_html5WebView.getBrowserFrameLayout().findViewById(R.id.pbWaitCursor);
		pbWaitCursor.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);

		m_SlitteWebViewClient = new SlitteWebViewClient(m_html5WebView,
				(ProgressBar) m_html5WebView.getBrowserFrameLayout().findViewById(R.id.pbURLTabLoading), this, null,
				pbWaitCursor);
		m_html5WebView.setWebViewClient(m_SlitteWebViewClient);

		// Ticker-/RSS-Eintrag oder Event (wird wie in der Terminliste als News gezeigt)
		if (getIntent().hasExtra(INTENT_EXTRA_EVENT_DATA))
		{
			Event event = getIntent().getParcelableExtra(INTENT_EXTRA_EVENT_DATA);
			m_News = new News(event);
		}
		else
		{
			m_News = getIntent().getParcelableExtra(INTENT_EXTRA_NEWS_DATA);
		}

		String strTitle = TextUtils.isEmpty(m_News.getName()) ? getString(R.string.location_name) : m_News.getName();
		getSupportActionBar().setTitle(strTitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (!TextUtils.isEmpty(m_News.getUrl()))
		{
			m_strUrl = SlitteURLHelper.replaceURLParams(m_News.getUrl());
			m_html5WebView.loadUrl(m_strUrl);
		}
		else
		{
			// kein Link: Titel und Text des Eintrags zeigen
			m_html5WebView.setMode(PullToRefreshBase.Mode.DISABLED);
			m_html5WebView.getRefreshableView().loadDataWithBaseURL(null, createHtml(strTitle, m_News), "text/html", "UTF-8", null);
		}
	}

	/**
	 * @return einfache HTML-Seite mit Titel und Text des Eintrags
	 */
	private static String createHtml(String _strTitle, News _news)
	{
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

	@Override
	protected void onResume()
	{
		Logger.enter();
		super.onResume();
		m_html5WebView.onResume();
	}

	@Override
	protected void onPause()
	{
		Logger.enter();
		m_html5WebView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		Logger.enter();
		m_html5WebView.getRefreshableView().destroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem _item)
	{
		Logger.enter();
		if (_item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(_item);
	}

	@Override
	public void onBackPressed()
	{
		Logger.enter();
		if (m_html5WebView.isShowingCustomView())
		{
			// Vollbild (Video) schliessen
			m_html5WebView.getWebChromeClient().onHideCustomView();
		}
		else if (m_html5WebView.canGoBack())
		{
			m_html5WebView.goBack();
		}
		else
		{
			finish();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> _refreshView)
	{
		Logger.enter();
		if (m_html5WebView.getRefreshableView().getTag() == null)
		{
			m_html5WebView.onRefreshComplete(true);
		}

		if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
		{
			m_html5WebView.loadUrl(m_strUrl, false);
		}
		m_SlitteWebViewClient.setToClearHistory();
	}
}
