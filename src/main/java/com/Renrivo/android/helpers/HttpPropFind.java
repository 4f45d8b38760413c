/*
 * Apache HttpClient request that sends the WebDAV PROPFIND method, with an optional body entity,
 * to a URL given as a string.
 */
package com.Renrivo.android.helpers;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * WebDAV-Anfrage PROPFIND (mit XML-Body), fuer InternetConnector.httpPropFind
 */
public class HttpPropFind extends HttpEntityEnclosingRequestBase
{
	public static final String METHOD_NAME = "PROPFIND";

	public HttpPropFind(String _strUrl)
	{
		super();
		// URI.create throws IllegalArgumentException for a malformed URL.
		setURI(URI.create(_strUrl));
	}

	@Override
	public String getMethod()
	{
		return METHOD_NAME;
	}
}
