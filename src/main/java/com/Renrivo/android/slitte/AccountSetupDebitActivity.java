/*
 * Builds the address of the debit setup page or the payout page from the intent extras and the
 * stored login, then loads it into the inherited web view. The person ID comes first, then the
 * login parameters, then the amount in cents for a setup with a positive amount. Last come the
 * fixed site, OS, version and color placeholders, which replaceURLParams fills in.
 */
package com.Renrivo.android.slitte;

import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.utils.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Webseite zum Einrichten der Lastschrift (optional mit anschließender Aufladung um INTENT_SETUP_DEBIT Cent)
 * bzw. zum Auszahlen des Guthabens (INTENT_UNLOAD_ACCOUNT = 1). Die Buchungen macht der Server.
 */
public class AccountSetupDebitActivity extends WebActivity
{
	public static final String INTENT_PERSONID = "INTENT_PERSONID";
	public static final String INTENT_SETUP_DEBIT = "INTENT_SETUP_DEBIT";
	public static final String INTENT_UNLOAD_ACCOUNT = "INTENT_UNLOAD_ACCOUNT";

	private static final String URL_SETUP_DEBIT = "https://club.example/login/TobitNETApp/Lastschrift.aspx";
	private static final String URL_UNLOAD_ACCOUNT = "https://club.example/login/TobitNETApp/Auszahlung.aspx";
	static final String URL_PARAMS = "SiteID=##siteid##&OS=##os##&AppVersion=##version##&ColorScheme=##colorscheme##";

	private boolean isUnload()
	{
		// Only the value 1 selects the payout page; a missing extra reads as 0 and gives the debit
		// setup.
		return getIntent().getIntExtra(INTENT_UNLOAD_ACCOUNT, 0) == 1;
	}

	@Override
	protected String getPageTitle()
	{
		return getString(isUnload() ? R.string.account_uncharging : R.string.account_charging);
	}

	@Override
	protected void loadPage()
	{
		Logger.enter();
		String strPersonId = getIntent().getStringExtra(INTENT_PERSONID);
		int iSetupDebitCent = getIntent().getIntExtra(INTENT_SETUP_DEBIT, 0);

		StringBuilder sbUrl = new StringBuilder(isUnload() ? URL_UNLOAD_ACCOUNT : URL_SETUP_DEBIT);
		// A missing person ID still produces the parameter, with an empty value.
		sbUrl.append("?PersonID=").append(strPersonId == null ? "" : strPersonId);
		String strLoginParams = getLoginParams();
		if (!TextUtils.isEmpty(strLoginParams))
		{
			sbUrl.append('&').append(strLoginParams);
		}
		// The amount is sent only for the setup page and only when it is above zero: 500 adds
		// AmountCent=500, while a payout ignores the extra.
		if (!isUnload() && iSetupDebitCent > 0)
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
	static String getLoginParams()
	{
		Logger.enter();
		String strFBAccessToken = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_access_token", "");
		String strFBUserId = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_id", "");
		String strUserName = Preferences.getPreference(SlitteApp.getAppContext(), "user_name", "");
		String strPassword = Preferences.getPreference(SlitteApp.getAppContext(), "password", "");

		// A stored Facebook token and ID take precedence over the user name, and the password is
		// sent only as the result of createMD5Password. With neither pair complete, or if encoding
		// fails, the result is empty and loadPage leaves the login out.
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
}
