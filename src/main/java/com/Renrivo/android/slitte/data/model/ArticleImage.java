/*
 * Describes one article image with its server path, delete flag, timestamp and download state,
 * built either from a JSON object or from a database cursor row. The JSON constructor joins the
 * given base path to the ImagePath value, for example "img/" plus "a.jpg" gives "img/a.jpg". The
 * cursor row already holds the full path and the downloaded state. The delete flag comes only from
 * JSON.
 */
package com.Renrivo.android.slitte.data.model;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleImage
{
	private int			m_iImageId			= 0;
	private String						m_strServerImagePath	= null;
	public boolean						m_bDeleteFlag			= false;
	public int							m_iTimeStamp	= 0;
	public boolean						m_bDownloaded			= false;

	public ArticleImage()
	{
		super();
	}

	/**
	 * A missing DeleteFlag or TimeStamp is set to false or 0. A JSONException is printed and stops
	 * parsing, so later fields keep their previous values.
	 */
	public ArticleImage(JSONObject _jsonBild, String _strBasePath)
	{
		super();
		try {
			if (_jsonBild.has("ImageID")) {
				m_iImageId = _jsonBild.getInt("ImageID");
			}
			if (_jsonBild.has("ImagePath")) {
				m_strServerImagePath = _strBasePath + _jsonBild.getString("ImagePath");
			}
			if (_jsonBild.has("DeleteFlag")) {
				m_bDeleteFlag = _jsonBild.getInt("DeleteFlag") > 0;
			} else {
				m_bDeleteFlag = false;
			}
			if (_jsonBild.has("TimeStamp")) {
				m_iTimeStamp = _jsonBild.getInt("TimeStamp");
			} else {
				m_iTimeStamp = 0;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cursor must already be on a row with all four columns. downloaded is stored as an
	 * integer where any value above 0 means true, and the delete flag stays false.
	 */
	public ArticleImage(Cursor _cursor) {
		super();
		m_iImageId = _cursor.getInt(_cursor.getColumnIndex("_id"));
		m_strServerImagePath = _cursor.getString(_cursor.getColumnIndex("serverimagepath"));
		m_iTimeStamp = _cursor.getInt(_cursor.getColumnIndex("timestamp"));
		m_bDownloaded = _cursor.getInt(_cursor.getColumnIndex("downloaded")) > 0;
	}

	public int getImageId() {
		return m_iImageId;
	}

	public void setImageId(int imageId) {
		m_iImageId = imageId;
	}

	public String getServerImagePath() {
		return m_strServerImagePath;
	}

	public void setServerImagePath(String serverImagePath) {
		m_strServerImagePath = serverImagePath;
	}

	public boolean hasDeleteFlag() {
		return m_bDeleteFlag;
	}

	public void setDeleteFlag(boolean deleteFlag) {
		m_bDeleteFlag = deleteFlag;
	}

	public int getTimeStamp() {
		return m_iTimeStamp;
	}

	public void setTimeStamp(int timeStamp) {
		m_iTimeStamp = timeStamp;
	}

	public void setDownloaded(boolean b) {
		m_bDownloaded = b;
	}

	public boolean isDownloaded() {
		return m_bDownloaded;
	}
}
