/*
 * Shows the InterCom threads of the current tab in a list, under a header built from the tab's
 * hint text and headline. The first page comes from InterComManager.getThreadsForAdmin, whose
 * callback passes the result to reloadList. reloadList rebuilds the adapter on the UI thread in
 * this order: new-threads headline and new threads, a row built with true, then old-threads
 * headline and old threads. Once a page holds any thread, scrolling near the end reads more old
 * threads from the local database in the background and appends those not already shown. An
 * OnInterComThreadsLoaded event repeats the manager request, and the bus registration lasts from
 * onCreate to onDestroy.
 */
package com.Renrivo.android.slitte.fragments.New;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Renrivo.android.database.manager.DBInterComManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.InterComMessageActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.adapters.NewInterComThreadAdapter;
import com.Renrivo.android.slitte.data.model.InterComThreadsViewModel;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnInterComThreadsLoaded;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.json.intercom.JsonInterComThreadModel;
import com.Renrivo.android.slitte.manager.InterComManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

//---------------------------------------------------------
public class InterComFragment extends BaseListFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener
{
	//---------------------------------------------------------
	// Variables
	//---------------------------------------------------------
	private ArrayAdapter<JsonInterComThreadModel> m_adapter = null;
	/**
	 * Tab from the arguments; it supplies the header texts and stays null if the arguments are
	 * missing or cannot be read.
	 */
	private Tab m_tab = null;
	/**
	 * Header row, inflated once per list view; initListView clears it so that a new list gets its
	 * own header.
	 */
	private View m_headerView = null;

	/**
	 * Offset for manager requests; it is only ever set to 0 here, so every request starts at the
	 * first thread.
	 */
	private int m_currentOffset = 0;
	/**
	 * Page size for manager requests; onScroll adds to it, so a later event-driven reload asks for
	 * everything loaded so far and more.
	 */
	private int m_limit = 10;
	/**
	 * True while a database page load runs, so scroll callbacks during that load start no second
	 * one.
	 */
	private boolean m_loadingMore = false;
	/**
	 * Set once any page brings new or old threads and never cleared; the scroll listener is
	 * attached only after that.
	 */
	private boolean m_firstGetData = false;
	

	//---------------------------------------------------------
	// Life cycle
	//---------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The retained instance keeps fields such as m_tab and m_limit across configuration
		// changes, while onActivityCreated runs again for each new view.
		setRetainInstance(true);

		// init parameters
		Bundle bundleArgs = getArguments();
		if (bundleArgs != null)
		{
			try
			{
				m_tab = bundleArgs.getParcelable("TAB_ARGS_PARCEL");
			} catch (Exception e)
			{
				e.printStackTrace();
				Logger.e(e.getMessage());

			}
		}

		// Registering here and unregistering in onDestroy ties the subscription to the retained
		// lifetime, so events keep arriving while the view is recreated.
		EventBus.getInstance().register(this);
	}

	//---------------------------------------------------------
	@Override
	public void onDestroy()
	{
		EventBus.getInstance().unregister(this);
		super.onDestroy();
	}
	

	//---------------------------------------------------------
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onActivityCreated(savedInstanceState);


		getListView().setDividerHeight(0);
		if (Build.VERSION.SDK_INT >= 11)
		{
			getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		getListView().setHorizontalScrollBarEnabled(false);
		getListView().setVerticalScrollBarEnabled(false);
		// Item clicks go to onItemClick; long clicks are routed to the adapter in initListView.
		getListView().setOnItemClickListener(this);
		getListView().setSelector(R.color.list_selector_transparent);

		// initListView must run after the list view exists, because it adds a header to it and
		// sets its adapter.
		initListView();
		
		getListView().setVisibility(View.VISIBLE);
	}

	//---------------------------------------------------------
	// Private methods
	//---------------------------------------------------------
	private void initListView()
	{
		Logger.enter();
		if(getActivity() != null){

			// Dropping the old header makes addHintTextHeader inflate and add a fresh one to this
			// list view, since a kept header would belong to an earlier list.
			m_headerView = null;

			// 1. init & set the adapter
			m_adapter = new NewInterComThreadAdapter(getActivity(), new ArrayList<JsonInterComThreadModel>()); 
			// The header is added before setListAdapter, which ListView requires on older platform
			// versions.
			addHintTextHeader();

			// The adapter itself handles long clicks, hence the cast to its concrete type.
			getListView().setOnItemLongClickListener((NewInterComThreadAdapter)m_adapter);

			setListAdapter(m_adapter);
			
			m_currentOffset = 0;

			// 2. load data
			InterComManager.INSTANCE.getThreadsForAdmin(m_currentOffset, m_limit, new IValueCallback<InterComThreadsViewModel>() {
				@Override
				public void callback(InterComThreadsViewModel viewModel) {
					// reloadList clears the adapter and refills it from this result.
					reloadList(viewModel);
				}
			});

		} 

	}

	/**
	 * Rebuilds the whole list from one view model. Both sections are optional, but the row built
	 * with true is always added, so an empty result still leaves one row. Example: two new and
	 * three old threads give eight rows: headline, two threads, that row, headline, three threads.
	 */
	private void reloadList(final InterComThreadsViewModel _viewModel) {
		Logger.enter();
		if(getActivity() != null){
			// runOnUiThread keeps every adapter change on the UI thread, whatever thread the
			// callback runs on; nothing happens once the fragment is detached.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(m_adapter != null)
					{
						// Clearing first means a reload replaces every row, including rows
						// appended by loadMoreItems.
						m_adapter.clear();
						if(_viewModel.newThreads != null && _viewModel.newThreads.size() > 0)
						{
							m_adapter.add(new JsonInterComThreadModel(SlitteApp.getAppContext().getString(R.string.intercom_tapp_new_threads_headline)));
							if(_viewModel.newThreads != null)
							{
								// ArrayAdapter.addAll exists only from API 11, so older versions
								// add the items one by one.
								if (Build.VERSION.SDK_INT >= 11)
								{
									m_adapter.addAll(_viewModel.newThreads);
								}
								else
								{
									for(JsonInterComThreadModel item : _viewModel.newThreads)
									{
										m_adapter.add(item);
									}
								}
							}
							m_firstGetData = true;
						}
						// This row is added on every rebuild, between the two sections, even when
						// both sections are empty.
						m_adapter.add(new JsonInterComThreadModel(true));
						if(_viewModel.oldThreads != null && _viewModel.oldThreads.size() > 0)
						{
							m_adapter.add(new JsonInterComThreadModel(SlitteApp.getAppContext().getString(R.string.intercom_tapp_old_threads_headline)));
							
							if (Build.VERSION.SDK_INT >= 11)
							{
								m_adapter.addAll(_viewModel.oldThreads);
							}
							else
							{
								for(JsonInterComThreadModel item : _viewModel.oldThreads)
								{
									m_adapter.add(item);
								}
							}
							m_firstGetData = true;
						}

						m_adapter.notifyDataSetChanged();
						if(m_firstGetData)
						{
							// The scroll listener is attached only after some data has arrived, so
							// an empty first result never starts database paging.
							getListView().setOnScrollListener(InterComFragment.this);
						}

					}
				}
			});
		}
	}

	//---------------------------------------------------------
	private void addHintTextHeader(){
		// Fills the header from the tab: each text view is hidden when its text is null or empty
		// and shown with the text otherwise. The view is inflated and added only when m_headerView
		// is null. Any exception, including one from a null m_tab, is printed and leaves the
		// header as inflated.
		Logger.enter();

		try{
			if(m_headerView == null){
				m_headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_eticket_infotext, null);
				this.getListView().addHeaderView(m_headerView);
			}

			// add hint text if available
			TextView tvInfoText = (TextView) m_headerView.findViewById(R.id.tvText);	
			if(m_tab.getHintText() == null || TextUtils.isEmpty(m_tab.getHintText())){
				tvInfoText.setVisibility(View.GONE);
			}else{
				tvInfoText.setText(m_tab.getHintText());
				tvInfoText.setVisibility(View.VISIBLE);
			}

			// add headline if available
			TextView tvHeadline = (TextView) m_headerView.findViewById(R.id.tvHeadline);	
			if(m_tab.getHeadline() == null || TextUtils.isEmpty(m_tab.getHeadline())){
				tvHeadline.setVisibility(View.GONE);
			}else{
				tvHeadline.setText(m_tab.getHeadline());
				tvHeadline.setVisibility(View.VISIBLE);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Subscribe
	public void onInterComThreadsLoaded(OnInterComThreadsLoaded _event){
		// Repeats the manager request with the current offset and m_limit, so after scrolling it
		// asks for more than the first ten threads; reloadList then replaces all rows.
		Logger.enter();
		InterComManager.INSTANCE.getThreadsForAdmin(m_currentOffset, m_limit, new IValueCallback<InterComThreadsViewModel>() {
			@Override
			public void callback(InterComThreadsViewModel viewModel) {
				reloadList(viewModel);
			}
		});

	}

	//---------------------------------------------------------
	// OnItemClickListener
	//---------------------------------------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int _position, long id)
	{
		Logger.enter();
		// Header rows take the first list positions, so their count is subtracted to get the
		// adapter index; a tap on the header gives a negative index and is ignored.
		if(_position - getListView().getHeaderViewsCount() >= 0){
			JsonInterComThreadModel item = m_adapter.getItem(_position - getListView().getHeaderViewsCount());
			// The row built with true opens a web page for writing a new message; any other row
			// opens its thread unless it is a headline.
			if(item.isNewMessageItem())
			{
				// start new thread
				Intent newThread = new Intent(getActivity(), WebActivity.class);
				newThread.putExtra("INTENT_EXTRA_TITLE", getString(R.string.intercom_tapp_name));
				// The tokens between ## are passed unchanged in the extra.
				newThread.putExtra("INTENT_EXTRA_URL_EXTERN", "https://messaging.example/Slitte/SendMessageToUACGroup_Dev.aspx?OS=##os##&AppVersion=##version##&ColorScheme=##colorscheme##&FBID=##facebookid##&SiteID=##siteid##&AccessToken=##fbtoken##&colormode=undefined&autoclose=true");
				startActivity(newThread);
			}
			else if( !item.IsHeadline() && Preferences.getPreference(SlitteApp.getAppContext(), "facebook_id", null) != null )
			{
				// Thread rows open only when a value is stored under the facebook_id preference;
				// otherwise the tap does nothing.
				Intent messageIntent = new Intent(getActivity(), InterComMessageActivity.class);
				messageIntent.putExtra(InterComMessageActivity.INTENT_EXTRA_INTERCOM_THREAD_UID, item.getThreadUID());
				messageIntent.putExtra(InterComMessageActivity.INTENT_EXTRA_INTERCOM_READFLAG, item.isReadFlag());
				messageIntent.putExtra(InterComMessageActivity.INTENT_EXTRA_INTERCOM_NAME, item.getName());
				startActivity(messageIntent);

			}	
		}
	}

	@Override
	public void onScroll(AbsListView _view, int _firstVisibleItem, int _visibleItemCount, int _totalItemCount) {
		// Example: first visible 3, six visible, 12 in total gives lastInScreen 10, which is at
		// least 12 - 4 = 8, so a load starts.
		int lastInScreen = _firstVisibleItem + 1 + _visibleItemCount;
		if(lastInScreen >= _totalItemCount - 4){
			if(!m_loadingMore && m_adapter != null){
				//Load additional items
				if(_totalItemCount < 5 * _totalItemCount)
				{
					// For any positive total the condition holds, so the total is multiplied by
					// five: 12 becomes 60, m_limit grows from 10 to 70, and loadMoreItems(10, 60)
					// is called.
					_totalItemCount *= 5;
				}
				m_limit += _totalItemCount;

				Logger.e("InterCom Scroll: " + lastInScreen + " " + _totalItemCount);
				// lastInScreen becomes the database offset and the scaled total the page size.
				loadMoreItems(lastInScreen, _totalItemCount);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Reads old threads from the database on a background thread and appends them on the UI thread
	 * in onPostExecute. m_loadingMore is raised before the task starts and lowered only after it
	 * finishes, whatever the task returned.
	 */
	private void loadMoreItems(int _offset, int _limit){
		Logger.enter();
		m_loadingMore = true;
		TaskExecutor.executeAsyncTask(new AsyncTask<Integer, Void, ArrayList<JsonInterComThreadModel>>() {
			@Override
			protected ArrayList<JsonInterComThreadModel> doInBackground(Integer... _params) {
				// _params[0] is the offset and _params[1] the limit, in the order of the Integer
				// array passed below.
				return DBInterComManager.getInstance().getOldInterComThreads(_params[0], _params[1]);
			}

			@Override
			protected void onPostExecute(ArrayList<JsonInterComThreadModel> _result)
			{
				if(_result != null && _result.size() > 0)
				{
					// Becomes true when any headline row is met, whether it heads the new or the
					// old threads.
					boolean headline = false;
					// For each adapter row, the inner loop stops at its first decision: a headline
					// sets headline, the row built with true is passed over, and a thread row
					// drops at most one result with the same UID, compared ignoring case. Example:
					// rows A and B with results b and C leave only C. These checks run only while
					// results remain.
					for(int i = 0; i < m_adapter.getCount(); i++)
					{
						for(int j = 0; j < _result.size(); j++)
						{
							if(m_adapter.getItem(i).IsHeadline())
							{
								headline = true;
								break;
							}
							else if(m_adapter.getItem(i).isNewMessageItem())
							{
								break;
							}
							else
							{
								if(m_adapter.getItem(i).getThreadUID().equalsIgnoreCase(_result.get(j).getThreadUID()))
								{
									_result.remove(j);
									break;
								}
							}
						}
					}
					// The old-threads headline is appended only when no headline row was found.
					if(!headline)
					{
						m_adapter.add(new JsonInterComThreadModel(SlitteApp.getAppContext().getString(R.string.intercom_tapp_old_threads_headline)));
					}
					if (Build.VERSION.SDK_INT >= 11)
					{
						m_adapter.addAll(_result);
					}
					else
					{
						for(JsonInterComThreadModel news : _result)
						{
							m_adapter.add(news);
						}
					}
					m_adapter.notifyDataSetChanged();
				}
				// Reset even for an empty or null result, so the next scroll can try again.
				m_loadingMore = false;
			}
		}, new Integer[]{_offset, _limit});



	}

}
