/*
 * One intercom message. It can be built from a JSON object through BaseJSONModel, created empty,
 * or read from a database cursor row. The cursor constructor copies columns by name into the
 * fields. compareTo orders messages by Date, so sorting a list puts the earliest Date first.
 * DateFmt is set only through its setter or the JSON path, never from the cursor.
 */
package com.Renrivo.android.slitte.json.intercom;

import android.database.Cursor;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import org.json.JSONObject;

public class JsonInterComMessageModel extends BaseJSONModel implements Comparable<JsonInterComMessageModel>
{
	private int MessageID;
	private String Subject;
	private String Message;
	private String FBUserID;
	private String Name;
	private String eMail;
	private String MessageType;
	private boolean ReadFlag;
	private int Date;
	private String DateFmt;
    private String MessageParameter;

	public JsonInterComMessageModel(JSONObject json) throws Exception
	{
		super(json);

	}

	public JsonInterComMessageModel()
	{
		super();
	}

	/**
	 * create JsonInterComMessageModel from DB Cursor
	 * 
	 * @param _cursor
	 */
	public JsonInterComMessageModel(Cursor _cursor)
	{
		int iColumnIndex = _cursor.getColumnIndex("messageID");
		if (iColumnIndex != -1)
		{
			this.MessageID = _cursor.getInt(iColumnIndex);
		}

		iColumnIndex = _cursor.getColumnIndex("subject");
		if (iColumnIndex != -1)
		{
			this.Subject = _cursor.getString(iColumnIndex);
		}

		iColumnIndex = _cursor.getColumnIndex("message");
		if (iColumnIndex != -1)
		{
			this.Message = _cursor.getString(iColumnIndex);
		}

		iColumnIndex = _cursor.getColumnIndex("date");
		if (iColumnIndex != -1)
		{
			// The stored long is divided by 1000 before it is narrowed to int; for example,
			// 1500000000000 becomes 1500000000. A quotient above 2147483647 would not fit in the
			// int and would wrap.
			this.Date = (int)(_cursor.getLong(iColumnIndex)/1000);
		}

		iColumnIndex = _cursor.getColumnIndex("name");
		if (iColumnIndex != -1)
		{
			this.Name = _cursor.getString(iColumnIndex);
		}

		iColumnIndex = _cursor.getColumnIndex("eMail");
		if (iColumnIndex != -1)
		{
			this.eMail = _cursor.getString(iColumnIndex);
		}

		iColumnIndex = _cursor.getColumnIndex("messageType");
		if (iColumnIndex != -1)
		{
			this.MessageType = _cursor.getString(iColumnIndex);
		}

		iColumnIndex = _cursor.getColumnIndex("isRead");
		if (iColumnIndex != -1)
		{
			// Any non-zero value counts as read, so both 1 and -1 give true.
			this.ReadFlag = _cursor.getInt(iColumnIndex) != 0;
		}

		iColumnIndex = _cursor.getColumnIndex("FBUserID");
		if (iColumnIndex != -1)
		{
			this.FBUserID = _cursor.getString(iColumnIndex);
		}

        iColumnIndex = _cursor.getColumnIndex("messageparameter");
        if (iColumnIndex != -1)
        {
            this.MessageParameter = _cursor.getString(iColumnIndex);
        }
	}

	public int getMessageID()
	{
		return MessageID;
	}

	public void setMessageID(int messageID)
	{
		MessageID = messageID;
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

	public int getDate()
	{
		return Date;
	}

	public void setDate(int date)
	{
		Date = date;
	}

	public String getDateFmt()
	{
		return DateFmt;
	}

	public void setDateFmt(String dateFmt)
	{
		DateFmt = dateFmt;
	}

	public String getFBUserID()
	{
		return FBUserID;
	}

	public void setFBUserID(String fBUserID)
	{
		FBUserID = fBUserID;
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

	public String getMessageType()
	{
		return MessageType;
	}

	public void setMessageType(String messageType)
	{
		MessageType = messageType;
	}

	public boolean isReadFlag()
	{
		return ReadFlag;
	}

	public void setReadFlag(boolean readFlag)
	{
		ReadFlag = readFlag;
	}

	@Override
	public int compareTo(JsonInterComMessageModel _another)
	{
		// Uses explicit comparisons and returns 1, -1 or 0, which avoids the overflow that
		// subtracting two ints could cause. Equal dates compare as 0, so a stable sort keeps their
		// order.
		return this.Date > _another.getDate() ? 1 : (
			this.Date < _another.getDate() ? -1 : 0 );
	}

    public String getMessageParameter()
    {
        return MessageParameter;
    }

    public void setMessageParameter(String messageParameter)
    {
        MessageParameter = messageParameter;
    }
	
	
}
