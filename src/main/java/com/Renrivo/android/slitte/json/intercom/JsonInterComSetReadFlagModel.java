/*
 * Request model for setting the read flag of an intercom thread. It holds the thread, the flag, a
 * signed request, the site, the access token and the FBUserID. It is built either from JSON
 * through BaseJSONModel or from all six values through the second constructor.
 */
package com.Renrivo.android.slitte.json.intercom;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import org.json.JSONObject;

public class JsonInterComSetReadFlagModel extends BaseJSONModel
{

	private String ThreadUID;
	private boolean ReadFlag;
	private String SignedRequest;
	private String SiteID;
	private String FBAccessToken;
	private String FBUserID;

	public JsonInterComSetReadFlagModel(JSONObject json) throws Exception
	{
		super(json);

	}

	/**
	 * The parameter order is thread, flag, signed request, site, access token, user id. The token
	 * comes before the user id here, so callers must follow this order and not the order of the
	 * field declarations.
	 */
	public JsonInterComSetReadFlagModel(String threadUID, boolean readFlag, String signedRequest, String siteID,
			String fbAccessToken, String fbUserID)
	{
		super();
		ThreadUID = threadUID;
		ReadFlag = readFlag;
		SignedRequest = signedRequest;
		SiteID = siteID;
		FBAccessToken = fbAccessToken;
		FBUserID = fbUserID;
	}

	public String getThreadUID()
	{
		return ThreadUID;
	}

	public void setThreadUID(String threadUID)
	{
		ThreadUID = threadUID;
	}

	public boolean isReadFlag()
	{
		return ReadFlag;
	}

	public void setReadFlag(boolean readFlag)
	{
		ReadFlag = readFlag;
	}

	public String getSignedRequest()
	{
		return SignedRequest;
	}

	public void setSignedRequest(String signedRequest)
	{
		SignedRequest = signedRequest;
	}

	public String getSiteID()
	{
		return SiteID;
	}

	public void setSiteID(String siteID)
	{
		SiteID = siteID;
	}

	public String getFBAccessToken()
	{
		return FBAccessToken;
	}

	public void setFBAccessToken(String fBAccessToken)
	{
		FBAccessToken = fBAccessToken;
	}

	public String getFBUserID()
	{
		return FBUserID;
	}

	public void setFBUserID(String fBUserID)
	{
		FBUserID = fBUserID;
	}
	
	
}
