/*
 * Opens the server's PayPal top-up page in the web view inherited from WebActivity. The person id,
 * optional login parameters, the amount and the fixed URL_PARAMS of AccountSetupDebitActivity are
 * passed as query parameters.
 */
package com.Renrivo.android.slitte;

import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * PayPal-Aufladung des Kontos als Webseite; die Zahlung wickelt der Server ab.
 */
public class PayPalWebDialogActivity extends WebActivity
{
	private static final String INTENT_EXTRA_AMOUNT = "INTENT_EXTRA_AMOUNT";
	private static final String INTENT_EXTRA_PERSON_ID = "INTENT_EXTRA_PERSON_ID";

	private static final String URL_PAYPAL = "https://club.example/login/TobitNETApp/PayPal.aspx";

	@Override
	protected String getPageTitle()
	{
		return getString(R.string.account_charging);
	}

	@Override
	protected void loadPage()
	{
		Logger.enter();
		String strPersonId = getIntent().getStringExtra(INTENT_EXTRA_PERSON_ID);
		// Betrag in Euro, z.B. "10" oder "12,50"
		String strAmount = getIntent().getStringExtra(INTENT_EXTRA_AMOUNT);

		// The query order is PersonID, then the login parameters if any, then Amount, then
		// URL_PARAMS. SlitteURLHelper.replaceURLParams then processes the whole URL, and the
		// result is kept in m_strUrl for the base class.
		StringBuilder sbUrl = new StringBuilder(URL_PAYPAL);
		sbUrl.append("?PersonID=").append(strPersonId == null ? "" : strPersonId);
		String strLoginParams = AccountSetupDebitActivity.getLoginParams();
		if (!TextUtils.isEmpty(strLoginParams))
		{
			sbUrl.append('&').append(strLoginParams);
		}
		try
		{
			// Only the amount is URL-encoded, so "12,50" becomes "12%2C50"; a missing amount sends
			// an empty value.
			sbUrl.append("&Amount=").append(URLEncoder.encode(strAmount == null ? "" : strAmount, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			Logger.e(e.getMessage());
		}
		sbUrl.append('&').append(AccountSetupDebitActivity.URL_PARAMS);

		m_strUrl = SlitteURLHelper.replaceURLParams(sbUrl.toString());
		m_html5WebView.loadUrl(m_strUrl);
	}
}
