/*
 * Holds one message thread for display. It is built in one of four ways: from JSON handed to the
 * BaseJSONModel constructor, from the current row of a database cursor, as a headline row that
 * carries only a subject, or as a marker item flagged as a new message. Lists of threads sort
 * newest first through compareTo on LastDate. The formatted date and view-time strings are not
 * derived here; callers set them.
 */
package com.Renrivo.android.slitte.json.intercom;

import android.database.Cursor;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonInterComThreadModel extends BaseJSONModel implements Comparable<JsonInterComThreadModel> {

	/**
	 * In seconds when filled from a cursor; it is also the only sort key.
	 */
	private int LastDate;
	private String Subject;
	private String LastDateFmt;
	private boolean ReadFlag;
	private ArrayList<JsonInterComMessageModel> Messages;
	private String Name;
	private String UserUID;
	private String ThreadUID;
	private String FBUserID;
	private boolean mIsHeadline = false;
	private boolean mIsNewMessage = false;
	private String m_ViewTimeString = null;
	
	public JsonInterComThreadModel() {
	}

	public JsonInterComThreadModel(JSONObject _json) throws Exception {
		super(_json);
	}
	
	/**
	 * Reads only the columns the cursor row has, so a missing column leaves its field at the Java
	 * default (null, 0 or false). The cursor must already be positioned on a row.
	 */
	public JsonInterComThreadModel(Cursor _cursor) {
		int index = _cursor.getColumnIndex("threadUID");
		if(index != -1)
			this.ThreadUID = _cursor.getString(index);
		
		// stored in milliseconds, kept in seconds
		index = _cursor.getColumnIndex("lastEntryDate");
		if(index != -1)
			this.LastDate = (int)(_cursor.getLong(index) / 1000);
		
		index = _cursor.getColumnIndex("isRead");
		// Any nonzero value counts as read.
		if(index != -1)
			this.ReadFlag = _cursor.getInt(index) != 0;
		
		index = _cursor.getColumnIndex("subject");
		if(index != -1)
			this.Subject = _cursor.getString(index);
		
		index = _cursor.getColumnIndex("SelfChosenName");
		if(index != -1)
			this.Name = _cursor.getString(index);
		
		index = _cursor.getColumnIndex("FBUserID");
		if(index != -1)
			this.FBUserID = _cursor.getString(index);
		
		index = _cursor.getColumnIndex("userUID");
		if(index != -1)
			this.UserUID = _cursor.getString(index);
		
		index = _cursor.getColumnIndex("message");
		// A row with a message column gets a one-item list, and that message is built from the
		// same cursor row.
		if(index != -1){
			this.Messages = new ArrayList<JsonInterComMessageModel>();
			this.Messages.add(new JsonInterComMessageModel(_cursor));
		}
	}
	
	public JsonInterComThreadModel(String _subject) {
		this.Subject = _subject;
		// Marks the item as a headline, so IsHeadline reports true; all other fields stay unset.
		this.mIsHeadline = true;
	}
	
	public JsonInterComThreadModel(boolean _isNewMessageItem) {
		this.mIsNewMessage = _isNewMessageItem;
	}
	
	
	/**
	 * Replaces any earlier list. Array slots that are not JSON objects become null entries, so
	 * list positions match array positions.
	 */
	private void fillCollection(String name, JSONArray values)
			throws Exception {

		this.Messages = new ArrayList<JsonInterComMessageModel>();
		for (int i = 0; i < values.length(); i++) {
			JSONObject obj = values.optJSONObject(i);
			if (!JSONObject.NULL.equals(obj)) {
				this.Messages.add(new JsonInterComMessageModel(obj));
			} else {
				this.Messages.add(null);
			}
		}
	}

	public String getThreadUID() {
		return ThreadUID;
	}

	public void setThreadUID(String threadUID) {
		ThreadUID = threadUID;
	}

	public int getLastDate() {
		return LastDate;
	}

	public void setLastDate(int lastDate) {
		LastDate = lastDate;
	}

	public String getLastDateFmt() {
		return LastDateFmt;
	}

	public void setLastDateFmt(String lastDateFmt) {
		LastDateFmt = lastDateFmt;
	}

	public String getSubject() {
		return Subject;
	}

	public void setSubject(String subject) {
		Subject = subject;
	}

	public boolean isReadFlag() {
		return ReadFlag;
	}

	public void setReadFlag(boolean readFlag) {
		ReadFlag = readFlag;
	}

	public ArrayList<JsonInterComMessageModel> getMessages() {
		return Messages;
	}

	public void setMessages(ArrayList<JsonInterComMessageModel> messages) {
		Messages = messages;
	}

	/**
	 * Orders by LastDate, descending. 200 against 100 returns -1, so the thread with 200 sorts
	 * first; equal dates return 0.
	 */
	@Override
	public int compareTo(JsonInterComThreadModel _another) {
		int dateA = this.LastDate;
		int dateB = _another.getLastDate();

		if (dateA > dateB) {
			return -1;
		} else if (dateA < dateB) {
			return 1;
		} else {
			return 0;
		}
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getUserUID() {
		return UserUID;
	}

	public void setUserUID(String userUID) {
		UserUID = userUID;
	}

	public String getFBUserID() {
		return FBUserID;
	}

	public void setFBUserID(String fBUserID) {
		FBUserID = fBUserID;
	}
	
	public void setIsHeadline(boolean _isHeadline)
	{
		mIsHeadline = _isHeadline;
	}
	
	public boolean IsHeadline()
	{
		return mIsHeadline;
	}
	
	public boolean isNewMessageItem()
	{
		return mIsNewMessage;
	}

	public void setViewTimeString(String timeString) {
		m_ViewTimeString = timeString;
	}
	
	public String getViewTimeString()
	{
		return m_ViewTimeString;
	}
}
