/*
 * Opens a date picker at a given start time and reports the picked date to a callback as seconds
 * since the epoch, keeping the start's time of day; cancelling reports -1. The constructor builds
 * and shows the dialog, and the instance itself receives onDateSet.
 */
package com.Renrivo.android.slitte.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.DatePicker;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.util.Calendar;

public class SlitteDatePicker implements DatePickerDialog.OnDateSetListener
{
	
	private IValueCallback<Long>	m_callback	= null;
	private Calendar				m_calendar	= null;
	
	public SlitteDatePicker(final Activity _activity, long _start, final IValueCallback<Long> _callback, long _minDate, long _maxDate)
	{
		m_callback = _callback;
		
		m_calendar = Calendar.getInstance();
		// A negative start leaves the calendar at the current moment.
		if(_start >= 0)
		{
			m_calendar.setTimeInMillis(_start);
		}
		
		int year = m_calendar.get(Calendar.YEAR);
		int month = m_calendar.get(Calendar.MONTH);
		int day = m_calendar.get(Calendar.DAY_OF_MONTH);
		
		DatePickerDialog dialog;
		if(Build.VERSION.SDK_INT >= 11)
		{
			dialog = new DatePickerDialog(_activity, AlertDialog.THEME_HOLO_DARK, SlitteDatePicker.this, year, month, day);
		}
		else
		{
			dialog = new DatePickerDialog(_activity, SlitteDatePicker.this, year, month, day);
		}
		
		// Limits are applied only on API 11 and above. A max below the min is ignored, and zero or
		// less means no limit.
		if(Build.VERSION.SDK_INT >= 11)
		{
			if(_minDate > 0)
			{
				dialog.getDatePicker().setMinDate(_minDate);
			}
			
			if(_maxDate > 0)
			{
				if(_maxDate >= _minDate)
				{
					dialog.getDatePicker().setMaxDate(_maxDate);
				}
			}
		}
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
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
		
		dialog.show();
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		Logger.enter();
		// The isShown check skips calls that arrive while the picker view is not on screen.
		if(m_callback != null && view.isShown())
		{
			m_calendar.set(Calendar.YEAR, year);
			m_calendar.set(Calendar.MONTH, monthOfYear);
			m_calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			
			// Milliseconds are divided by 1000, so 1700000000123 ms becomes 1700000000 seconds.
			m_callback.callback(m_calendar.getTimeInMillis() / 1000L);
		}
	}
}
