package com.Renrivo.android.slitte;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.HTML5WebView;
import com.Renrivo.android.slitte.web.SlitteWebViewClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Webseite zum Einrichten der Lastschrift (optional mit anschließender Aufladung um INTENT_SETUP_DEBIT Cent)
 * bzw. zum Auszahlen des Guthabens (INTENT_UNLOAD_ACCOUNT = 1). Die Buchungen macht der Server.
 */
public class AccountSetupDebitActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<WebView>
{
	public static final String INTENT_PERSONID = "INTENT_PERSONID";
	public static final String INTENT_SETUP_DEBIT = "INTENT_SETUP_DEBIT";
	public static final String INTENT_UNLOAD_ACCOUNT = "INTENT_UNLOAD_ACCOUNT";

	private static final String URL_SETUP_DEBIT = "https://club.example/login/TobitNETApp/Lastschrift.aspx";
	private static final String URL_UNLOAD_ACCOUNT = "https://club.example/login/TobitNETApp/Auszahlung.aspx";
	private static final String URL_PARAMS = "SiteID=##siteid##&OS=##os##&AppVersion=##version##&ColorScheme=##colorscheme##";

	private HTML5WebView m_html5WebView;
	private SlitteWebViewClient m_SlitteWebViewClient;
	private String m_strUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onCreate(savedInstanceState);

		m_html5WebView = new HTML5WebView(this);
		setContentView(m_html5WebView.getBrowserFrameLayout());
		m_html5WebView.setOnRefreshListener(this);

		ProgressBar pbWaitCursor = (ProgressBar) m_html5WebView.getBrowserFrameLayout().findViewById(R.id.pbWaitCursor);
		pbWaitCursor.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);

		m_SlitteWebViewClient = new SlitteWebViewClient(m_html5WebView,
				(ProgressBar) m_html5WebView.getBrowserFrameLayout().findViewById(R.id.pbURLTabLoading), this, null,
				pbWaitCursor);
		m_html5WebView.setWebViewClient(m_SlitteWebViewClient);

		String strPersonId = getIntent().getStringExtra(INTENT_PERSONID);
		boolean bUnload = getIntent().getIntExtra(INTENT_UNLOAD_ACCOUNT, 0) == 1;
		int iSetupDebitCent = getIntent().getIntExtra(INTENT_SETUP_DEBIT, 0);

		setTitle(bUnload ? R.string.account_uncharging : R.string.account_charging);

		StringBuilder sbUrl = new StringBuilder(bUnload ? URL_UNLOAD_ACCOUNT : URL_SETUP_DEBIT);
		sbUrl.append("?PersonID=").append(strPersonId == null ? "" : strPersonId);
		String strLoginParams = getLoginParams();
		if (!TextUtils.isEmpty(strLoginParams))
		{
			sbUrl.append('&').append(strLoginParams);
		}
		if (!bUnload && iSetupDebitCent > 0)
		{
			sbUrl.append("&AmountCent=").append(iSetupDebitCent);
		}
		sbUrl.append('&').append(URL_PARAMS);

		m_strUrl = SlitteURLHelper.replaceURLParams(sbUrl.toString());
		m_html5WebView.loadUrl(m_strUrl);
	}

	/**
	 * Anmeldung wie bei den Konto-Abfragen: Facebook-Token, sonst Benutzername und MD5-Passwort
	 */
	private String getLoginParams()
	{
		Logger.enter();
		String strFBAccessToken = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_access_token", "");
		String strFBUserId = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_id", "");
		String strUserName = Preferences.getPreference(SlitteApp.getAppContext(), "user_name", "");
		String strPassword = Preferences.getPreference(SlitteApp.getAppContext(), "password", "");

		if (!TextUtils.isEmpty(strFBAccessToken) && !TextUtils.isEmpty(strFBUserId))
		{
			return "accessToken=" + strFBAccessToken + "&FacebookID=" + strFBUserId;
		}
		else if (!TextUtils.isEmpty(strUserName) && !TextUtils.isEmpty(strPassword))
		{
			try
			{
				return "nickname=" + URLEncoder.encode(strUserName, "UTF-8") + "&password="
						+ StaticMethods.createMD5Password(strPassword);
			}
			catch (UnsupportedEncodingException e)
			{
				Logger.e(e.getMessage());
			}
		}
		return "";
	}

	@Override
	protected void onResume()
	{
		Logger.enter();
		m_html5WebView.onResume();
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		Logger.enter();
		m_html5WebView.onPause();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		Logger.enter();
		m_html5WebView.getRefreshableView().destroy();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		Logger.enter();
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		Logger.enter();
		if (m_html5WebView.canGoBack())
		{
			m_html5WebView.goBack();
		}
		else if (m_html5WebView.isShowingCustomView())
		{
			m_html5WebView.getWebChromeClient().onHideCustomView();
		}
		else
		{
			if (Build.VERSION.SDK_INT >= 11)
			{
				m_html5WebView.getRefreshableView().onPause();
			}
			// Seite geschlossen: der Aufrufer lädt die Kontodaten neu
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView)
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
