/*
 * News holds one feed entry of any kind (news, event, e-ticket, order, shared post, album, ad
 * banner and others), with the kind given by the int in m_iType. It can be built empty, copied
 * from an Event, or rebuilt from a Parcel. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order. The image view, bitmap, animation, cached time string and ad
 * banner settings are never parcelled, so an unparcelled News gets constructor defaults for them.
 * compareTo sorts newest first by creation timestamp, and getFormatedTime builds its string once
 * per instance from the type and then keeps it.
 */
package com.Renrivo.android.slitte.data.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

import java.util.ArrayList;

/**
 * Diese Klasse dient als Struktur für Informationen, welche sie betreffen. Dies sind verschiedene
 * Informationen, wie zum Beispiel News, Benachrichtigungen über eine Bestellung, Event-Benachrichtigungen
 */
public class News implements Parcelable, Comparable<News>
{
	/**
	 * Art enum für die verschiedenen Bildpositionen innerhalb des Containers
	 * (Für den newscontainer)
	 */
	public enum eImagePosition
	{
		/**
		 * Positions are stored by ordinal in m_iImagePosition and in the parcel, so inserting or
		 * reordering constants changes what already stored ints mean.
		 */
		TOP,		// Bild wird oberhalb des Textes
		BOTTOM,		// Bild unterhalb des Textes
		LEFT, 		// Bild links vom Text
		RIGHT,		// Bild rechts vom Text
		NONE		// Kein Bild
	}

    /** Mögliche Typen von News */
    public static final int TYPE_NEWS = 1;
    public static final int TYPE_EVENT = 2;
    public static final int TYPE_ORDER = 3;
    /**
     * This is the only negative type code; the Event constructor chooses it when the event's
     * e-ticket value is above zero.
     */
    public static final int TYPE_ETICKETS = -2;
    public static final int TYPE_RSS_FEED = 50;
	public static final int TYPE_SHARED = 60;
    public static final int TYPE_VIDEO = 70;
	public static final int TYPE_AD_BANNER = 80;
    public static final int TYPE_ALBUM = 90;

	// Basis Infos
	private long m_lId;
	private long m_lCreationTimestamp;
	private int m_iType;
	private String m_strName;
	private String m_strCaption;
	private String m_strMessage;
	private String m_strUrl;
    private String m_strDescription;
    /**
     * Null after the no-arg constructor, but the Parcel and Event constructors always assign a
     * list; equalBaseInfos treats two null lists as equal.
     */
    private ArrayList<NewsImage> m_alImageUrls;
    private boolean m_bDeleted = false;
	private String m_strPostedBy = "";

    // Order Items
    private int m_iOrderId;
    private int m_iOrderNo;
    private String m_strPickupTime;

    // Events
    private int m_iExpirationTimestamp;

    // Zusatzinfos für Container
    private boolean m_bSelected;
    private boolean m_bRead;
    private boolean m_fFitTitleInTitleTextView;
    private int m_iImagePosition;

    // Zusatzinfos
    private boolean m_bHasAnimated;

	// Events
	private long m_lEventStartTime;
	private String m_strTappName = "";

	// Album
	private long m_lAlbumID;
	private int m_iAlbumCount;

    // Zusatzinfos, nicht beim ArrayList speichern
    private boolean m_isImageLoaded;
	/**
	 * This field and the ones below it are not written by writeToParcel, so after unparcelling
	 * they hold the defaults set in the Parcel constructor.
	 */
	private Bitmap m_bitmapDummy = null;
	private ImageView m_ivNewsImage;
	/**
	 * Null means the display string has not been built yet; getFormatedTime fills it on first use.
	 */
	private String m_strFormatedTime = null;
	/**
	 * Every constructor starts this at 1, not 0.
	 */
	private int m_adBannerVisible;
	private int m_adBannerBeaconMinor = 0;
	private Animation m_Animation = null;
	private boolean m_AdBannerWebView = false;
	private int m_AdBannerWebViewHeight = 0;

	
	/**
	 * Standardkonstruktor initialisiert die Instanzvariablen mit sinnvollen Werten.
	 */
	public News()
	{
		m_lId = 0;
		m_lCreationTimestamp = 0;
		m_iType = 0;
		m_strName = null;
		m_strCaption = null;
		m_strMessage = null;
		m_strUrl = null;
		m_strDescription = null;
		m_alImageUrls = null;
        m_bDeleted = false;
		m_strPostedBy = "";

        // Order Itrms
        m_iOrderId = 0;
        m_iOrderNo = 0;
        m_strPickupTime = null;

        // Events
        m_iExpirationTimestamp = 0;

		// Zusatzinfos für Container und co
		m_bSelected = false;
        m_bRead = false;
        m_fFitTitleInTitleTextView = false;
        m_iImagePosition = eImagePosition.NONE.ordinal();

		// Zusatzinfos
		m_bHasAnimated = false;

		// Gruppenevents
		m_lEventStartTime = 0;
		m_strTappName = "";

		// Album
		m_lAlbumID = 0;
		m_iAlbumCount = 0;

        // Zusatzinfos, nicht beim ArrayList speichern
        m_isImageLoaded = false;
		m_bitmapDummy = null;
		// Each instance starts with its own ImageView created from the application context;
		// setNewsImageView and setAllValues can replace it.
		m_ivNewsImage = new ImageView(SlitteApp.getAppContext());
		m_strFormatedTime = null;
		m_adBannerVisible = 1;
		m_adBannerBeaconMinor = 0;
		m_Animation = null;
		m_AdBannerWebView = false;
		m_AdBannerWebViewHeight = 0;
	}

	protected News(Parcel in)
	{
		// The same defaults as the no-arg constructor are set first, so fields that the parcel
		// does not carry still get defined values.
		m_lId = 0;
		m_lCreationTimestamp = 0;
		m_iType = 0;
		m_strName = null;
		m_strCaption = null;
		m_strMessage = null;
		m_strUrl = null;
		m_strDescription = null;
		m_alImageUrls = null;
		m_bDeleted = false;
		m_strPostedBy = "";

		// Order Itrms
		m_iOrderId = 0;
		m_iOrderNo = 0;
		m_strPickupTime = null;

		// Events
		m_iExpirationTimestamp = 0;

		// Zusatzinfos für Container und co
		m_bSelected = false;
		m_bRead = false;
		m_fFitTitleInTitleTextView = false;
		m_iImagePosition = eImagePosition.NONE.ordinal();

		// Zusatzinfos
		m_bHasAnimated = false;

		// Gruppenevents
		m_lEventStartTime = 0;
		m_strTappName = "";

		// Album
		m_lAlbumID = 0;
		m_iAlbumCount = 0;

		// Zusatzinfos, nicht beim ArrayList speichern
		m_isImageLoaded = false;
		m_bitmapDummy = null;
		m_ivNewsImage = new ImageView(SlitteApp.getAppContext());
		m_strFormatedTime = null;
		m_adBannerVisible = 1;
		m_adBannerBeaconMinor = 0;
		m_Animation = null;
		m_AdBannerWebView = false;
		m_AdBannerWebViewHeight = 0;

		// Reads must follow the exact order of writeToParcel: id, creation time, event start,
		// type, then the strings. A new field has to be added at the same position in both
		// methods, or every later value shifts.
		m_lId = in.readLong();
		m_lCreationTimestamp = in.readLong();
		m_lEventStartTime = in.readLong();
		m_iType = in.readInt();
		m_strName = in.readString();
		m_strCaption = in.readString();
		m_strMessage = in.readString();
		m_strUrl = in.readString();
		m_strDescription = in.readString();
		// Booleans travel as one byte each, and any nonzero byte reads back as true.
		m_bDeleted = in.readByte() != 0x00;
		m_iOrderId = in.readInt();
		m_iOrderNo = in.readInt();
		m_strPickupTime = in.readString();
		m_iExpirationTimestamp = in.readInt();
		m_bSelected = in.readByte() != 0x00;
		m_bRead = in.readByte() != 0x00;
		m_fFitTitleInTitleTextView = in.readByte() != 0x00;
		m_iImagePosition = in.readInt();
		// A new list is handed to readList, so m_alImageUrls is never null after unparcelling even
		// if the parcel held no images.
		m_alImageUrls = new ArrayList<NewsImage>();
		in.readList(m_alImageUrls, null);
		m_strPostedBy = in.readString();
		m_strTappName = in.readString();
		m_lAlbumID = in.readLong();
		m_iAlbumCount = in.readInt();
	}

	/**
	 * Erstellt eine News aus einem Event.
	 * Folgende Informationen bleiben erhalten:
	 * - ID
	 * - Erstellungszeitpunkt
	 * - Event-Start-Zeitpunkt
	 * - Titel bzw. Kategorie
	 * - Veranstaltungsbeschreibung
	 * - Bild-URL
	 * - Eventlink
	 * @param _event
	 */
	public News (Event _event)
	{
		// allgemeine Infos:
		m_lId = 0;
		m_lCreationTimestamp = 0;
		m_iType = 0;
		m_strName = null;
		m_strCaption = null;
		m_strMessage = null;
		m_strUrl = null;
		m_strDescription = null;
		m_alImageUrls = null;
		m_bDeleted = false;
		m_strPostedBy = "";

		// Order Itrms
		m_iOrderId = 0;
		m_iOrderNo = 0;
		m_strPickupTime = null;

		// Events
		m_iExpirationTimestamp = 0;

		// Zusatzinfos für Container und co
		m_bSelected = false;
		m_bRead = false;
		m_fFitTitleInTitleTextView = false;
		m_iImagePosition = eImagePosition.NONE.ordinal();

		// Zusatzinfos
		m_bHasAnimated = false;

		// Gruppenevents
		m_lEventStartTime = 0;
		m_strTappName = "";

		// Album
		m_lAlbumID = 0;
		m_iAlbumCount = 0;

		// Zusatzinfos, nicht beim ArrayList speichern
		m_isImageLoaded = false;
		m_bitmapDummy = null;
		m_ivNewsImage = new ImageView(SlitteApp.getAppContext());
		m_strFormatedTime = null;
		m_adBannerVisible = 1;
		m_adBannerBeaconMinor = 0;
		m_Animation = null;
		m_AdBannerWebView = false;
		m_AdBannerWebViewHeight = 0;

		// An Event-built News always has a list holding exactly one NewsImage, the event's picture
		// link.
		m_alImageUrls = new ArrayList<NewsImage>();

		// allgemeine Infos setzen
		m_lId = _event.getId();
		// Creation time and event start both take the event start, so compareTo orders event
		// entries by when they begin.
		m_lCreationTimestamp = _event.getStartTimeInt();
		m_lEventStartTime = _event.getStartTimeInt();

		// Ist das Event ein Event oder ein ETicket?
		if (_event.getIsETicket() > 0)
		{
			m_iType = TYPE_ETICKETS;
		}
		else
		{
			m_iType = TYPE_EVENT;
		}

		m_strName = _event.getName();
		// A null description becomes "", so getMessage and getTrimmedMessage see text rather than
		// null for events.
		m_strMessage = _event.getDescription() == null ? "" : _event.getDescription();
		m_alImageUrls.add(new NewsImage(0, 0, _event.getPictureLink()));
		m_strUrl = _event.getURL();
	}

	/**
	 * Setzt einen Typ für die News
	 * @param _iType	Typ der News
	 */
	public void setType (int _iType)
	{
		m_iType = _iType;
	}

	/**
	 * Vergleich zweier News (Alle relevanten Basisattribute)
	 * @param _news	News, für die der Vergleich durchgeführt werden soll
	 * @return	wahr, wenn sich alle Basiswerte gleichen, sonst nicht
	 */
	public boolean equalBaseInfos (News _news)
	{
		// The identity check skips the field comparison; _news must not be null, because the next
		// line calls its getters.
		if (_news == this) return true;

		// Only id, creation time, type, name, message, image list and URL are compared; caption,
		// description, order data and the read and selected flags are ignored. TextUtils.equals
		// counts two nulls as equal, and the image lists are compared with ArrayList.equals, which
		// relies on NewsImage.equals.
		if (m_lId != _news.getId() ||
			m_lCreationTimestamp != _news.getCreationTimestamp() ||
			m_iType != _news.getType() ||
			!TextUtils.equals(m_strName, _news.getName()) ||
			!TextUtils.equals(m_strMessage, _news.getMessage()) ||
			(m_alImageUrls == null ? _news.getImageUrls() != null : !m_alImageUrls.equals(_news.getImageUrls())) ||
			!TextUtils.equals(m_strUrl, _news.getUrl()))
		{
			return false;
		}

		return true;
	}

	public long getId()
	{
		return m_lId;
	}

	public void setId(long _id)
	{
		m_lId = _id;
	}

	public long getCreationTimestamp()
	{
		return m_lCreationTimestamp;
	}

	public void setCreationTimeStamp (long _timestamp)
	{
		m_lCreationTimestamp = _timestamp;
	}

	public int getType()
	{
		return m_iType;
	}

	public String getName()
	{
		return m_strName;
	}

	public void setName(String _name)
	{
		m_strName = _name;
	}

	public String getCaption()
	{
		return m_strCaption;
	}

	public void setCaption(String _caption)
	{
		m_strCaption = _caption;
	}

	public String getMessage()
	{
		return m_strMessage;
	}

	/**
	 * Gibt die Message ohne Newline CRLF oder LF zurück
	 * @return	Message ohne Newline
	 */
	public String getTrimmedMessage ()
	{
		// Both null and "" give "", so callers never get null here.
		if (TextUtils.isEmpty(m_strMessage)) return "";
		// Steps run in order, for example "a\r\nb\rc\n" becomes "a\nb\rc\n", then "a\nbc\n", then
		// "a bc ", and is trimmed to "a bc". A lone \r is dropped rather than turned into a space,
		// so the words around it join.
		return m_strMessage.replace("\r\n", "\n").replace("\r", "").replace("\n", " ").trim();
	}

	public void setUrl(String _strUrl)
	{
		m_strUrl = _strUrl;
	}

	public String getUrl()
	{
		return m_strUrl;
	}

    public String getDescription()
    {
        return m_strDescription;
    }

    public void setDesciption (String _descrption)
    {
        m_strDescription = _descrption;
    }

    public boolean isDeleted()
    {
        return m_bDeleted;
    }

    /**
     * The stored list itself is returned, so changes made through it change this News.
     */
    public ArrayList<NewsImage> getImageUrls ()
    {
        return m_alImageUrls;
    }
	
	/**
	 * The given list is stored as is, so the caller and this News share it.
	 */
	public void setAllImageUrls (ArrayList<NewsImage> _alAllUrls)
	{
		m_alImageUrls = _alAllUrls;
	}

	public void setRead(boolean _bRead)
	{
		m_bRead = _bRead;
	}

	public boolean isRead ()
	{
		return m_bRead;
	}

	public void setFitTitleInTitleTextView(boolean _fFitTitleInTitleTextView)
	{
		m_fFitTitleInTitleTextView = _fFitTitleInTitleTextView;
	}

	public boolean fitTitleInTitleTextView ()
	{
		return m_fFitTitleInTitleTextView;
	}

    public int getOrderId()
    {
        return m_iOrderId;
    }

    public void setOrderId(int _orderid)
    {
        m_iOrderId = _orderid;
    }

    public int getOrderNo()
    {
        return m_iOrderNo;
    }

    public void setOrderNo(int _orderNo)
    {
        m_iOrderNo = _orderNo;
    }

    public String getPickupTime()
    {
        return m_strPickupTime;
    }

    public void setPickUpTime(String _pickupTime)
    {
        m_strPickupTime = _pickupTime;
    }

    public int getExpirationTimestamp()
    {
        return m_iExpirationTimestamp;
    }

    public void setExpirationTime(int _expirationTime)
    {
        m_iExpirationTimestamp = _expirationTime;
    }

	public void setSelected (boolean _bSelected)
	{
		m_bSelected = _bSelected;
	}

	public boolean isSelected ()
	{
		return m_bSelected;
	}

	public int getImagePosition()
	{
		return m_iImagePosition;
	}

	public void setImagePosition(int _iImagePosition)
	{
		m_iImagePosition = _iImagePosition;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Write order must match the Parcel constructor field for field.
		dest.writeLong(m_lId);
		dest.writeLong(m_lCreationTimestamp);
		dest.writeLong(m_lEventStartTime);
		dest.writeInt(m_iType);
		dest.writeString(m_strName);
		dest.writeString(m_strCaption);
		dest.writeString(m_strMessage);
		dest.writeString(m_strUrl);
		dest.writeString(m_strDescription);
		dest.writeByte((byte) (m_bDeleted ? 0x01 : 0x00));
		dest.writeInt(m_iOrderId);
		dest.writeInt(m_iOrderNo);
		dest.writeString(m_strPickupTime);
		dest.writeInt(m_iExpirationTimestamp);
		dest.writeByte((byte) (m_bSelected ? 0x01 : 0x00));
		dest.writeByte((byte) (m_bRead ? 0x01 : 0x00));
		dest.writeByte((byte) (m_fFitTitleInTitleTextView ? 0x01 : 0x00));
		dest.writeInt(m_iImagePosition);
		dest.writeList(m_alImageUrls);
		dest.writeString(m_strPostedBy);
		dest.writeString(m_strTappName);
		dest.writeLong(m_lAlbumID);
		dest.writeInt(m_iAlbumCount);
	}

	/**
	 * Android finds this field by name to rebuild News objects, and it delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>()
	{
		@Override
		public News createFromParcel(Parcel in)
		{
			return new News(in);
		}

		@Override
		public News[] newArray(int size)
		{
			return new News[size];
		}
	};

	/**
	 * Sortiert absteigend nach Erstellungszeitpunkt (neueste zuerst)
	 */
	@Override
	public int compareTo(News _another)
	{
		// Larger timestamps come first: 200 against 100 gives -1, so 200 sorts ahead. Equal
		// timestamps give 0, so entries with the same time keep no defined order between them.
		if (this.m_lCreationTimestamp > _another.getCreationTimestamp()) return -1;
		if (this.m_lCreationTimestamp < _another.getCreationTimestamp()) return 1;
		return 0;
	}

	public boolean isHasAnimated()
	{
		return m_bHasAnimated;
	}

	public void setHasAnimated(boolean _bHasAnimated)
	{
		m_bHasAnimated = _bHasAnimated;
	}

	public String getPostedBy ()
	{
		return m_strPostedBy;
	}

	/**
	 * Setzt das Ersteller Tapp
	 * @param _strPostedBy	Ersteller Tapp
	 */
	public void setPostedBy (String _strPostedBy)
	{
		m_strPostedBy = _strPostedBy;
	}

	/**
	 * Getter für den Event Startzeitpunkt
	 * @return	Startzeitpunkt als UnixTimeStamp
	 */
	public long getEventStartTime()
	{
		return m_lEventStartTime;
	}

	/**
	 * Setter für den Event Startzeitpunkt
	 * @param _lEventStartTime	Startzeitpunkt als UnixTimeStamp
	 */
	public void setEventStartTime(long _lEventStartTime)
	{
		m_lEventStartTime = _lEventStartTime;
	}

	public String getTappName()
	{
		return m_strTappName;
	}

	public void setTappName(String _strTappName)
	{
		m_strTappName = _strTappName;
	}

	/**
	 * setter for messages
	 * @param _strMessage	message string
	 */
	public void setMessages (String _strMessage)
	{
		Logger.enter();
		m_strMessage = _strMessage;
	}

	/**
	 * Setzt die ID des Albums, zu dem dieses Post gehört
	 * @param _lAlbumID		AlbumID
	 */
	public void setAlbumID (long _lAlbumID)
	{
		m_lAlbumID = _lAlbumID;
	}

	/**
	 * Gibt die ID des Albums zurück, zu dem dieses Post gehört
	 * @return	AlbumID
	 */
	public long getAlbumID ()
	{
		return m_lAlbumID;
	}

	public void setAlbumCount (int _iAlbumCount)
	{
		m_iAlbumCount = _iAlbumCount;
	}

	public int getAlbumCount ()
	{
		return m_iAlbumCount;
	}

	// Zusatzinfos, nicht beim ArrayList speichern
	public Bitmap getBitmapDummy ()
	{
		return m_bitmapDummy;
	}

	public void setBitmapDummy (Bitmap _bitmapDummy)
	{
		m_bitmapDummy = _bitmapDummy;
	}

	public void setNewsImageView (ImageView _im)
	{
		m_ivNewsImage = _im;
	}

	public ImageView getNewsImageView ()
	{
		return m_ivNewsImage;
	}

	public boolean isImageLoaded()
	{
		return m_isImageLoaded;
	}

	public void setIsImageLoaded(boolean _isLoaded)
	{
		m_isImageLoaded = _isLoaded;
	}

	public void setAnimation (Animation _ani)
	{
		m_Animation = _ani;
	}

	public Animation getAnimation ()
	{
		return m_Animation;
	}

	/**
	 * Gibt den formatierten Zeitpunkt zurück
	 * @return	Zeit als String
	 */
	public String getFormatedTime()
	{

		// Once built, the string stays, so later changes to type, timestamps or album count do not
		// show until m_strFormatedTime is replaced, for example by setAllValues.
		if (m_strFormatedTime == null)
		{
			m_strFormatedTime = prepareFormatedTime(this);
		}
		return m_strFormatedTime;
	}

	/**
	 * Methode zum Erzeugen des Datums- und Zeitstrings (gleiches Ausgabeformat wie getFormatedTime)
	 * @param _news	News für die das Datum und die Zeit erzeugt werden soll
	 * @return	Datums- und Zeitstring
	 */
	private String prepareFormatedTime (News _news)
	{
		// Called with this, so _news is always the same instance whose field receives the result.
		String strFormatedTime = null;
		switch (_news.getType())
		{
			// Only TYPE_EVENT uses the event start time. TYPE_SHARED and the default branch both
			// format the creation timestamp and give the same result.
			case TYPE_EVENT:
				strFormatedTime = StaticMethods.getNewsDateTime(_news.getEventStartTime());
				break;

			case TYPE_SHARED:
				strFormatedTime = StaticMethods.getNewsDateTime(_news.getCreationTimestamp());
				break;

			// With count 1 the result is date + ", " + "1" + album_photo_text; with 0 or 5 it uses
			// album_photos_text. No space is added after the number, so any space must come from
			// the resource string.
			case TYPE_ALBUM:
				int iImageCount = _news.getAlbumCount();
				String strDate = StaticMethods.getNewsDateTime(_news.getCreationTimestamp());
				strFormatedTime = strDate + ", " + iImageCount +
						(iImageCount == 1 ? SlitteApp.getAppContext().getString(R.string.album_photo_text) : SlitteApp.getAppContext().getString(R.string.album_photos_text));
				break;

			default:
				strFormatedTime = StaticMethods.getNewsDateTime(_news.getCreationTimestamp());
				break;
		}
		return strFormatedTime;
	}

	public void setAdBannerVisbibility (int _value)
	{
		m_adBannerVisible = _value;
	}

	public int getAdBannerVisbibility ()
	{
		return m_adBannerVisible;
	}

	public void setAdBannerBeaconMinor (int _value)
	{
		m_adBannerBeaconMinor = _value;
	}

	public int getAdBannerBeaconMinor ()
	{
		return m_adBannerBeaconMinor;
	}

	public void setIsAdBannerWebView (boolean _value)
	{
		m_AdBannerWebView = _value;
	}

	public boolean IsAdBannerWebView ()
	{
		return m_AdBannerWebView;
	}

	public void setAdBannerWebViewHeight (int _value)
	{
		m_AdBannerWebViewHeight = _value;
	}

	public int getAdBannerWebViewHeight ()
	{
		return m_AdBannerWebViewHeight;
	}

	/**
	 * Copies content and display state from _newNews but keeps this entry's id, creation time,
	 * type, read and selected flags, order data, poster, tapp name and ad banner settings. The
	 * image list and ImageView are shared by reference, not copied.
	 */
	public void setAllValues (News _newNews)
	{
		m_strName = _newNews.getName();
		m_strCaption = _newNews.getCaption();

		m_strMessage = _newNews.getMessage();

		m_strUrl = _newNews.getUrl();
		m_strDescription = _newNews.getDescription();
		m_alImageUrls = _newNews.getImageUrls();
		m_iImagePosition = _newNews.getImagePosition();
		m_bHasAnimated = _newNews.isHasAnimated();
		// Resetting the loaded flag and the bitmap means the image for the new content has to be
		// loaded again.
		m_isImageLoaded = false;
		m_lEventStartTime = _newNews.getEventStartTime();
		m_lAlbumID = _newNews.getAlbumID();
		m_iAlbumCount = _newNews.getAlbumCount();
		m_bitmapDummy = null;
		m_ivNewsImage = _newNews.getNewsImageView();
		// getFormatedTime on _newNews builds that instance's string from its own type and
		// timestamps if it is not cached yet, so the text can reflect a creation time this entry
		// does not keep.
		m_strFormatedTime = _newNews.getFormatedTime();
	}
}
