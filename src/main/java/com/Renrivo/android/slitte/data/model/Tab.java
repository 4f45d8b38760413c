/*
 * Describes one tab of a location: its name, display flag, sort position, text, URL, icon and
 * several display options. A tab is filled from a JSON object through set(), copied from another
 * tab, created from a name and text alone, or rebuilt from a Parcel written by writeToParcel.
 * Every constructor first resets all fields to the same defaults before filling them. compareTo
 * orders tabs by sort id, and hasChanged reports whether the visible content of another tab
 * differs. The static arrays group some of the tab name constants into two sets.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.Renrivo.android.slitte.Globals.eDataTypes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container class for a ToBit Tab.
 *
 */
public class Tab implements Comparable<Tab>, Parcelable
{
	public static final String 	TAB_ARGS_URL 			= "TAB_ARGS_URL";
	public static final String 	TAB_ARGS_TEXT 			= "TAB_ARGS_TEXT";
	public static final String 	TAB_ARGS_PARCEL 		= "TAB_ARGS_PARCEL";
	public static final String 	TAB_ARGS_BROWSERS 		= "TAB_ARGS_BROWSERS";

	/**
	 * Known tab names, matched against the Name value; set() itself compares only against
	 * TAB_ARTICLES.
	 */
	public static final String 	TAB_ACTIVE_CARDS 		= "ActiveCards";
	public static final String 	TAB_ACCOUNT 			= "Account";
	public static final String 	TAB_ALBUMS 				= "Albums";
	public static final String 	TAB_ARTICLES 			= "Articles";
	public static final String 	TAB_ETICKETS 			= "eTickets";
	public static final String 	TAB_INFO 				= "Info";
	public static final String 	TAB_CONFIG 				= "Config";
	public static final String 	TAB_LOCATION 			= "LocationData";
	public static final String 	TAB_OPEN_BOOKINGS 		= "OpenBookings";
	public static final String 	TAB_ROOMS 				= "Rooms";
	public static final String 	TAB_SCHEDULER 			= "Scheduler";
	public static final String 	TAB_TABLES 				= "Tables";
	public static final String 	TAB_TICKER 				= "Ticker";
	public static final String 	TAB_INTERCOM 			= "Intercom";
	public static final String	TAB_KIOSK_MODE			= "KioskMode";
	public static final String 	TAB_ABOUT_APP 			= "About";

	public static final String 	TAB_MORE 				= "More";

	/**
	 * TAB_ACCOUNT, TAB_CONFIG, TAB_INTERCOM, TAB_ABOUT_APP and TAB_MORE belong to neither array.
	 */
	public static final String[] TOBIT_TABS = {	TAB_ALBUMS,
												TAB_ARTICLES,
												TAB_ETICKETS,
												TAB_INFO,
												TAB_LOCATION,
												TAB_ROOMS,
												TAB_SCHEDULER,
												TAB_TABLES,
												TAB_TICKER};

	// Tabs nur für Locations mit ChaynsPro-Lizenz
	public static final String[] PRO_TABS = {	TAB_ACTIVE_CARDS, TAB_OPEN_BOOKINGS, TAB_KIOSK_MODE};

	private String 		m_strName;
	private boolean 	m_bDisplay;
	/**
	 * Written back on its own by toJSONTimestamp.
	 */
	private long 		m_lTimestamp;
	/**
	 * Ordering key for compareTo, sorted ascending.
	 */
	private int 		m_iSortId;
	private String 		m_strText;
	private String 		m_strUrl;
	/**
	 * Runtime flags that are never read from JSON but are kept across parcelling.
	 */
	private boolean 	m_bUrlLoaded;
	private String 		m_strBrowser;
	private String 		m_strIcon;
	private int 		m_iTappTypeID;
	private String 		m_strHintText;
	private boolean		m_bIsSelected;
	private int			m_iRssListType;
	private boolean 	m_bShowRSSDate;
	private String 		m_strIntroText;
	private String 		m_strTappImage;
	private String 		m_strHeadline;
	/**
	 * Defaults to -1 and keeps that value unless the JSON has a TappID key or a setter or parcel
	 * supplies one.
	 */
	private int 		m_iTappID;
	/**
	 * Null until a UserGroupIds array is read; after that it holds its integers in array order.
	 */
	private ArrayList<Integer>	m_UACIDs;
	/**
	 * Defaults to eDataTypes.All and is never read from JSON.
	 */
	private eDataTypes	m_dataType;

	/**
	 * Default Constructor.
	 */
	public Tab()
	{
		// The same default block opens all five constructors, so a new field must be added to
		// every copy. The RSS date flag starts as true here.
		m_strName 				= null;
        m_bDisplay 				= false;
        m_lTimestamp 			= 0;
        m_iSortId 				= 0;
        m_strText 				= null;
        m_strUrl 				= null;
        m_bUrlLoaded 			= false;
        m_strBrowser 			= null;
        m_strIcon 				= null;
        m_iTappTypeID 			= 0;
        m_strHintText 			= null;
		m_bIsSelected 			= false;
		m_iRssListType			= 0;
		m_bShowRSSDate 			= true;
		m_strIntroText			= null;
		m_strTappImage 			= null;
		m_strHeadline 			= null;
		m_iTappID				= -1;
		m_UACIDs				= null;
		m_dataType				= eDataTypes.All;
	}

	/**
	 * Constructor with JSONObject as parameter.
	 * @param _jsonTab JSONObject contains Tab data.
	 */
	public Tab(JSONObject _jsonTab)
	{
		m_strName 				= null;
        m_bDisplay 				= false;
        m_lTimestamp 			= 0;
        m_iSortId 				= 0;
        m_strText 				= null;
        m_strUrl 				= null;
        m_bUrlLoaded 			= false;
        m_strBrowser 			= null;
        m_strIcon 				= null;
        m_iTappTypeID 			= 0;
        m_strHintText 			= null;
		m_bIsSelected 			= false;
		m_iRssListType			= 0;
		m_bShowRSSDate 			= true;
		m_strIntroText			= null;
		m_strTappImage 			= null;
		m_strHeadline 			= null;
		m_iTappID				= -1;
		m_UACIDs				= null;
		m_dataType				= eDataTypes.All;

		set(_jsonTab);
	}

	/**
	 * Constructor with Tab as parameter.
	 * Copy constructor.
	 */
	public Tab(Tab _tab)
	{
		m_strName 				= null;
        m_bDisplay 				= false;
        m_lTimestamp 			= 0;
        m_iSortId 				= 0;
        m_strText 				= null;
        m_strUrl 				= null;
        m_bUrlLoaded 			= false;
        m_strBrowser 			= null;
        m_strIcon 				= null;
        m_iTappTypeID 			= 0;
        m_strHintText 			= null;
		m_bIsSelected 			= false;
		m_iRssListType			= 0;
		m_bShowRSSDate 			= true;
		m_strIntroText			= null;
		m_strTappImage 			= null;
		m_strHeadline 			= null;
		m_iTappID				= -1;
		m_UACIDs				= null;
		m_dataType				= eDataTypes.All;

		// Values are taken through the getters. The UAC id list is shared rather than copied, and
		// the URL-loaded, selected and RSS date flags and the data type keep their defaults.
		m_strName = _tab.getName();
        m_bDisplay = _tab.isDisplayed();
        m_lTimestamp = _tab.getTimestamp();
        m_iSortId = _tab.getSortId();
        m_strText = _tab.getText();
        m_strUrl = _tab.getUrl();
        m_strBrowser = _tab.getBrowser();
        m_strIcon = _tab.getIcon();
        m_iTappTypeID = _tab.getTappTypeID();
        m_strHintText = _tab.getHintText();
        m_iRssListType = _tab.getRssDisplayType();
        m_strIntroText = _tab.getIntroText();
		m_strTappImage = _tab.getTappImage();
		m_strHeadline = _tab.getHeadline();
		m_iTappID = _tab.getTappID();
		m_UACIDs = _tab.getUACIDs();
	}

	/**
	 * Special Constructor for a tab which has no representation in ToBIT.
	 */
	public Tab(String _strName, String _strText)
	{
		m_strName 				= null;
        m_bDisplay 				= false;
        m_lTimestamp 			= 0;
        m_iSortId 				= 0;
        m_strText 				= null;
        m_strUrl 				= null;
        m_bUrlLoaded 			= false;
        m_strBrowser 			= null;
        m_strIcon 				= null;
        m_iTappTypeID 			= 0;
        m_strHintText 			= null;
		m_bIsSelected 			= false;
		m_iRssListType			= 0;
		m_bShowRSSDate 			= true;
		m_strIntroText			= null;
		m_strTappImage 			= null;
		m_strHeadline 			= null;
		m_iTappID				= -1;
		m_UACIDs				= null;
		m_dataType				= eDataTypes.All;

		// Only the name and text are set; everything else keeps its default, including sort id 0
		// and TappID -1.
		m_strName = _strName;
        m_strText = _strText;
	}

	protected Tab(Parcel in)
	{
		m_strName 				= null;
        m_bDisplay 				= false;
        m_lTimestamp 			= 0;
        m_iSortId 				= 0;
        m_strText 				= null;
        m_strUrl 				= null;
        m_bUrlLoaded 			= false;
        m_strBrowser 			= null;
        m_strIcon 				= null;
        m_iTappTypeID 			= 0;
        m_strHintText 			= null;
		m_bIsSelected 			= false;
		m_iRssListType			= 0;
		m_bShowRSSDate 			= true;
		m_strIntroText			= null;
		m_strTappImage 			= null;
		m_strHeadline 			= null;
		m_iTappID				= -1;
		m_UACIDs				= null;
		m_dataType				= eDataTypes.All;

		// Reads the fields in exactly the order writeToParcel writes them. A change to one side
		// must be mirrored on the other, or every later field is read from the wrong bytes.
		m_strName = in.readString();
		// Booleans travel as one byte, 1 for true and 0 for false.
		m_bDisplay = in.readByte() != 0;
		m_lTimestamp = in.readLong();
		m_iSortId = in.readInt();
		m_strText = in.readString();
		m_strUrl = in.readString();
		m_bUrlLoaded = in.readByte() != 0;
		m_strBrowser = in.readString();
		m_strIcon = in.readString();
		m_iTappTypeID = in.readInt();
		m_strHintText = in.readString();
		m_bIsSelected = in.readByte() == 1;
		m_iTappID = in.readInt();
		m_iRssListType = in.readInt();
		m_bShowRSSDate = in.readByte() != 0;
		m_strIntroText = in.readString();
		m_strTappImage = in.readString();
		m_strHeadline = in.readString();
		// The list is rebuilt using Integer's class loader.
		m_UACIDs = in.readArrayList(Integer.class.getClassLoader());
		m_dataType = (eDataTypes) in.readSerializable();
	}


	/**
	 * Keys fall into two groups. Name, Display, SortID, Text, URL, Browser, Icon and ShowRSSDate
	 * are reset when absent, while the other keys only overwrite when present, so calling set()
	 * again on an existing tab can keep older values for those.
	 */
	public void set(JSONObject _jsonTab)
	{
		try
		{
			if(!_jsonTab.isNull("Name"))
				m_strName = _jsonTab.getString("Name");
			else
				m_strName = null;
			// Any positive Display number counts as shown; 0 or a negative number hides the tab.
			if(_jsonTab.has("Display"))
				m_bDisplay = _jsonTab.getInt("Display") > 0 ? true : false;
			else
				m_bDisplay = false;
			if(_jsonTab.has("TimeStamp"))
				m_lTimestamp = _jsonTab.getLong("TimeStamp");
			if(_jsonTab.has("SortID"))
				m_iSortId = _jsonTab.getInt("SortID");
			else
				m_iSortId = 0;
			if(!_jsonTab.isNull("Text"))
				m_strText = _jsonTab.getString("Text");
			else
				m_strText = null;
			if(!_jsonTab.isNull("URL"))
				m_strUrl = _jsonTab.getString("URL");
			else
				m_strUrl = null;
			if(!_jsonTab.isNull("Browser"))
				m_strBrowser = _jsonTab.getString("Browser");
			else
				m_strBrowser = null;
			if(!_jsonTab.isNull("Icon"))
				m_strIcon = _jsonTab.getString("Icon");
			else
				m_strIcon = null;
			if(!_jsonTab.isNull("RSSDisplayType"))
				m_iRssListType = _jsonTab.getInt("RSSDisplayType");
			// Only the value 1 turns the RSS date on. A missing key turns it off, even though the
			// constructors start it as true.
			if(!_jsonTab.isNull("ShowRSSDate"))
				m_bShowRSSDate = _jsonTab.getInt("ShowRSSDate") == 1;
			else
				m_bShowRSSDate = false;

			// optInt and optString yield 0 and an empty string for missing keys, and an empty hint
			// is then turned into null.
			m_iTappTypeID = _jsonTab.optInt("TappTypeID");
			m_strHintText = _jsonTab.optString("HintText");
			if(m_strHintText.equalsIgnoreCase(""))
				m_strHintText = null;
			// For the Articles tab, a present IntroText replaces the hint text read just above.
			if(!_jsonTab.isNull("IntroText") && m_strName.equals(TAB_ARTICLES))
				m_strHintText = _jsonTab.getString("IntroText");

			if(!_jsonTab.isNull("TappImagePath"))
				m_strTappImage = _jsonTab.getString("TappImagePath");

			// Headline only overwrites when non-empty, so an empty value keeps the previous
			// headline.
			if(_jsonTab.has("Headline"))
			{
				String strPreHeadline = _jsonTab.getString("Headline");
				if (strPreHeadline != null && !TextUtils.isEmpty(strPreHeadline))
					m_strHeadline = strPreHeadline;
			}

			if(_jsonTab.has("TappID"))
				m_iTappID = _jsonTab.getInt("TappID");

			// Each time UserGroupIds is present, a fresh list replaces any earlier one.
			if (_jsonTab.has("UserGroupIds"))
			{
				JSONArray jaUACGroupIds = _jsonTab.getJSONArray("UserGroupIds");
				m_UACIDs = new ArrayList<Integer>();
				for(int i = 0; i < jaUACGroupIds.length(); i++)
				{
					m_UACIDs.add(jaUACGroupIds.getInt(i));
				}
			}


		}
		catch (JSONException e)
		{
			// A JSONException stops parsing at the failing key, and the fields after it keep their
			// previous values.
			e.printStackTrace();
		}
	}

	public String getName()
	{
		return m_strName;
	}

	public void setName(String _name)
	{
		m_strName = _name;
	}

	public void setDisplayed(boolean _bDisplayed)
	{
		m_bDisplay = _bDisplayed;
	}

	public boolean isDisplayed()
	{
		return m_bDisplay;
	}

	public void setRssDisplayType(int _type)
	{
		m_iRssListType = _type;
	}

	public int getRssDisplayType()
	{
		return m_iRssListType;
	}

	public void setTimestamp(long _lTimestamp)
	{
		m_lTimestamp = _lTimestamp;
	}

	public long getTimestamp()
	{
		return m_lTimestamp;
	}

	public void setSortId(int _iSortId)
	{
		m_iSortId = _iSortId;
	}

	public int getSortId()
	{
		return m_iSortId;
	}

	public void setText(String _strText)
	{
		m_strText = _strText;
	}

	public String getText()
	{
		return m_strText;
	}

	public boolean isSelected()
	{
		return m_bIsSelected;
	}

	public void setSelected(boolean _bSelected)
	{
		m_bIsSelected = _bSelected;
	}

	public String getUrl()
	{
		return m_strUrl;
	}

	public void setUrl(String _strUrl)
	{
		m_strUrl = _strUrl;
	}

	public void setIcon(String strIconPath)
	{
		m_strIcon = strIconPath;
	}

	/**
	 * Returns an object with the single key TimeStamp, or null if building it fails.
	 */
	public JSONObject toJSONTimestamp()
	{
		JSONObject	jsonTimestamp = null;

		try
		{
			jsonTimestamp = new JSONObject();
			jsonTimestamp.put("TimeStamp", m_lTimestamp);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			jsonTimestamp = null;
		}

		return jsonTimestamp;
	}

	/**
	 * Returns true at the first differing field and false for a null argument. Text, URL and
	 * browser count as equal when both are empty or null, so null against an empty string is no
	 * change, while an empty value against a non-empty one is a change.
	 */
	public boolean hasChanged(Tab _aTab)
	{
		if (_aTab == null)
			return false;

		if (!((TextUtils.isEmpty(m_strText)||TextUtils.isEmpty(_aTab.getText()))?
				TextUtils.isEmpty(m_strText) == TextUtils.isEmpty(_aTab.getText()):
				m_strText.equals(_aTab.getText())))
			return true;
		if (!((TextUtils.isEmpty(m_strUrl)||TextUtils.isEmpty(_aTab.getUrl()))?
				TextUtils.isEmpty(m_strUrl) == TextUtils.isEmpty(_aTab.getUrl()):
				m_strUrl.equals(_aTab.getUrl())))
			return true;
		if (!((TextUtils.isEmpty(m_strBrowser)||TextUtils.isEmpty(_aTab.getBrowser()))?
				TextUtils.isEmpty(m_strBrowser) == TextUtils.isEmpty(_aTab.getBrowser()):
				m_strBrowser.equals(_aTab.getBrowser())))
			return true;
		// hint text and headline are only compared when one of the icons is empty
		if ((TextUtils.isEmpty(m_strIcon)||TextUtils.isEmpty(_aTab.getIcon()))?
				(TextUtils.isEmpty(m_strIcon) != TextUtils.isEmpty(_aTab.getIcon())||
				TextUtils.isEmpty(m_strHintText) != TextUtils.isEmpty(_aTab.getHintText())||
				TextUtils.isEmpty(m_strHeadline) != TextUtils.isEmpty(_aTab.getHeadline())):
				!m_strIcon.equals(_aTab.getIcon()))
			return true;

		return false;
	}

	/**
	 * Used for sorting
	 */
	@Override
	public int compareTo(Tab _tab)
	{
		// Sorts ascending by sort id: a tab with sort id 3 compared with one at 5 gives -2, so it
		// comes first.
		return this.m_iSortId - _tab.getSortId();
	}

	public String getBrowser()
	{
		return m_strBrowser;
	}

	public void setBrowser(String _browser)
	{
		m_strBrowser = _browser;
	}

	public String getIcon()
	{
		return m_strIcon;
	}

	public void setUrlLoaded(boolean _bUrlLoaded)
	{
		m_bUrlLoaded = _bUrlLoaded;
	}

	public boolean isUrlLoaded()
	{
		return m_bUrlLoaded;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order here defines the parcel layout read by the Parcel constructor; the data
		// type is written as a Serializable.
		dest.writeString(m_strName);
		dest.writeByte((byte) (m_bDisplay ? 1 : 0));
		dest.writeLong(m_lTimestamp);
		dest.writeInt(m_iSortId);
		dest.writeString(m_strText);
		dest.writeString(m_strUrl);
		dest.writeByte((byte) (m_bUrlLoaded ? 1 : 0));
		dest.writeString(m_strBrowser);
		dest.writeString(m_strIcon);
		dest.writeInt(m_iTappTypeID);
		dest.writeString(m_strHintText);
		dest.writeByte((byte) (m_bIsSelected ? 1 : 0));
		dest.writeInt(m_iTappID);
		dest.writeInt(m_iRssListType);
		dest.writeByte((byte) (m_bShowRSSDate ? 1 : 0));
		dest.writeString(m_strIntroText);
		dest.writeString(m_strTappImage);
		dest.writeString(m_strHeadline);
		dest.writeList(m_UACIDs);
		dest.writeSerializable(m_dataType);
	}

	/**
	 * Android reads this static field by its name to rebuild single tabs and tab arrays from a
	 * parcel.
	 */
	public final static Parcelable.Creator<Tab> CREATOR = new Creator<Tab>()
	{

		@Override
		public Tab createFromParcel(Parcel source)
		{
			return new Tab(source);
		}

		@Override
		public Tab[] newArray(int size)
		{
			return new Tab[size];
		}
	};

	public int getTappTypeID()
	{
		return m_iTappTypeID;
	}

	public void setTappTypeID(int _iTappTypeID)
	{
		this.m_iTappTypeID = _iTappTypeID;
	}

	public String getHintText()
	{
		return m_strHintText;
	}

	public void setHintText(String _strHintText)
	{
		this.m_strHintText = _strHintText;
	}

	public boolean getShowRSSDate()
	{
		return m_bShowRSSDate;
	}

	public void setShowRSSDate(boolean m_bShowRSSDate)
	{
		this.m_bShowRSSDate = m_bShowRSSDate;
	}

	public void setIntroText(String _value)
	{
		m_strIntroText = _value;
	}

	public String getIntroText()
	{
		return m_strIntroText;
	}

	public void setTappImage(String _value)
	{
		m_strTappImage = _value;
	}

	public String getTappImage()
	{
		return m_strTappImage;
	}

	public void setHeadline(String _value)
	{
		m_strHeadline = _value;
	}

	public String getHeadline()
	{
		return m_strHeadline;
	}

	public void setTappID(int _tappID)
	{
		m_iTappID = _tappID;
	}

	public int getTappID()
	{
		return m_iTappID;
	}

	public void setUACIDs(ArrayList<Integer> _uacIDs)
	{
		m_UACIDs = _uacIDs;
	}

	public ArrayList<Integer> getUACIDs()
	{
		return m_UACIDs;
	}

	public void setDataType(eDataTypes type)
	{
		m_dataType = type;
	}

	public eDataTypes getDataType()
	{
		return m_dataType;
	}
}
