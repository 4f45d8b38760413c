package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.Renrivo.android.database.manager.DBEventsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * provides basic operations with events
 *
 */
public class Event implements Parcelable
{

	/**
	 * Plain value holder for one event. Fields are filled from JSON, from a Parcel or through
	 * setters, and none of them are validated.
	 */
	private long			m_lId;
	private String			m_strName;
	private String			m_strDescription;
	private int				m_iStartTimeInt;
	private int				m_iEndTimeInt;
	private String			m_strLocation;
	private String			m_strStreet;
	private String			m_strZIP;
	private String			m_strCity;
	private String			m_strFacebookID;
	private double			m_dLatitude;
	private double			m_dLongitude;
	private int				m_iAttending;
	private int				m_iDeclined;
	private int				m_iInvited;
	private int				m_iMayBe;
	private String			m_strPrivacy;
	private int				m_iDeleted;
	private long			m_lTimestamp;
	private String			m_strPictureLink;
	private String			m_strURL;
	private long			m_lETicketId;
	private long			m_lCreationTimestamp;
	private int				m_iEventPrice;
	private int				m_iIsEvent;
	private int				m_iIsETicket;



	/**
	 * Every field starts at 0 or null, the same state the JSON constructor leaves for keys that
	 * are missing.
	 */
	public Event()
	{
		this.m_lId = 0;
		this.m_strName 			= null;
		this.m_strDescription 	= null;
		this.m_iStartTimeInt 	= 0;
		this.m_iEndTimeInt 		= 0;

		this.m_strLocation 		= null;
		this.m_strStreet 		= null;
		this.m_strZIP 			= null;
		this.m_strCity 			= null;
		this.m_strFacebookID	= null;

		this.m_dLatitude		= 0;
		this.m_dLongitude		= 0;

		this.m_iAttending		= 0;
		this.m_iDeclined		= 0;
		this.m_iInvited			= 0;
		this.m_iMayBe			= 0;

		this.m_strPrivacy		= null;
		this.m_iDeleted			= 0;
		this.m_lTimestamp		= 0;

		this.m_strPictureLink	= null;
		this.m_strURL			= null;
		this.m_lETicketId		= 0;
		this.m_lCreationTimestamp	= 0;
		this.m_iEventPrice		= 0;
		this.m_iIsEvent			= 0;
		this.m_iIsETicket		= 0;
	}

	/**
	 * The read order must match writeToParcel exactly, because Parcel values are positional.
	 * Adding, removing or reordering a field means changing both methods.
	 */
	protected Event(Parcel in)
	{
		this.m_lId = in.readLong();
		this.m_strName 			= in.readString();
		this.m_strDescription 	= in.readString();
		this.m_iStartTimeInt 	= in.readInt();
		this.m_iEndTimeInt 		= in.readInt();

		this.m_strLocation 		= in.readString();
		this.m_strStreet 		= in.readString();
		this.m_strZIP 			= in.readString();
		this.m_strCity 			= in.readString();
		this.m_strFacebookID 	= in.readString();

		this.m_dLatitude		= in.readDouble();
		this.m_dLongitude		= in.readDouble();

		this.m_iAttending		= in.readInt();
		this.m_iDeclined		= in.readInt();
		this.m_iInvited			= in.readInt();
		this.m_iMayBe			= in.readInt();

		this.m_strPrivacy		= in.readString();
		this.m_iDeleted			= in.readInt();
		this.m_lTimestamp		= in.readLong();

		this.m_strPictureLink	= in.readString();
		this.m_strURL			= in.readString();
		this.m_lETicketId		= in.readLong();
		this.m_lCreationTimestamp	= in.readLong();
		this.m_iEventPrice		= in.readInt();
		this.m_iIsEvent			= in.readInt();
		this.m_iIsETicket		= in.readInt();
	}

	/**
	 * creates a new event with all event data from _jsonEvent and _jsonETicket
	 *
	 * @param _jsonEvent
	 * @param _jsonETicket
	 * @param _bIsETicket
	 */
	public Event(JSONObject _jsonEvent, JSONObject _jsonETicket, boolean _bIsETicket)
	{
		// A null _jsonEvent leaves every field at 0 or null, including both flags. An absent key
		// keeps that field's default.
		if(_jsonEvent != null) {
			// A JSONException, such as a value of the wrong type, stops parsing at that key.
			// Fields read before it stay set, and the flag lookup and flag assignment below are
			// skipped.
			try {
				if(_jsonEvent.has("ID")) {
					this.m_lId = _jsonEvent.getLong("ID");
				}
				if(_jsonEvent.has("Name")) {
					this.m_strName = _jsonEvent.getString("Name");
				}
				if(_jsonEvent.has("Description")) {
					this.m_strDescription = _jsonEvent.getString("Description");
				}
				if(_jsonEvent.has("StartTimeInt")) {
					this.m_iStartTimeInt = _jsonEvent.getInt("StartTimeInt");
				}
				if(_jsonEvent.has("EndTimeInt")) {
					this.m_iEndTimeInt = _jsonEvent.getInt("EndTimeInt");
				}

				if(_jsonEvent.has("Location")) {
					this.m_strLocation = _jsonEvent.getString("Location");
				}
				if(_jsonEvent.has("Street")) {
					this.m_strStreet = _jsonEvent.getString("Street");
				}
				if(_jsonEvent.has("ZIP")) {
					this.m_strZIP = _jsonEvent.getString("ZIP");
				}
				if(_jsonEvent.has("City")) {
					this.m_strCity = _jsonEvent.getString("City");
				}
				if(_jsonEvent.has("FacebookID")) {
					this.m_strFacebookID = _jsonEvent.getString("FacebookID");
				}

				if(_jsonEvent.has("Latitude")) {
					this.m_dLatitude = _jsonEvent.getDouble("Latitude");
				}
				if(_jsonEvent.has("Longitude")) {
					this.m_dLongitude = _jsonEvent.getDouble("Longitude");
				}

				if(_jsonEvent.has("Attending")) {
					this.m_iAttending = _jsonEvent.getInt("Attending");
				}
				if(_jsonEvent.has("Declined")) {
					this.m_iDeclined = _jsonEvent.getInt("Declined");
				}
				if(_jsonEvent.has("Invited")) {
					this.m_iInvited = _jsonEvent.getInt("Invited");
				}
				if(_jsonEvent.has("MayBe")) {
					this.m_iMayBe = _jsonEvent.getInt("MayBe");
				}

				if(_jsonEvent.has("Privacy")) {
					this.m_strPrivacy = _jsonEvent.getString("Privacy");
				}
				if(_jsonEvent.has("Deleted")) {
					this.m_iDeleted = _jsonEvent.getInt("Deleted");
				}
				if(_jsonEvent.has("Timestamp")) {
					this.m_lTimestamp = _jsonEvent.getLong("Timestamp");
				}

				if(_jsonEvent.has("PictureLink")) {
					this.m_strPictureLink = _jsonEvent.getString("PictureLink");
				}
				if(_jsonEvent.has("URL")) {
					this.m_strURL = _jsonEvent.getString("URL");
				}

				// E-ticket fields are read only when _jsonETicket is present. Otherwise the ticket
				// id, creation timestamp and price stay 0.
				if(_jsonETicket != null) {
					if(_jsonETicket.has("eTicketID")) {
						this.m_lETicketId = _jsonETicket.getLong("eTicketID");
					}
					if(_jsonETicket.has("CreationtimeStamp")) {
						this.m_lCreationTimestamp = _jsonETicket.getLong("CreationtimeStamp");
					}

					if(_jsonETicket.has("EventPrice")) {
						// The price is kept as an int in hundredths. Rounding instead of casting
						// absorbs floating error: 19.99 * 100 = 1998.9999999999998, which rounds
						// to 1999 but would cast to 1998.
						this.m_iEventPrice = (int) Math.round(_jsonETicket.getDouble("EventPrice") * 100);
					}
				}

				// This must run after m_lId is read, so the flags already known for this id carry
				// over. Without an ID key, id 0 is looked up.
				Event event = DBEventsManager.getInstance().getEvent(m_lId);
				if(event != null) {
					this.m_iIsEvent = event.getIsEvent();
					this.m_iIsETicket = event.getIsETicket();
				}

				// A flag is only ever set to 1 here, never cleared. An id first seen as an event
				// and later as an e-ticket ends up with both flags at 1.
				if(_bIsETicket == true) {
					this.m_iIsETicket = 1;
				} else {
					this.m_iIsEvent = 1;
				}
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return the eventId
	 */
	public long getId()
	{
		return m_lId;
	}

	/**
	 * @param _iId the id to set
	 */
	public void setId(long _iId)
	{
		this.m_lId = _iId;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return m_strName;
	}

	/**
	 * @param _strName the name to set
	 */
	public void setName(String _strName)
	{
		this.m_strName = _strName;
	}

	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return m_strDescription;
	}

	/**
	 * @param _strDescription the description to set
	 */
	public void setDescription(String _strDescription)
	{
		this.m_strDescription = _strDescription;
	}

	/**
	 * @return the starttimeInt
	 */
	public int getStartTimeInt()
	{
		return m_iStartTimeInt;
	}

	/**
	 * @param _iStartTimeInt the starttimeInt to set
	 */
	public void setStartTimeInt(int _iStartTimeInt)
	{
		this.m_iStartTimeInt = _iStartTimeInt;
	}

	/**
	 * @return the endtimeInt
	 */
	public int getEndTimeInt()
	{
		return m_iEndTimeInt;
	}

	/**
	 * @param _iEndTimeInt the endtimeInt to set
	 */
	public void setEndTimeInt(int _iEndTimeInt)
	{
		this.m_iEndTimeInt = _iEndTimeInt;
	}

	/**
	 * @return the location
	 */
	public String getLocation()
	{
		return m_strLocation;
	}

	/**
	 * @param _strLocation the location to set
	 */
	public void setLocation(String _strLocation)
	{
		this.m_strLocation = _strLocation;
	}

	/**
	 * @return the street
	 */
	public String getStreet()
	{
		return m_strStreet;
	}

	/**
	 * @param _strStreet the street to set
	 */
	public void setStreet(String _strStreet)
	{
		this.m_strStreet = _strStreet;
	}

	/**
	 * @return the zIP
	 */
	public String getZIP()
	{
		return m_strZIP;
	}

	/**
	 * @param _strZIP the zIP to set
	 */
	public void setZIP(String _strZIP)
	{
		this.m_strZIP = _strZIP;
	}

	/**
	 * @return the city
	 */
	public String getCity()
	{
		return m_strCity;
	}

	/**
	 * @param _strCity the city to set
	 */
	public void setCity(String _strCity)
	{
		this.m_strCity = _strCity;
	}

	/**
	 * @return the facebookID
	 */
	public String getFacebookID()
	{
		return m_strFacebookID;
	}

	/**
	 * @param _strFacebookID the facebookID to set
	 */
	public void setFacebookID(String _strFacebookID)
	{
		this.m_strFacebookID = _strFacebookID;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude()
	{
		return m_dLatitude;
	}

	/**
	 * @param _dLatitude the latitude to set
	 */
	public void setLatitude(double _dLatitude)
	{
		this.m_dLatitude = _dLatitude;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude()
	{
		return m_dLongitude;
	}

	/**
	 * @param _dLongitude the longitude to set
	 */
	public void setLongitude(double _dLongitude)
	{
		this.m_dLongitude = _dLongitude;
	}

	/**
	 * @return the attending
	 */
	public int getAttending()
	{
		return m_iAttending;
	}

	/**
	 * @param _iAttending the attending to set
	 */
	public void setAttending(int _iAttending)
	{
		this.m_iAttending = _iAttending;
	}

	/**
	 * @return the declined
	 */
	public int getDeclined()
	{
		return m_iDeclined;
	}

	/**
	 * @param _iDeclined the declined to set
	 */
	public void setDeclined(int _iDeclined)
	{
		this.m_iDeclined = _iDeclined;
	}

	/**
	 * @return the invited
	 */
	public int getInvited()
	{
		return m_iInvited;
	}

	/**
	 * @param _iInvited the invited to set
	 */
	public void setInvited(int _iInvited)
	{
		this.m_iInvited = _iInvited;
	}

	/**
	 * @return the mayBe
	 */
	public int getMayBe()
	{
		return m_iMayBe;
	}

	/**
	 * @param _iMayBe the mayBe to set
	 */
	public void setMayBe(int _iMayBe)
	{
		this.m_iMayBe = _iMayBe;
	}

	/**
	 * @return the privacy
	 */
	public String getPrivacy()
	{
		return m_strPrivacy;
	}

	/**
	 * @param _strPrivacy the privacy to set
	 */
	public void setPrivacy(String _strPrivacy)
	{
		this.m_strPrivacy = _strPrivacy;
	}

	/**
	 * @return the deleted
	 */
	public boolean isDeleted()
	{
		// Any positive value counts as deleted. Zero and negative values do not.
		return m_iDeleted > 0;
	}

	/**
	 * @param _iDeleted the deleted to set
	 */
	public void setDeleted(int _iDeleted)
	{
		this.m_iDeleted = _iDeleted;
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp()
	{
		return m_lTimestamp;
	}

	/**
	 * @param _lTimestamp the timestamp to set
	 */
	public void setTimestamp(long _lTimestamp)
	{
		this.m_lTimestamp = _lTimestamp;
	}

	/**
	 * @return the pictureLink
	 */
	public String getPictureLink()
	{
		return m_strPictureLink;
	}

	/**
	 * @param _strPictureLink the pictureLink to set
	 */
	public void setPictureLink(String _strPictureLink)
	{
		this.m_strPictureLink = _strPictureLink;
	}

	/**
	 * @return the uRL
	 */
	public String getURL()
	{
		return m_strURL;
	}

	/**
	 * @param _strURL the uRL to set
	 */
	public void setURL(String _strURL)
	{
		this.m_strURL = _strURL;
	}

	/**
	 * @return the m_lETicketId
	 */
	public long getETicketId() {
		return m_lETicketId;
	}

	/**
	 * @param _lETicketId the m_lETicketId to set
	 */
	public void setETicketId(long _lETicketId) {
		this.m_lETicketId = _lETicketId;
	}

	/**
	 * @return the m_lCreationTimestamp
	 */
	public long getCreationTimestamp() {
		return m_lCreationTimestamp;
	}

	/**
	 * @param _lCreationTimestamp the m_lCreationTimestamp to set
	 */
	public void setCreationTimestamp(long _lCreationTimestamp) {
		this.m_lCreationTimestamp = _lCreationTimestamp;
	}

	/**
	 * @return the m_iEventPrice
	 */
	public int getEventPrice() {
		return m_iEventPrice;
	}

	/**
	 * @param _iEventPrice the m_iEventPrice to set
	 */
	public void setEventPrice(int _iEventPrice) {
		this.m_iEventPrice = _iEventPrice;
	}

	/**
	 * @return the m_iIsEvent
	 */
	public int getIsEvent() {
		return m_iIsEvent;
	}

	/**
	 * @param _iIsEvent the m_iIsEvent to set
	 */
	public void setIsEvent(int _iIsEvent) {
		this.m_iIsEvent = _iIsEvent;
	}

	/**
	 * @return the m_iIsETicket
	 */
	public int getIsETicket() {
		return m_iIsETicket;
	}

	/**
	 * @param _iIsETicket the m_iIsETicket to set
	 */
	public void setIsETicket(int _iIsETicket) {
		this.m_iIsETicket = _iIsETicket;
	}

	/**
	 * @return a string representing the time of the event
	 */
	public String getTimeString()
	{
		Logger.enter();

		// Seconds per day. This is used for the 24-hour window and for the all-day test.
		int iDayInS = 86400;
		String strDate;
		// Start and end times are in seconds. The 1000L factor makes the multiplication long, so
		// it cannot overflow an int.
		long lNowInS = System.currentTimeMillis() / 1000L;
		//calculate event starttime in miliseconds
		long lStarttimeInMS = this.m_iStartTimeInt * 1000L;

		//calculate the display offset time
		Time time = new Time(Time.getCurrentTimezone());

		// Setting the Time to the start instant makes gmtoff the zone offset in effect at the
		// event's start, not at the current time.
		time.set(lStarttimeInMS);

		// The formatters below print the stored value in UTC, so it reads as local wall time.
		// Subtracting the offset gives the epoch second to compare with now. Example: start
		// 1,000,000 with gmtoff 3600 gives 996,400.
		long lDifferenceInS = m_iStartTimeInt - time.gmtoff;

		// Seconds until the start. This is zero or negative once the event has begun, and those
		// cases fall through to the date branches.
		long lNewStartTime= lDifferenceInS - lNowInS;

		//Event starts within the next 24 hours
		if ((lNewStartTime > 0) && (lNewStartTime < iDayInS))
		{
			String strTime;

			// Each threshold closes one bucket, whose lower bound is the previous threshold. For
			// example, 600 to 899 seconds picks ten_minutes, and 1800 to 3599 picks half_an_hour.
			if (lNewStartTime < 600L)
			{
				strTime = SlitteApp.getAppContext().getString(R.string.five_minutes);
			}

			else if (lNewStartTime < 900L)
			{
				strTime = SlitteApp.getAppContext().getString(R.string.ten_minutes);
			}

			else if (lNewStartTime < 1200L)
			{
				strTime = SlitteApp.getAppContext().getString(R.string.fiveteen_minutes );
			}

			else if (lNewStartTime < 1800L)
			{
				strTime = SlitteApp.getAppContext().getString(R.string.twenty_minutes);
			}

			else if (lNewStartTime < 3600L)
			{
				strTime = SlitteApp.getAppContext().getString(R.string.half_an_hour);
			}

			else if (lNewStartTime < 5400L)
			{
				strTime = SlitteApp.getAppContext().getString(R.string.an_hour);
			}

			else {
				// round to whole hours
				int iNewStartTime = (int)((lNewStartTime + 1800)/ 3600F);
				// Adding 1800 before dividing rounds to the nearest hour, with halves rounding up.
				// Example: 5400 s gives 7200 / 3600 = 2, and 86399 s gives 24.49, which truncates
				// to 24. This branch therefore yields 2 to 24.
				strTime = String.valueOf(iNewStartTime  + SlitteApp.getAppContext().getString(R.string.hours));
			}

			// The relative wording takes precedence, so an all-day event starting within 24 hours
			// also gets this text.
			strDate = SlitteApp.getAppContext().getString(R.string.about) + strTime ;

		}
		//If Event is an all day event
		else if(this.m_iEndTimeInt > this.m_iStartTimeInt && this.m_iStartTimeInt % iDayInS == 0 && this.m_iEndTimeInt % iDayInS == 0)
		{
			// Reached for all-day events: both stored times fall on a multiple of 86400 and the
			// end is after the start. Only the start date is printed.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d. MMMM", Locale.GERMANY);
			// Formatting in UTC prints the stored wall-clock value unchanged on any device zone.
			// Locale.GERMANY fixes the day and month names.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date netDate = new Date(lStarttimeInMS);
			strDate = sdf.format(netDate) + SlitteApp.getAppContext().getString(R.string.all_day_long);
		}
		//Event does not start within the next 24 hours and is not a full day event
		else
		{
			// Also reached for events that have already started, since their remaining time is not
			// positive.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d. MMMM, HH:mm", Locale.GERMANY);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date netDate = new Date(lStarttimeInMS);
			strDate = sdf.format(netDate);
		}
		return strDate;
	}

	/**
	 * Parcelable requires this field to rebuild Events and arrays of Events from a Parcel.
	 */
	public static final Creator<Event> CREATOR = new Creator<Event>() {
		@Override
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		@Override
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must mirror the Parcel constructor field by field. A mismatch shifts
		// every later value when the Parcel is read.
		dest.writeLong(this.m_lId);
		dest.writeString(this.m_strName);
		dest.writeString(this.m_strDescription);
		dest.writeInt(this.m_iStartTimeInt);
		dest.writeInt(this.m_iEndTimeInt);

		dest.writeString(this.m_strLocation);
		dest.writeString(this.m_strStreet);
		dest.writeString(this.m_strZIP);
		dest.writeString(this.m_strCity);
		dest.writeString(this.m_strFacebookID);

		dest.writeDouble(this.m_dLatitude);
		dest.writeDouble(this.m_dLongitude);

		dest.writeInt(this.m_iAttending);
		dest.writeInt(this.m_iDeclined);
		dest.writeInt(this.m_iInvited);
		dest.writeInt(this.m_iMayBe);

		dest.writeString(this.m_strPrivacy);
		dest.writeInt(this.m_iDeleted);
		dest.writeLong(this.m_lTimestamp);

		dest.writeString(this.m_strPictureLink);
		dest.writeString(this.m_strURL);
		dest.writeLong(this.m_lETicketId);
		dest.writeLong(this.m_lCreationTimestamp);
		dest.writeInt(this.m_iEventPrice);
		dest.writeInt(this.m_iIsEvent);
		dest.writeInt(this.m_iIsETicket);
	}
}
