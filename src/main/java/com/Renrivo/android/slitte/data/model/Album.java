package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.helpers.Logger;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Ein Fotoalbum (Zeile der Tabelle albums, mit seinen Bildern aus albumimages)
 */
public class Album implements Parcelable
{
	/**
	 * Sortierungen der Albenliste (Ordinal steht in PREF_ALBUM_SORT_TYPE, 0 = wie aus der Datenbank: neueste zuerst)
	 */
	public enum eAlbumSortTypes {DateDescending, DateAscending, NameAscending, NameDescending}

	/**
	 * Every field except m_bHasAnimated is written to the parcel. writeToParcel and Album(Parcel)
	 * must keep the same order, field for field.
	 */
	private long					m_lId;
	private String					m_strName;
	private String					m_strDescription;
	private String					m_strCoverPhotoId;
	private String					m_strThumbnail;
	private long					m_lTimestamp;
	private long					m_lCreatedTimestamp;
	private long					m_lUpdatedTime;
	private int						m_iImagecount;
	private ArrayList<AlbumImage>	m_alImages;

	// Zusatzinfos fuer die Liste, nicht parceln
	private boolean					m_bHasAnimated;

	public Album()
	{
		m_lId				= 0;
		m_strName			= null;
		m_strDescription	= null;
		m_strCoverPhotoId	= null;
		m_strThumbnail		= null;
		m_lTimestamp		= 0;
		m_lCreatedTimestamp	= 0;
		m_lUpdatedTime		= 0;
		m_iImagecount		= 0;
		// A null list means the images are not loaded yet. getImages() fetches them from the
		// database on its first call.
		m_alImages			= null;
		m_bHasAnimated		= false;
	}

	protected Album(Parcel in)
	{
		m_lId				= in.readLong();
		m_strName			= in.readString();
		m_strDescription	= in.readString();
		m_strCoverPhotoId	= in.readString();
		m_strThumbnail		= in.readString();
		m_lTimestamp		= in.readLong();
		m_lCreatedTimestamp	= in.readLong();
		m_lUpdatedTime		= in.readLong();
		m_iImagecount		= in.readInt();
		m_alImages			= null;
		// A flag byte tells whether an image list follows. 0x00 leaves the list null, so it is
		// loaded from the database when first needed.
		if (in.readByte() != 0x00)
		{
			m_alImages = in.createTypedArrayList(AlbumImage.CREATOR);
		}
		// m_bHasAnimated is list state only and is never parcelled, so every unparcelled album
		// starts as not animated.
		m_bHasAnimated		= false;
	}

	/**
	 * Erstellt ein Album nur mit den Werten, die ein Ticker-Eintrag vom Typ Album kennt;
	 * die Bilder werden bei getImages() ueber die AlbumID aus der Datenbank geholt.
	 * @param _lId				AlbumID
	 * @param _strName			Name
	 * @param _strDescription	Beschreibung
	 * @param _strThumbnailUrl	URL des Vorschaubildes
	 * @return	das Album
	 */
	public static Album getDummyAlbum(long _lId, String _strName, String _strDescription, String _strThumbnailUrl)
	{
		Logger.enter();

		Album album = new Album();
		album.setId(_lId);
		album.setName(_strName);
		album.setDescription(_strDescription);
		album.setThumbnail(_strThumbnailUrl);

		return album;
	}

	/**
	 * Uebernimmt alle Werte eines anderen Albums (neuere Daten aus der Datenbank)
	 * @param _album	Album mit den neuen Werten
	 */
	public void setAllValues(Album _album)
	{
		Logger.enter();

		m_lId				= _album.getId();
		m_strName			= _album.getName();
		m_strDescription	= _album.getDescription();
		m_strCoverPhotoId	= _album.getCoverPhotoId();
		m_strThumbnail		= _album.getThumbnail();
		m_lTimestamp		= _album.getTimestamp();
		m_lCreatedTimestamp	= _album.getCreatedTimestamp();
		m_lUpdatedTime		= _album.getUpdatedTime();
		m_iImagecount		= _album.getImagecount();
		// Assigns the same list reference without copying it, so both albums see later changes to
		// that list.
		m_alImages			= _album.m_alImages;
		m_bHasAnimated		= _album.isHasAnimated();
	}

	public long getId()
	{
		return m_lId;
	}

	public void setId(long _lId)
	{
		m_lId = _lId;
	}

	public String getName()
	{
		return m_strName;
	}

	public void setName(String _strName)
	{
		m_strName = _strName;
	}

	public String getDescription()
	{
		return m_strDescription;
	}

	public void setDescription(String _strDescription)
	{
		m_strDescription = _strDescription;
	}

	public String getCoverPhotoId()
	{
		return m_strCoverPhotoId;
	}

	public void setCoverPhotoId(String _strCoverPhotoId)
	{
		m_strCoverPhotoId = _strCoverPhotoId;
	}

	/**
	 * @return	URL des Vorschaubildes des Albums
	 */
	public String getThumbnail()
	{
		return m_strThumbnail;
	}

	public void setThumbnail(String _strThumbnail)
	{
		m_strThumbnail = _strThumbnail;
	}

	public long getTimestamp()
	{
		return m_lTimestamp;
	}

	public void setTimestamp(long _lTimestamp)
	{
		m_lTimestamp = _lTimestamp;
	}

	public long getCreatedTimestamp()
	{
		return m_lCreatedTimestamp;
	}

	public void setCreatedTimestamp(long _lCreatedTimestamp)
	{
		m_lCreatedTimestamp = _lCreatedTimestamp;
	}

	public long getUpdatedTime()
	{
		return m_lUpdatedTime;
	}

	public void setUpdatedTime(long _lUpdatedTime)
	{
		m_lUpdatedTime = _lUpdatedTime;
	}

	public int getImagecount()
	{
		return m_iImagecount;
	}

	public void setImagecount(int _iImagecount)
	{
		m_iImagecount = _iImagecount;
	}

	/**
	 * Gibt die Bilder des Albums zurueck (nach Position sortiert). Beim ersten Aufruf werden sie
	 * ueber die AlbumID aus der Datenbank geladen.
	 * @return	Bilder des Albums, null wenn die Datenbank sie nicht liefern konnte
	 */
	public synchronized ArrayList<AlbumImage> getImages()
	{
		// Loads only while the list is null. If the database returns null, the next call tries
		// again. Being synchronized stops two threads from querying at once.
		if (m_alImages == null)
		{
			Logger.enter();
			m_alImages = DBAlbumsManager.getInstance().getAlbumImages(m_lId);
		}
		return m_alImages;
	}

	public boolean isHasAnimated()
	{
		return m_bHasAnimated;
	}

	public void setHasAnimated(boolean _bHasAnimated)
	{
		m_bHasAnimated = _bHasAnimated;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order must match Album(Parcel) exactly. Changing one side alone shifts every later
		// value.
		dest.writeLong(m_lId);
		dest.writeString(m_strName);
		dest.writeString(m_strDescription);
		dest.writeString(m_strCoverPhotoId);
		dest.writeString(m_strThumbnail);
		dest.writeLong(m_lTimestamp);
		dest.writeLong(m_lCreatedTimestamp);
		dest.writeLong(m_lUpdatedTime);
		dest.writeInt(m_iImagecount);
		// Writes 0x01 plus the list, or just 0x00, so a null list comes back as null rather than
		// empty.
		if (m_alImages != null)
		{
			dest.writeByte((byte) 0x01);
			dest.writeTypedList(m_alImages);
		}
		else
		{
			dest.writeByte((byte) 0x00);
		}
	}

	public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>()
	{
		@Override
		public Album createFromParcel(Parcel in)
		{
			return new Album(in);
		}

		@Override
		public Album[] newArray(int size)
		{
			return new Album[size];
		}
	};

	/**
	 * Sortiert Alben nach der gewaehlten Sortierung (Datum = Erstellungszeitpunkt)
	 */
	public static class AlbumComperator implements Comparator<Album>
	{
		private eAlbumSortTypes m_eSortType;

		public AlbumComperator(eAlbumSortTypes _eSortType)
		{
			m_eSortType = _eSortType;
		}

		@Override
		public int compare(Album _album1, Album _album2)
		{
			switch (m_eSortType)
			{
				case DateAscending:
					return compareDate(_album1, _album2);

				case NameAscending:
					return compareName(_album1, _album2);

				case NameDescending:
					// Swapping the arguments reverses the order.
					return compareName(_album2, _album1);

				// DateDescending and any other value sort newest first by created timestamp.
				case DateDescending:
				default:
					return compareDate(_album2, _album1);
			}
		}

		private static int compareDate(Album _album1, Album _album2)
		{
			// Uses explicit comparisons instead of subtraction, because a long difference cast to
			// int can overflow and flip the sign.
			if (_album1.getCreatedTimestamp() < _album2.getCreatedTimestamp()) return -1;
			if (_album1.getCreatedTimestamp() > _album2.getCreatedTimestamp()) return 1;
			return 0;
		}

		private static int compareName(Album _album1, Album _album2)
		{
			// Alben ohne Namen (Name fehlt in den Serverdaten) stehen vorn
			String strName1 = _album1.getName() == null ? "" : _album1.getName();
			String strName2 = _album2.getName() == null ? "" : _album2.getName();
			// The comparison ignores case, so "Urlaub" and "urlaub" compare as 0.
			return strName1.compareToIgnoreCase(strName2);
		}
	}
}
