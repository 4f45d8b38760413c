/*
 * Holds one album picture, built either from the current row of a database cursor or back from a
 * Parcel, and exposes its values read-only. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, and CREATOR links the two so lists of pictures can travel
 * inside a parcelled Album. The static deleteImages removes the cached picture and thumbnail
 * files, found by the last URL segment inside the album image folder.
 */
package com.Renrivo.android.slitte.data.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;

import java.io.File;

/**
 * Ein Bild eines Albums (Zeile der Tabelle albumimages)
 */
public class AlbumImage implements Parcelable
{
	private long	m_lId;
	private String	m_strName;
	private long	m_lAlbumId;
	private long	m_lTimestamp;
	private int		m_iPosition;
	private String	m_strSource;
	private int		m_iWidth;
	private int		m_iHeight;
	private String	m_strThumbnail;

	/**
	 * Erstellt das Bild aus der aktuellen Zeile eines Cursors ueber albumimages
	 * @param _cursor	Cursor auf der Zeile
	 */
	public AlbumImage(Cursor _cursor)
	{
		Logger.enter();

		// Each column is looked up by name; when the query lacks a column, getColumnIndex returns
		// -1 and the field keeps its Java default (0 or null), so a cursor with only some columns
		// still builds an object.
		int iCursorColumnIndex = _cursor.getColumnIndex("_id");
		if (iCursorColumnIndex != -1)
		{
			m_lId = _cursor.getLong(iCursorColumnIndex);
		}

		iCursorColumnIndex = _cursor.getColumnIndex("name");
		if (iCursorColumnIndex != -1)
		{
			m_strName = _cursor.getString(iCursorColumnIndex);
		}

		iCursorColumnIndex = _cursor.getColumnIndex("albumid");
		if (iCursorColumnIndex != -1)
		{
			m_lAlbumId = _cursor.getLong(iCursorColumnIndex);
		}

		iCursorColumnIndex = _cursor.getColumnIndex("timestamp");
		if (iCursorColumnIndex != -1)
		{
			m_lTimestamp = _cursor.getLong(iCursorColumnIndex);
		}

		iCursorColumnIndex = _cursor.getColumnIndex("position");
		if (iCursorColumnIndex != -1)
		{
			m_iPosition = _cursor.getInt(iCursorColumnIndex);
		}

		iCursorColumnIndex = _cursor.getColumnIndex("source");
		if (iCursorColumnIndex != -1)
		{
			m_strSource = _cursor.getString(iCursorColumnIndex);
		}

		iCursorColumnIndex = _cursor.getColumnIndex("width");
		if (iCursorColumnIndex != -1)
		{
			m_iWidth = _cursor.getInt(iCursorColumnIndex);
		}

		iCursorColumnIndex = _cursor.getColumnIndex("height");
		if (iCursorColumnIndex != -1)
		{
			m_iHeight = _cursor.getInt(iCursorColumnIndex);
		}

		iCursorColumnIndex = _cursor.getColumnIndex("thumbnail");
		if (iCursorColumnIndex != -1)
		{
			m_strThumbnail = _cursor.getString(iCursorColumnIndex);
		}
	}

	/**
	 * Reads long, String, long, long, int, String, int, int, String, which must match
	 * writeToParcel one for one; changing the order or a type on only one side shifts every later
	 * value.
	 */
	protected AlbumImage(Parcel in)
	{
		m_lId			= in.readLong();
		m_strName		= in.readString();
		m_lAlbumId		= in.readLong();
		m_lTimestamp	= in.readLong();
		m_iPosition		= in.readInt();
		m_strSource		= in.readString();
		m_iWidth		= in.readInt();
		m_iHeight		= in.readInt();
		m_strThumbnail	= in.readString();
	}

	/**
	 * Loescht die zwischengespeicherten Dateien eines Albumbildes (Bild und Vorschaubild),
	 * damit geaenderte Bilder neu geladen werden
	 * @param _strSource		URL des Bildes (darf null sein)
	 * @param _strThumbnail		URL des Vorschaubildes (darf null sein)
	 */
	public static void deleteImages(String _strSource, String _strThumbnail)
	{
		Logger.enter();

		// Either URL may be null or empty, because deleteImage returns early in that case.
		deleteImage(_strSource);
		deleteImage(_strThumbnail);
	}

	private static void deleteImage(String _strUrl)
	{
		if (_strUrl == null || _strUrl.length() == 0)
		{
			return;
		}

		// die Datei liegt unter dem letzten Teil der URL im Albumbilder-Ordner
		String[] straSplits = _strUrl.split("/");
		String strFileName = straSplits[straSplits.length - 1];
		if (strFileName.length() == 0)
		{
			return;
		}

		File file = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.AlbumImage, strFileName));
		// The exists check comes first so a picture that was never cached logs nothing; only a
		// failed delete of an existing file is logged.
		if (file.exists() && !file.delete())
		{
			Logger.e("Albumbild \"" + file.getAbsolutePath() + "\" konnte nicht geloescht werden!");
		}
	}

	public long getId()
	{
		return m_lId;
	}

	public String getName()
	{
		return m_strName;
	}

	public long getAlbumId()
	{
		return m_lAlbumId;
	}

	public long getTimestamp()
	{
		return m_lTimestamp;
	}

	public int getPosition()
	{
		return m_iPosition;
	}

	public String getSource()
	{
		return m_strSource;
	}

	public int getWidth()
	{
		return m_iWidth;
	}

	public int getHeight()
	{
		return m_iHeight;
	}

	public String getThumbnail()
	{
		return m_strThumbnail;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(m_lId);
		dest.writeString(m_strName);
		dest.writeLong(m_lAlbumId);
		dest.writeLong(m_lTimestamp);
		dest.writeInt(m_iPosition);
		dest.writeString(m_strSource);
		dest.writeInt(m_iWidth);
		dest.writeInt(m_iHeight);
		dest.writeString(m_strThumbnail);
	}

	/**
	 * Album uses this creator through createTypedArrayList to rebuild its picture list.
	 */
	public static final Parcelable.Creator<AlbumImage> CREATOR = new Parcelable.Creator<AlbumImage>()
	{
		@Override
		public AlbumImage createFromParcel(Parcel in)
		{
			return new AlbumImage(in);
		}

		@Override
		public AlbumImage[] newArray(int size)
		{
			return new AlbumImage[size];
		}
	};
}
