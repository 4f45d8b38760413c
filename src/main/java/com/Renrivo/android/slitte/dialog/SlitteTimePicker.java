/*
 * Shows a time picker and reports the chosen time to a callback as epoch seconds; cancelling
 * reports -1. The date comes either from a start value or from the epoch day. Optional minimum and
 * maximum times are reduced to hour and minute limits. To enforce them, the constructor reaches
 * the dialog's internal TimePicker by reflection and registers onTimeChanged, which snaps any
 * out-of-range change back to the last accepted time kept in m_currentHour and m_currentMinute.
 * onTimeSet then writes the confirmed hour and minute into m_calendar.
 */
package com.Renrivo.android.slitte.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.lang.reflect.Field;
import java.util.Calendar;

public class SlitteTimePicker implements TimePickerDialog.OnTimeSetListener, TimePicker.OnTimeChangedListener
{
	
	private IValueCallback<Long>	m_callback		= null;
	private Calendar				m_calendar		= null;
	private TimePickerDialog		m_dialog		= null;
	/**
	 * -1 means no bound on that side.
	 */
	private int						m_minHour		= -1;
	private int						m_maxHour		= -1;
	private int						m_minMinute		= -1;
	private int						m_maxMinute		= -1;
	/**
	 * Last time accepted by onTimeChanged; restored whenever a change falls outside the limits.
	 */
	private int						m_currentHour	= -1;
	private int						m_currentMinute	= -1;
	
	public SlitteTimePicker(final Activity _activity, long _start, final IValueCallback<Long> _callback, boolean _resetTime, long _minTime, long _maxTime)
	{
		m_callback = _callback;
		
		m_calendar = Calendar.getInstance();
		
		if(_start >= 0)
		{
			// keep on the selected date, set only the time
			m_calendar.setTimeInMillis(_start);
			int hourOfDay = m_calendar.get(Calendar.HOUR_OF_DAY);
			int minute = m_calendar.get(Calendar.MINUTE);
			
			// With _resetTime, the date part is dropped by moving to epoch zero and then
			// reapplying the start's hour and minute.
			if(_resetTime)
			{
				m_calendar.setTimeInMillis(0L);
			}
			
			m_calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			m_calendar.set(Calendar.MINUTE, minute);
		}
		else
		{
			// set the default date to 01.01.1970, set only the time
			m_calendar.setTimeInMillis(0L);
			
			m_calendar.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
			m_calendar.set(Calendar.MINUTE, Calendar.getInstance().get(Calendar.MINUTE));
		}
		
		if(_minTime > 0)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(_minTime);
			
			m_minHour = cal.get(Calendar.HOUR_OF_DAY);
			m_minMinute = cal.get(Calendar.MINUTE);
		}
		if(_maxTime > 0)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(_maxTime);
			
			m_maxHour = cal.get(Calendar.HOUR_OF_DAY);
			m_maxMinute = cal.get(Calendar.MINUTE);
		}
		
		// Hour and minute limits are checked separately. With min 08:45 and max 17:10, maxMinute
		// 10 is below minMinute 45, so both minute limits are cleared while the hour limits 8 and
		// 17 stay.
		if(m_maxHour < m_minHour)
		{
			m_maxHour = -1;
			m_minHour = -1;
		}
		if(m_maxMinute < m_minMinute)
		{
			m_maxMinute = -1;
			m_minMinute = -1;
		}
		
		m_currentHour = m_calendar.get(Calendar.HOUR_OF_DAY);
		m_currentMinute = m_calendar.get(Calendar.MINUTE);
		
		m_dialog = null;
		
		if(Build.VERSION.SDK_INT >= 11)
		{
			m_dialog = new TimePickerDialog(_activity, AlertDialog.THEME_HOLO_DARK, SlitteTimePicker.this, m_currentHour, m_currentMinute, DateFormat.is24HourFormat(_activity));
		}
		else
		{
			m_dialog = new TimePickerDialog(_activity, SlitteTimePicker.this, m_currentHour, m_currentMinute, DateFormat.is24HourFormat(_activity));
		}
		
		m_dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if(m_callback != null)
				{
					m_callback.callback(-1L);
				}
			}
		});
		
		// The field is internal to the platform dialog. If it is missing or cannot be reached, the
		// exceptions are swallowed: the dialog still opens, but the limits are not enforced.
		try
		{
			Field mTimePickerField = TimePickerDialog.class.getDeclaredField("mTimePicker");
			mTimePickerField.setAccessible(true);
			
			TimePicker mTimePicker = (TimePicker) mTimePickerField.get(m_dialog);
			mTimePicker.setOnTimeChangedListener(SlitteTimePicker.this);
		}
		catch(NoSuchFieldException e)
		{
		}
		catch(IllegalArgumentException e)
		{
		}
		catch(IllegalAccessException e)
		{
		}
		
		m_dialog.show();
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		Logger.enter();
		
		if(m_callback != null && view.isShown())
		{
			m_calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			m_calendar.set(Calendar.MINUTE, minute);
			
			// Reports seconds, as the date picker does; the date part stays whatever the
			// constructor set.
			m_callback.callback(m_calendar.getTimeInMillis() / 1000L);
		}
	}
	
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
	{
		Logger.enter();
		
		boolean validTime = true;
		
		// With m_minHour at -1 this test never fails, since hours are 0 or more.
		if((hourOfDay < m_minHour) || (hourOfDay == m_minHour && minute < m_minMinute))
		{
			validTime = false;
		}
		// With a max of 17:10, a change to 17:20 fails because 20 > 10, so the picker returns to
		// the last valid time.
		if(m_maxHour >= 0 && ((hourOfDay > m_maxHour) || (hourOfDay == m_maxHour && m_maxMinute >= 0 && minute > m_maxMinute)))
		{
			validTime = false;
		}
		
		if(validTime)
		{
			m_currentHour = hourOfDay;
			m_currentMinute = minute;
		}
		
		// Runs on every change, valid or not, so an invalid value is replaced by the stored one.
		m_dialog.updateTime(m_currentHour, m_currentMinute);
	}
	
}
