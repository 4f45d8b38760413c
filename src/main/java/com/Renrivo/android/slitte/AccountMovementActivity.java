/*
 * Shows account movements one month at a time. onCreate fills a month spinner from the account
 * data held by ActiveCardResManager and preselects the month that data asks to show. Choosing a
 * month calls loadMonth, which fetches that month on a background thread and groups the bookings
 * into days and times with groupBookings. The result reaches the list adapter on the UI thread,
 * and each row shows the day as its title and getDayText's listing below it. A request counter
 * shared by loadMonth and its callbacks lets only the newest month request fill the list.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.data.model.MonthlistItem;
import com.Renrivo.android.slitte.data.model.OrderAtSameDayItem;
import com.Renrivo.android.slitte.data.model.OrderAtSameTimeItem;
import com.Renrivo.android.slitte.data.model.OrderItem;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.network.AccountDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Kontobewegungen: die Monate der geladenen Kontodaten, die Buchungen des gewählten Monats nach Tagen und Uhrzeiten.
 */
public class AccountMovementActivity extends BaseActivity
{
	private Spinner m_spMonth;
	private ProgressBar m_pbLoading;
	private ListView m_lvMovements;

	/**
	 * Holds the months in the same order as the spinner entries, so a spinner position indexes
	 * straight into this list.
	 */
	private ArrayList<MonthlistItem> m_alMonths = new ArrayList<MonthlistItem>();
	private ArrayAdapter<OrderAtSameDayItem> m_aaDays;
	private AccountDataConnector m_adcConnector;
	/**
	 * Set once in onCreate and passed to every month request; true when the account data belongs
	 * to the location's person ID from the settings.
	 */
	private boolean m_bLocationAccount = false;
	// nur die Antwort der letzten Anfrage anzeigen
	private int m_iRequestCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_movement);

		m_spMonth = (Spinner) findViewById(R.id.spAccountMovementMonth);
		m_pbLoading = (ProgressBar) findViewById(R.id.pbAccountMovement);
		m_lvMovements = (ListView) findViewById(R.id.lvAccountMovement);

		m_adcConnector = new AccountDataConnector();

		m_aaDays = new ArrayAdapter<OrderAtSameDayItem>(this, android.R.layout.simple_list_item_2, new ArrayList<OrderAtSameDayItem>())
		{
			@Override
			public View getView(int _iPosition, View _vItem, ViewGroup _parent)
			{
				// Rows are recycled, so a view is inflated only when the list has none to reuse.
				if (_vItem == null)
				{
					_vItem = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, _parent, false);
				}
				OrderAtSameDayItem dayItem = getItem(_iPosition);
				((TextView) _vItem.findViewById(android.R.id.text1)).setText(new SimpleDateFormat("EEEE, dd.MM.yyyy").format(dayItem.getOrderTime()));
				((TextView) _vItem.findViewById(android.R.id.text2)).setText(getDayText(dayItem));
				return _vItem;
			}
		};
		m_lvMovements.setAdapter(m_aaDays);

		AccountData accountData = ActiveCardResManager.getInstance().getAccountData();
		int iSelection = 0;
		ArrayList<String> alMonthNames = new ArrayList<String>();
		// Without account data or a month list the spinner stays empty, so no month is ever chosen
		// and nothing is loaded.
		if (accountData != null && accountData.getMonthlistItems() != null)
		{
			// Konto der Location: die Monate mit LocationPersonID abfragen
			m_bLocationAccount = SlitteApp.getSettings() != null && accountData.getPersonId() != null
					&& accountData.getPersonId().equals(SlitteApp.getSettings().getLocationPersonID());

			for (MonthlistItem item : accountData.getMonthlistItems())
			{
				Calendar calMonth = Calendar.getInstance();
				calMonth.clear();
				// Calendar months count from 0, so month 3 of the data becomes index 2 (March) on
				// day 1. The calendar is cleared first so no current time of day leaks into the
				// month name.
				calMonth.set(item.getYear(), item.getMonth() - 1, 1);

				if (item.getMonth() == accountData.getShowMonth() && item.getYear() == accountData.getShowYear())
				{
					// Remembers the spinner position of the month the data asks to show; if no
					// month matches, the first one stays selected.
					iSelection = m_alMonths.size();
				}
				m_alMonths.add(item);
				alMonthNames.add(new SimpleDateFormat("MMMM yyyy").format(calMonth.getTime()));
			}
		}

		ArrayAdapter<String> aaMonths = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, alMonthNames);
		aaMonths.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spMonth.setAdapter(aaMonths);
		m_spMonth.setSelection(iSelection);
		m_spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> _parent, View _view, int _iPosition, long _lId)
			{
				Logger.enter();
				MonthlistItem item = m_alMonths.get(_iPosition);
				loadMonth(item.getMonth(), item.getYear());
			}

			@Override
			public void onNothingSelected(AdapterView<?> _parent)
			{
			}
		});
	}

	private void loadMonth(final int _iMonth, final int _iYear)
	{
		Logger.enter();
		// Each call takes a new number, and a reply that arrives after a newer request has started
		// finds a different counter and is dropped. For example, choosing May and then June gives
		// requests 1 and 2, and a late reply for May is ignored.
		final int iRequest = ++m_iRequestCount;
		m_pbLoading.setVisibility(View.VISIBLE);
		// The old list is cleared at once, so the previous month's bookings never show under the
		// new month's name while loading.
		m_aaDays.clear();

		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.enter();
				// The network load and the grouping both run off the UI thread; a null response
				// gives an empty list from groupBookings.
				final ArrayList<OrderAtSameDayItem> alDays = groupBookings(m_adcConnector.loadAccountDataForDate(_iMonth, _iYear, m_bLocationAccount));

				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (iRequest == m_iRequestCount)
						{
							// Only the newest request hides the progress bar, so it stays visible
							// while a newer request is still running.
							m_pbLoading.setVisibility(View.GONE);
							m_aaDays.clear();
							m_aaDays.addAll(alDays);
						}
					}
				});
			}
		});
	}

	/**
	 * Fasst die Buchungen des Monats nach Tagen und innerhalb des Tages nach Uhrzeit zusammen.
	 */
	private ArrayList<OrderAtSameDayItem> groupBookings(AccountData _accountData)
	{
		Logger.enter();
		ArrayList<OrderAtSameDayItem> alDays = new ArrayList<OrderAtSameDayItem>();
		if (_accountData == null)
		{
			return alDays;
		}

		// Days are keyed by yyyyMMdd text, so bookings at different times of one day share a day
		// item. The map keeps the order in which days were first seen until the sort below.
		LinkedHashMap<String, OrderAtSameDayItem> lhmDays = new LinkedHashMap<String, OrderAtSameDayItem>();
		SimpleDateFormat sdfDay = new SimpleDateFormat("yyyyMMdd");

		for (ArrayList<OrderItem> alOrderItems : _accountData.getHashMap().values())
		{
			for (OrderItem orderItem : alOrderItems)
			{
				Date date = orderItem.getOrderDate();
				// Bookings without a date can't be placed on a day and are left out.
				if (date == null)
				{
					continue;
				}

				String strDay = sdfDay.format(date);
				OrderAtSameDayItem dayItem = lhmDays.get(strDay);
				if (dayItem == null)
				{
					Calendar calDay = Calendar.getInstance();
					calDay.setTime(date);
					// The day item holds midnight of its day, so it stands for the date alone.
					calDay.set(Calendar.HOUR_OF_DAY, 0);
					calDay.set(Calendar.MINUTE, 0);
					calDay.set(Calendar.SECOND, 0);
					calDay.set(Calendar.MILLISECOND, 0);
					dayItem = new OrderAtSameDayItem(calDay.getTime());
					lhmDays.put(strDay, dayItem);
				}

				OrderAtSameTimeItem timeItem = null;
				for (OrderAtSameTimeItem item : dayItem.getAllOrdersOfTheDay())
				{
					// A booking joins a time group only when the dates are equal to the
					// millisecond. 14:30:00 and 14:30:01 form two groups even though both print as
					// 14:30.
					if (item.getOrderTime().equals(date))
					{
						timeItem = item;
					}
				}
				if (timeItem == null)
				{
					timeItem = new OrderAtSameTimeItem(date);
					dayItem.getAllOrdersOfTheDay().add(timeItem);
				}
				timeItem.getAllOrders().add(orderItem);
			}
		}

		alDays.addAll(lhmDays.values());
		// neueste Tage zuerst, innerhalb des Tages nach Uhrzeit
		Collections.sort(alDays);
		// Each day's time groups are sorted separately after the days; the order comes from the
		// items' own comparison.
		for (OrderAtSameDayItem dayItem : alDays)
		{
			Collections.sort(dayItem.getAllOrdersOfTheDay());
		}
		return alDays;
	}

	private String getDayText(OrderAtSameDayItem _dayItem)
	{
		StringBuilder sbText = new StringBuilder();
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

		for (OrderAtSameTimeItem timeItem : _dayItem.getAllOrdersOfTheDay())
		{
			if (sbText.length() > 0)
			{
				sbText.append('\n');
			}
			// Builds, for example, "14:30" plus the clock text, then one indented line per booking
			// such as "2x Water (large)" followed by the price. The count is left out when it is 0
			// or less, and the brackets when there is no extra text.
			sbText.append(sdfTime.format(timeItem.getOrderTime())).append(getString(R.string.clock));

			for (OrderItem orderItem : timeItem.getAllOrders())
			{
				sbText.append("\n  ");
				if (orderItem.getArticleCount() > 0)
				{
					sbText.append(orderItem.getArticleCount()).append("x ");
				}
				sbText.append(orderItem.getOrderText());
				if (!TextUtils.isEmpty(orderItem.getExtraText()))
				{
					sbText.append(" (").append(orderItem.getExtraText()).append(')');
				}
				sbText.append("  ").append(StaticMethods.createPriceString(orderItem.getArticlePrice(), true));
			}
		}
		return sbText.toString();
	}
}
