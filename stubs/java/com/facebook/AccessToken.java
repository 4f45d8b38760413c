/*
 * Stand-in for the Facebook Android SDK 3.x AccessToken: carries a token string for the sign-in stand-in's
 * Session.open(AccessToken, StatusCallback), not the real SDK.
 */
package com.facebook;

import java.util.Date;
import java.util.List;

public class AccessToken
{
	private final String m_strToken;

	private AccessToken(String _strToken)
	{
		m_strToken = _strToken;
	}

	/**
	 * Token aus einem früheren Login. _expirationTime, _lastRefreshTime, _permissions: der Stand-in kennt keinen Ablauf und
	 * keine Berechtigungen; _accessTokenSource: im SDK ein AccessTokenSource, die Aufrufer übergeben null.
	 */
	public static AccessToken createFromExistingAccessToken(String _strToken, Date _expirationTime, Date _lastRefreshTime, Object _accessTokenSource, List<String> _permissions)
	{
		return new AccessToken(_strToken);
	}

	public String getToken()
	{
		return m_strToken;
	}
}
