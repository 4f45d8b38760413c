/*
 * Request model for posting an intercom message. It carries the subject, the body, the sender's
 * name and eMail, the FBUserID, a signed request, the message type, the thread and site, the
 * UserUID, the UDID and the FBAccessToken. It is built either from a JSON object through
 * BaseJSONModel or from all twelve values through the second constructor. Each field has a getter
 * and a setter, so single values can be changed after construction.
 */
package com.Renrivo.android.slitte.json.intercom;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import org.json.JSONObject;

public class JsonInterComPostMessageModel extends BaseJSONModel
{
	private String Subject;
	private String Message;
	private String Name;
	private String eMail;
	private String FBUserID;
	private String SignedRequest;
	/**
	 * Free text with no check here, so any value passed in is sent unchanged.
	 */
	private String MessageType;
	private String ThreadUID;
	private String SiteID;
	private String UserUID;
	private String UDID;
	private String FBAccessToken;

	public JsonInterComPostMessageModel(JSONObject json) throws Exception
	{
		super(json);

	}

	/**
	 * All twelve parameters are Strings and are assigned in this order: subject, message, name,
	 * eMail, FBUserID, signed request, type, thread, site, UserUID, UDID, token. Two swapped
	 * arguments still compile, so the order must be kept exactly.
	 */
	public JsonInterComPostMessageModel(String subject, String message, String name, String eMail, String fBUserID,
			String signedRequest, String messageType, String threadUID, String siteID, String userUID, String uDID, String fBAccessToken)
	{
		super();
		Subject = subject;
		Message = message;
		Name = name;
		this.eMail = eMail;
		FBUserID = fBUserID;
		SignedRequest = signedRequest;
		MessageType = messageType;
		ThreadUID = threadUID;
		SiteID = siteID;
		UserUID = userUID;
		UDID = uDID;
		FBAccessToken = fBAccessToken;
	}

	public String getSubject()
	{
		return Subject;
	}

	public void setSubject(String subject)
	{
		Subject = subject;
	}

	public String getMessage()
	{
		return Message;
	}

	public void setMessage(String message)
	{
		Message = message;
	}

	public String getName()
	{
		return Name;
	}

	public void setName(String name)
	{
		Name = name;
	}

	public String geteMail()
	{
		return eMail;
	}

	public void seteMail(String eMail)
	{
		this.eMail = eMail;
	}

	public String getFBUserID()
	{
		return FBUserID;
	}

	public void setFBUserID(String fBUserID)
	{
		FBUserID = fBUserID;
	}

	public String getSignedRequest()
	{
		return SignedRequest;
	}

	public void setSignedRequest(String signedRequest)
	{
		SignedRequest = signedRequest;
	}

	public String getMessageType()
	{
		return MessageType;
	}

	public void setMessageType(String messageType)
	{
		MessageType = messageType;
	}

	public String getThreadUID()
	{
		return ThreadUID;
	}

	public void setThreadUID(String threadUID)
	{
		ThreadUID = threadUID;
	}

	public String getSiteID()
	{
		return SiteID;
	}

	public void setSiteID(String siteID)
	{
		SiteID = siteID;
	}

	public String getUserUID()
	{
		return UserUID;
	}

	public void setUserUID(String userUID)
	{
		UserUID = userUID;
	}

	public String getUDID()
	{
		return UDID;
	}

	public void setUDID(String uDID)
	{
		UDID = uDID;
	}

	public String getFBAccessToken()
	{
		return FBAccessToken;
	}

	public void setFBAccessToken(String fBAccessToken)
	{
		FBAccessToken = fBAccessToken;
	}
	
	
}
