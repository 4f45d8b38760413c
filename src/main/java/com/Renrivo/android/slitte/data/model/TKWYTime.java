/*
 * Holds one time slot read from a JSON object and turns its timestamp strings into display text.
 * The constructor copies each known key into a field and leaves 0, false or null where a key is
 * missing. The formatting methods then parse the stored strings with the pattern
 * yyyy.MM.dd_HH:mm:ss. The pickup text uses the single time value, while the delivery texts use
 * the from and until values, with the type field choosing between a range, an open start and a
 * fixed time. Connecting words come from app string resources, and the clock suffix depends on the
 * device language reported by the app class.
 */
package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TKWYTime
{
	private int		m_iTimeId;
	private int		m_iBlockTime;
	private boolean	m_bUseTime;
	/**
	 * Pickup timestamp in yyyy.MM.dd_HH:mm:ss form, read by getTimeOnly and geTimeForTKWYWithDay.
	 */
	private String	m_strTime;
	/**
	 * Chooses the delivery text shape: 1 together with an until time gives a range, 2 gives an
	 * open start, and any other value gives a single time.
	 */
	private int		m_iType;
	/**
	 * Start and end of the delivery window, in the same string format as the pickup time; all
	 * three delivery formatters parse the start first.
	 */
	private String	m_strTimeFrom;
	private String	m_strTimeUntil;

	public TKWYTime(JSONObject _jsonTime)
	{
		// Every field is reset first, so a null object or a failing key still leaves defined
		// values.
		m_iTimeId = 0;
		m_iBlockTime = 0;
		m_strTime = null;
		m_bUseTime = false;
		m_iType = 0;
		m_strTimeFrom = null;
		m_strTimeUntil = null;

		if(_jsonTime != null)
		{
			// One try covers all keys, so a JSONException on any key, such as a present but
			// non-numeric TimeID, skips every key after it and leaves those fields at their
			// defaults.
			try
			{
				if(_jsonTime.has("TimeID"))
					m_iTimeId = _jsonTime.getInt("TimeID");
				if(_jsonTime.has("BlockTime"))
					m_iBlockTime = _jsonTime.getInt("BlockTime");
				// String keys are checked with isNull, which is true both for a missing key and
				// for a JSON null, so neither case is read into the field.
				if(!_jsonTime.isNull("PickUptime"))
					m_strTime = _jsonTime.getString("PickUptime");
				if(_jsonTime.has("UseTime"))
					m_bUseTime = _jsonTime.getBoolean("UseTime");
				if(_jsonTime.has("Type"))
					m_iType = _jsonTime.getInt("Type");
				if(!_jsonTime.isNull("TimeFrom"))
					m_strTimeFrom = _jsonTime.getString("TimeFrom");
				if(!_jsonTime.isNull("TimeUntil"))
					m_strTimeUntil = _jsonTime.getString("TimeUntil");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	public int getTimeId()
	{
		return m_iTimeId;
	}

	public int getBlockTime()
	{
		return m_iBlockTime;
	}

	public String getTime()
	{
		return m_strTime;
	}

	public boolean useTime()
	{
		return m_bUseTime;
	}

	public int getType()
	{
		return m_iType;
	}

	public String getTimeFrom()
	{
		return m_strTimeFrom;
	}

	public String getTimeUntil()
	{
		return m_strTimeUntil;
	}

	/**
	 * gibt nur die Uhrzeit des Datums zurück
	 */
	public String getTimeOnly()
	{
		// Takes the part after the first underscore and keeps at most its first five characters;
		// for a value ending in _14:30:00 this yields 14:30. Returns null when the time is null or
		// contains no underscore.
		String strTimeOnly = null;
		if(m_strTime != null)
		{
			String[] straDate = m_strTime.split("_");
			if(straDate != null && straDate.length >= 2)
			{
				if(straDate[1].length() > 5)
					straDate[1] = straDate[1].substring(0, 5);
				strTimeOnly = straDate[1];
			}
		}
		return strTimeOnly;
	}

	public String geTimeForTKWYWithDay()
	{
		// Shows only the clock time when the pickup falls on today, and otherwise prefixes the
		// short weekday and dd.MM. in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd_HH:mm:ss");
		try
		{
			Date dateFrom = m_strTime != null ? sdf.parse(m_strTime) : null;
			if (dateFrom != null)
			{
				Calendar calendarFrom = Calendar.getInstance();
				calendarFrom.setTime(dateFrom);
				Calendar calendarToday = Calendar.getInstance();
				// Day of year and year are both compared, so the same calendar day in another year
				// still gets the date prefix.
				if(calendarToday.get(Calendar.DAY_OF_YEAR) != calendarFrom.get(Calendar.DAY_OF_YEAR)
						|| calendarToday.get(Calendar.YEAR) != calendarFrom.get(Calendar.YEAR))
				{
					String strTime;
					sdf.applyPattern("E");
					strTime = sdf.format(dateFrom);
					sdf.applyPattern("dd.MM.");
					strTime += " " + sdf.format(dateFrom);

					if (calendarFrom.get(Calendar.MINUTE) == 0)
						sdf.applyPattern("HH");
					else
						sdf.applyPattern("HH:mm");

					// The time part always comes from getTimeOnly, so the result reads weekday,
					// then day and month, then HH:mm.
					return strTime + " " + getTimeOnly();
				}
				else
					return getTimeOnly();
			}

		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		// Reached on a null time or a parse failure; the plain time, which may itself be null, is
		// returned.
		return getTimeOnly();
	}

	public String getTimeForDeliverService()
	{
		// Builds the weekday and dd.MM. from the start, then one of three tails chosen by type,
		// then the clock suffix for every language except English. Returns null when parsing
		// fails.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd_HH:mm:ss");
		try
		{
			Date dateFrom = sdf.parse(m_strTimeFrom);
			Date dateUntil = m_strTimeUntil != null ? sdf.parse(m_strTimeUntil) : null;
			Calendar calendarFrom = null;
			Calendar calendarUntil = null;
			if (dateFrom != null)
			{
				calendarFrom = Calendar.getInstance();
				calendarFrom.setTime(dateFrom);

				String strTime;
				sdf.applyPattern("E");
				strTime = sdf.format(dateFrom);
				sdf.applyPattern("dd.MM.");
				strTime += " " + sdf.format(dateFrom);


				// Whole hours lose their minutes in the range branch: a start at 14:00 prints as
				// 14, one at 14:15 as 14:15.
				if (calendarFrom.get(Calendar.MINUTE) == 0)
					sdf.applyPattern("HH");
				else
					sdf.applyPattern("HH:mm");

				if (dateUntil != null && m_iType == 1)
				{
					calendarUntil = Calendar.getInstance();
					calendarUntil.setTime(dateUntil);

					// Example with type 1, start 14:00 and end 15:30: the text continues with
					// zwischen 14, then the and resource, then 15:30.
					strTime += " zwischen " + sdf.format(dateFrom);

					if (calendarUntil.get(Calendar.MINUTE) == 0)
						sdf.applyPattern("HH");
					else
						sdf.applyPattern("HH:mm");

					strTime += SlitteApp.getAppContext().getString(R.string.and) + sdf.format(dateUntil);
				}
				else if (m_iType == 2)
				{
					// The open-start and single-time branches always show minutes, whatever the
					// start minute was.
					sdf.applyPattern("HH:mm");

					strTime += SlitteApp.getAppContext().getString(R.string.from) + sdf.format(dateFrom);
				}
				else
				{
					sdf.applyPattern("HH:mm");

					strTime += SlitteApp.getAppContext().getString(R.string.at) + sdf.format(dateFrom);
				}

				if(SlitteApp.getDeviceLanguage().compareTo("English") != 0)
					strTime += SlitteApp.getAppContext().getString(R.string.clock);

				return strTime;

			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public String getDateOnlyForDeliverService()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd_HH:mm:ss");
		try
		{
			// Formats only the start day as the full weekday name, a comma, then the day and full
			// month name in the default locale; returns null on a parse failure.
			Date dateFrom = sdf.parse(m_strTimeFrom);

			if (dateFrom != null)
			{
				String strTime;
				sdf.applyPattern("EEEE");
				strTime = sdf.format(dateFrom);
				sdf.applyPattern("dd. MMMM");
				strTime += ", " + sdf.format(dateFrom);

				return strTime;
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public String getTimeOnlyForDeliverService()
	{
		// Uses the same three-way choice as getTimeForDeliverService, but without the date and
		// with the between resource in place of a fixed word.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd_HH:mm:ss");
		try
		{
			Date dateFrom = sdf.parse(m_strTimeFrom);
			Date dateUntil = m_strTimeUntil != null ? sdf.parse(m_strTimeUntil) : null;
			Calendar calendarFrom = null;
			Calendar calendarUntil = null;
			if (dateFrom != null)
			{
				calendarFrom = Calendar.getInstance();
				calendarFrom.setTime(dateFrom);

				String strTime = "";

				if (calendarFrom.get(Calendar.MINUTE) == 0)
					sdf.applyPattern("HH");
				else
					sdf.applyPattern("HH:mm");

				if (dateUntil != null && m_iType == 1)
				{
					calendarUntil = Calendar.getInstance();
					calendarUntil.setTime(dateUntil);

					strTime += SlitteApp.getAppContext().getString(R.string.between) + sdf.format(dateFrom);

					if (calendarUntil.get(Calendar.MINUTE) == 0)
						sdf.applyPattern("HH");
					else
						sdf.applyPattern("HH:mm");

					strTime += SlitteApp.getAppContext().getString(R.string.and) + sdf.format(dateUntil) + SlitteApp.getAppContext().getString(R.string.clock);
				}
				else if (m_iType == 2)
				{
					sdf.applyPattern("HH:mm");

					strTime += SlitteApp.getAppContext().getString(R.string.from) + sdf.format(dateFrom) + SlitteApp.getAppContext().getString(R.string.clock);
				}
				else
				{
					sdf.applyPattern("HH:mm");

					strTime += SlitteApp.getAppContext().getString(R.string.at) + sdf.format(dateFrom) + SlitteApp.getAppContext().getString(R.string.clock);
				}

				// Each branch appended the clock suffix, so for English it is removed here by
				// replacing every occurrence of it with nothing.
				if(SlitteApp.getDeviceLanguage().compareTo("English") == 0)
					strTime = strTime.replace(SlitteApp.getAppContext().getString(R.string.clock), "");

				return strTime;
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
