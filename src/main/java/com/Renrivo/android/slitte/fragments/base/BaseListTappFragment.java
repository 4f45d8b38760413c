/*
 * Base for paged, tappable list fragments holding items of type T that belong to one Tab. onCreate
 * reads the Tab from the arguments, and onActivityCreated refreshes it from the tab database.
 * onActivityCreated also adds a header row showing the tab's hint text and headline, then has the
 * subclass build the adapter. Scrolling to the end fetches the next page through getItems in a
 * background task and appends it to the adapter. Paging starts only after both onActivityCreated
 * and initFragment have run, in either order. Taps and long taps map list positions past the
 * header rows to adapter items and start the Intent the subclass returns.
 */
package com.Renrivo.android.slitte.fragments.base;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;

public abstract class BaseListTappFragment<T> extends BaseListFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Set by the subclass through setAdapter, normally inside initializeAdapter; while null,
	 * onScroll never pages and onServerData does nothing.
	 */
	private ArrayAdapter<T> m_adapter = null;

	private Tab m_tab = null;
	/**
	 * Blocks a second page load while one is running; cleared in onPostExecute.
	 */
	private boolean m_loadingMore = false;
	private View m_headerView = null;
	/**
	 * Together with m_initFragmentCalled, lets whichever of onActivityCreated and initFragment
	 * runs last attach the scroll listener, so paging starts only once the list exists and the
	 * host asked for it.
	 */
	private boolean m_init = false;
	private boolean m_initFragmentCalled = false;

	/**
	 * Page size passed to getItems on every load.
	 */
	private int m_listLoadingItemsLimit = 20;

	/**
	 * Header row count captured after the adapter is set; onScroll subtracts it to turn list
	 * positions into item counts.
	 */
	private int m_headerViewCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The retained instance keeps m_adapter and m_headerView across configuration changes, so
		// onActivityCreated re-adds the existing header instead of inflating a new one.
		setRetainInstance(true);
		Bundle bundleArgs = this.getArguments();

		if (bundleArgs != null)
		{
			try
			{
				// A bad parcel leaves m_tab null; the exception is only logged.
				m_tab = bundleArgs.getParcelable("TAB_ARGS_PARCEL");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		}
		// Stays registered from create to destroy rather than only while resumed.
		EventBus.getInstance().register(this);
	}

	@Override
	public void onDestroy()
	{
		EventBus.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onActivityCreated(savedInstanceState);

		getListView().setDividerHeight(0);
		
		if (m_tab != null)
		{
			// Prefers the stored tab looked up by name; if no stored row exists, the copy from the
			// arguments is kept.
			Tab newTab = DBTabsManager.getInstance().getTab(m_tab.getName());
			if (newTab != null)
				m_tab = newTab;
		}

		if (android.os.Build.VERSION.SDK_INT >= 11)
		{
			getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		// Both branches add the header before initListView calls setListAdapter.
		if (m_adapter == null)
		{
			m_headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_eticket_infotext, null);
			getListView().addHeaderView(m_headerView);
			addHintTextHeader();
		}
		else
		{
			getListView().addHeaderView(m_headerView);
			addHintTextHeader();
		}

		getListView().setHorizontalScrollBarEnabled(false);
		getListView().setVerticalScrollBarEnabled(false);
		getListView().setOnItemClickListener(this);
		getListView().setOnItemLongClickListener(BaseListTappFragment.this);
		getListView().setSelector(R.color.list_selector_transparent);

		initListView();

		getListView().setVisibility(View.VISIBLE);

		// If initFragment already ran, the listener is attached here; otherwise initFragment
		// attaches it later.
		m_init = true;
		if (m_initFragmentCalled)
		{
			getListView().setOnScrollListener(this);
		}
	}

	/**
	 * Called by the host to enable paging. The catch covers getListView throwing when the list's
	 * content view is not yet created.
	 */
	public void initFragment()
	{
		Logger.enter();
		m_initFragmentCalled = true;
		if (m_init)
		{
			try
			{
				getListView().setOnScrollListener(this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void initListView()
	{
		if (getActivity() != null)
		{
			initializeAdapter();

			addHintTextHeader();

			setListAdapter(m_adapter);
			
			// Example: with one header this is 1, so list position 3 corresponds to adapter item
			// 2.
			m_headerViewCount = getListView().getHeaderViewsCount();
		}
	}

	private void addHintTextHeader()
	{
		try
		{
			// Fallback for when no header was inflated yet; it is added to the current list.
			if (m_headerView == null)
			{
				m_headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_eticket_infotext, null);
				getListView().addHeaderView(m_headerView);
			}

			// Hint Text
			final TextView tvInfoText = (TextView) m_headerView.findViewById(R.id.tvText);
			// Hides the row for both null and empty text. A null m_tab throws here, and the catch
			// leaves the header as it is.
			if (m_tab.getHintText() != null && !TextUtils.isEmpty(m_tab.getHintText()))
			{
				tvInfoText.setText(m_tab.getHintText());
				tvInfoText.setVisibility(View.VISIBLE);
			}
			else
			{
				tvInfoText.setVisibility(View.GONE);
			}

			// Headline
			final TextView tvHeadline = (TextView) m_headerView.findViewById(R.id.tvHeadline);
			if (m_tab.getHeadline() != null && !TextUtils.isEmpty(m_tab.getHeadline()))
			{
				tvHeadline.setText(m_tab.getHeadline());
				tvHeadline.setVisibility(View.VISIBLE);
			}
			else
			{
				tvHeadline.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reloads this tab by name and redraws the header on the UI thread only when hint text, intro
	 * text or headline differ, ignoring case. A field that is null on either side counts as
	 * unchanged, and changes in other fields leave m_tab untouched. m_tab must be non-null on
	 * entry.
	 */
	public void onTabChanged()
	{
		Tab newTab = DBTabsManager.getInstance().getTab(m_tab.getName());

		if (newTab != null)
		{
			boolean headerchange = false;

			// The first differing field is enough, since any one of them sets the flag.
			if (newTab.getHintText() != null && m_tab.getHintText() != null && !newTab.getHintText().equalsIgnoreCase(m_tab.getHintText()))
			{
				headerchange = true;
			}
			else if (newTab.getIntroText() != null && m_tab.getIntroText() != null && !newTab.getIntroText().equalsIgnoreCase(m_tab.getIntroText()))
			{
				headerchange = true;
			}
			else if (newTab.getHeadline() != null && m_tab.getHeadline() != null && !newTab.getHeadline().equalsIgnoreCase(m_tab.getHeadline()))
			{
				headerchange = true;
			}

			if (headerchange)
			{
				m_tab = newTab;
				if (getActivity() != null)
				{
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							addHintTextHeader();
						}
					});
				}
			}
		}
	}

	/**
	 * Handles new server data once an adapter exists. On the UI thread, if listValide rejects the
	 * current list for the new tab, the list is rebuilt and checkItems runs; otherwise the header
	 * is redrawn only if its texts changed.
	 */
	public void onServerData()
	{
		Logger.enter();
		if (getActivity() != null && m_adapter != null)
		{
			if (getActivity() != null && m_tab != null)
			{
				final Tab newTab = DBTabsManager.getInstance().getTab(m_tab.getName());

				if (newTab != null)
				{
					if (getActivity() != null)
					{
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// initListView calls initializeAdapter and setListAdapter again,
								// so the subclass must hand over its rebuilt adapter through
								// setAdapter.
								if (!listValide(newTab))
								{
									m_tab = newTab;
									initListView();
									checkItems();
								}
								else
								{
									// check header
									boolean headerchange = false;

									if (newTab.getHintText() != null && m_tab.getHintText() != null
											&& !newTab.getHintText().equalsIgnoreCase(m_tab.getHintText()))
									{
										headerchange = true;
									}
									else if (newTab.getIntroText() != null && m_tab.getIntroText() != null
											&& !newTab.getIntroText().equalsIgnoreCase(m_tab.getIntroText()))
									{
										headerchange = true;
									}
									else if (newTab.getHeadline() != null && m_tab.getHeadline() != null
											&& !newTab.getHeadline().equalsIgnoreCase(m_tab.getHeadline()))
									{
										headerchange = true;
									}

									if (headerchange)
									{
										m_tab = newTab;
										addHintTextHeader();
									}
								}

								// The new tab is kept even when nothing changed, so later
								// comparisons start from the newest data.
								m_tab = newTab;
							}
						});
					}

				}
			}
		}
	}

	protected Tab getTab()
	{
		return m_tab;
	}

	protected void setAdapter(ArrayAdapter<T> _adapter)
	{
		m_adapter = _adapter;
	}

	protected ArrayAdapter<T> getAdapter()
	{
		return m_adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Header rows are ignored. Example: with one header, position 1 maps to adapter item 0.
		if (position >= getListView().getHeaderViewsCount())
		{
			Intent intent = onListItemClick(m_adapter.getItem(position - getListView().getHeaderViewsCount()));

			clickItem(intent, view);
		}
	}

	@Override
	public void onScroll(AbsListView _view, int _firstVisibleItem, int _visibleItemCount, int _totalItemCount)
	{
		// Example: 1 header, first visible 5 and 10 visible give lastInScreen 14; with
		// totalItemCount 15, the condition below compares 14 with 15 − 1 and loads a page at
		// offset 14.
		final int lastInScreen = _firstVisibleItem + _visibleItemCount - m_headerViewCount; // get last item of current list window position

		// totalItemCount includes header rows, so the header count is subtracted on both sides.
		if ((lastInScreen == _totalItemCount - m_headerViewCount) && !m_loadingMore && m_adapter != null)
		{
			loadMoreItems(lastInScreen, m_listLoadingItemsLimit);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	private void loadMoreItems(int _offset, int _limit)
	{
		Logger.enter();
		// Set before the task starts, so further onScroll callbacks at the list end do not start
		// another load.
		m_loadingMore = true;
		TaskExecutor.executeAsyncTask(new AsyncTask<Integer, Void, ArrayList<T>>()
		{
			@Override
			protected ArrayList<T> doInBackground(Integer... params)
			{
				return getItems(params[0], params[1]);
			}

			@Override
			protected void onPostExecute(ArrayList<T> _result)
			{
				// A null or empty page appends nothing but still clears the flag, so the next
				// scroll to the end asks for the same offset again.
				if (_result != null && _result.size() > 0)
				{
					// ArrayAdapter.addAll exists only from API 11; older versions add items one by
					// one.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
					{
						m_adapter.addAll(_result);
					}
					else
					{
						for (T item : _result)
						{
							m_adapter.add(item);
						}
					}
					m_adapter.notifyDataSetChanged();
				}
				m_loadingMore = false;
			}
		}, new Integer[] { _offset, _limit });
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> _parent, View _view, int _postion, long _id)
	{
		Logger.enter();

		if (_postion >= getListView().getHeaderViewsCount())
		{
			Intent intent = onListItemLongClick(m_adapter.getItem(_postion - getListView().getHeaderViewsCount()));

			clickItem(intent, _view);

			// Returning true consumes the long press; header rows return false.
			return true;
		}
		return false;
	}

	/**
	 * A null Intent from the subclass means nothing happens. On API 16 and above, the new activity
	 * scales up from the tapped row's bounds.
	 */
	private void clickItem(Intent _intent, View _view)
	{
		if (_intent != null)
		{
			if (android.os.Build.VERSION.SDK_INT >= 16)
			{
				Bundle bundle = ActivityOptions.makeScaleUpAnimation(_view, 0, 0, _view.getWidth(), _view.getHeight()).toBundle();
				getActivity().startActivity(_intent, bundle);
			}
			else
			{
				getActivity().startActivity(_intent);
			}
		}
	}

	/**
	 * Must build the adapter and pass it to setAdapter; it runs every time initListView runs.
	 */
	protected abstract void initializeAdapter();

	protected abstract Intent onListItemClick(T _item);

	protected abstract Intent onListItemLongClick(T _item);

	protected abstract boolean isSameItem(T _item1, T _item2);

	/**
	 * Called on a background thread with the current item count as _offset; a null or empty result
	 * appends nothing.
	 */
	protected abstract ArrayList<T> getItems(int _offset, int _limit);

	protected abstract void checkItems();

	/**
	 * Returning false makes onServerData rebuild the whole list for the new tab instead of only
	 * refreshing the header.
	 */
	protected abstract boolean listValide(Tab _newTab);

}
