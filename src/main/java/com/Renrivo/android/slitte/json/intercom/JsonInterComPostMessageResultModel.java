/*
 * Result of posting an intercom message. It holds the thread id, the message text, the UserUID and
 * the MessageID, and it is built only from a JSON object through BaseJSONModel. Unlike the other
 * fields, MessageID has a getter but no setter.
 */
package com.Renrivo.android.slitte.json.intercom;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import org.json.JSONObject;

public class JsonInterComPostMessageResultModel extends BaseJSONModel
{
	private String ThreadUID;
	private String Message;
	private String UserUID;
	/**
	 * Has no setter in this class, so code outside it can only read this value.
	 */
	private int MessageID;

	public JsonInterComPostMessageResultModel(JSONObject json) throws Exception
	{
		super(json);

	}

	public String getThreadUID()
	{
		return ThreadUID;
	}

	public void setThreadUID(String threadUID)
	{
		ThreadUID = threadUID;
	}

	public String getMessage()
	{
		return Message;
	}

	public void setMessage(String message)
	{
		Message = message;
	}

	public String getUserUID()
	{
		return UserUID;
	}

	public void setUserUID(String userUID)
	{
		UserUID = userUID;
	}

	public int getMessageID()
	{
		return MessageID;
	}
	
	
}
