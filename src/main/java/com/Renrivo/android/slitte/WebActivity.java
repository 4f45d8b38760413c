/*
 * Hosts a pull-to-refresh HTML5WebView in its own window, with a SlitteWebViewClient driving the
 * loading bar and the wait spinner. onCreate builds the view, then calls the overridable
 * getPageTitle and loadPage for the action bar title and the content, so a subclass can replace
 * both. m_strUrl keeps the resolved address for later pull-to-refresh reloads. While resumed, the
 * activity listens on the notification bus and shows incoming messages as croutons.
 */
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
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.HTML5WebView;
import com.Renrivo.android.slitte.web.SlitteWebViewClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.squareup.otto.Subscribe;

/**
 * Zeigt eine Webseite (mit chayns-Schnittstelle) in einem eigenen Fenster, z.B. aus chaynsCall SHOW_URL,
 * dem InterCom "Neue Nachricht" oder der NFC-Antwort
 */
public class WebActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<WebView>
{
	public static final String	INTENT_EXTRA_TITLE			= "INTENT_EXTRA_TITLE";
	public static final String	INTENT_EXTRA_URL			= "INTENT_EXTRA_URL";
	public static final String	INTENT_EXTRA_URL_EXTERN		= "INTENT_EXTRA_URL_EXTERN";

	protected HTML5WebView		m_html5WebView				= null;
	private SlitteWebViewClient	m_SlitteWebViewClient		= null;
	protected String			m_strUrl					= null;

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);

		setContentView(R.layout.activity_web);

		m_html5WebView = new HTML5WebView(this);
		((FrameLayout) findViewById(R.id.flWebContent)).addView(m_html5WebView.getBrowserFrameLayout());
		m_html5WebView.setOnRefreshListener(this);

		// Ladekreis einfaerben
		ProgressBar pbWaitCursor = (ProgressBar) m_html5WebView.getBrowserFrameLayout().findViewById(R.id.pbWaitCursor);
		// Tints the indeterminate spinner with the app colour; SRC_ATOP keeps the drawable's shape
		// and replaces only its colour.
		pbWaitCursor.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);

		m_SlitteWebViewClient = new SlitteWebViewClient(m_html5WebView,
				(ProgressBar) m_html5WebView.getBrowserFrameLayout().findViewById(R.id.pbURLTabLoading), this, null,
				pbWaitCursor);
		m_html5WebView.setWebViewClient(m_SlitteWebViewClient);

		// Runs before loadPage. A subclass that prepares its data in getPageTitle, as
		// WebDetailActivity does, depends on this order.
		getSupportActionBar().setTitle(getPageTitle());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		loadPage();
	}

	/**
	 * @return Titel: vom Aufrufer, sonst der Name der Location
	 */
	protected String getPageTitle()
	{
		String strTitle = getIntent().getStringExtra(INTENT_EXTRA_TITLE);
		// An empty string counts as missing, so an empty title extra also falls back to the
		// location name.
		if (TextUtils.isEmpty(strTitle))
		{
			strTitle = getString(R.string.location_name);
		}
		return strTitle;
	}

	/**
	 * lädt die Seite: externe URL (chaynsCall, InterCom) oder URL (NFC-Antwort)
	 */
	protected void loadPage()
	{
		Logger.enter();
		// The external URL takes priority; the plain URL extra is read only when no external one
		// was passed.
		m_strUrl = getIntent().getStringExtra(INTENT_EXTRA_URL_EXTERN);
		if (m_strUrl == null)
		{
			m_strUrl = getIntent().getStringExtra(INTENT_EXTRA_URL);
		}
		m_strUrl = SlitteURLHelper.replaceURLParams(m_strUrl);

		m_html5WebView.loadUrl(m_strUrl);
	}

	@Override
	protected void onResume()
	{
		Logger.enter();
		super.onResume();
		m_html5WebView.onResume();
		// Registration is tied to onResume and onPause, so notifications appear as croutons only
		// while this window is in front, and the app's foreground flag follows the same span.
		EventBus.getNotificationInstance().register(this);
		SlitteApp.setIsActivityInForground(true);
	}

	@Override
	protected void onPause()
	{
		Logger.enter();
		m_html5WebView.onPause();
		EventBus.getNotificationInstance().unregister(this);
		SlitteApp.setIsActivityInForground(false);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		Logger.enter();
		// The inner WebView is destroyed explicitly before the activity goes away.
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
		// Back unwinds in order: a full-screen custom view first, then the page history, and only
		// after both is the window closed.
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
			// Seite geschlossen: ein Aufrufer mit startActivityForResult (Konto-Seiten) lädt neu
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> _refreshView)
	{
		Logger.enter();
		// Without a tag on the WebView, the refresh spinner is ended right away; the reload below
		// still runs.
		if (m_html5WebView.getRefreshableView().getTag() == null)
		{
			m_html5WebView.onRefreshComplete(true);
		}

		// Offline, nothing is reloaded and the current page stays shown.
		if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
		{
			m_html5WebView.loadUrl(m_strUrl, false);
		}
		m_SlitteWebViewClient.setToClearHistory();
	}

	@Subscribe
	public void onShowNotification(final OnShowNotificationEvent _event)
	{
		Logger.enter();
		// Posting to the UI thread keeps the crouton's view work there, whichever thread delivered
		// the event.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				NotificationManager.getInstace().showCrouton(WebActivity.this, _event.getMessage());
			}
		});
	}
}
