/*
 * Shows an ordering screen as an expandable list in which area header rows are each followed by
 * their article groups, and each group's articles come from the database, the favorite orders kept
 * in preferences, or the last order. The list is built by getArticleAreas, then
 * getCompleteGroupsListSorted, then getArticle, and handed to a new ArticleOverViewAdapter. This
 * rebuild happens in onActivityCreated, in onResume and after a successful article update event.
 * Scroll position and expanded group ids are saved on every scroll and restored after each adapter
 * swap. The fragment also drives a tab info header above the list, a long-click image overlay and
 * card callbacks that set the current person.
 */
package com.Renrivo.android.slitte.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.database.manager.DBArticleManager;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IArticleImageLongClickListener;
import com.Renrivo.android.slitte.FullScreenImageActivity;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.OrderSaleActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.adapters.ArticleOverViewAdapter;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.ImageLoader;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.ArticleGroup;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.AnimatedExpandableListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderArticleOverviewFragment extends BaseFragment implements IArticleImageLongClickListener
{
	private AnimatedExpandableListView	m_lvGroepArticlesView	= null;
	/**
	 * Adapter group ids of the groups that were expanded at the last scroll; restoreExpandedState
	 * expands them again.
	 */
	private long[] expandedIds ;
	/**
	 * First visible list position and its pixel offset from the top, written by saveScrollPosition
	 * and passed to setSelectionFromTop.
	 */
	private int m_iListIndex;
	private int m_iTopPix;

	/**
	 * Full-size image overlay, shown by a long click on an article image and hidden by a click on
	 * it or by checkBackIsPresed.
	 */
	private RelativeLayout					m_rlBigImageContainer;
	private ImageView						m_ivBigImage;
	
	/**
	 * Inflated header layout; the only part used here is its last-order row, which gets a click
	 * listener.
	 */
	private View							m_vOrderHeaderFavoriteAndLast 					= null;
	private View							m_vOrderArticleGroupListHeaderLastOrders 		= null;
	private View							m_vOrderArticleGroupListHeaderFavorites 		= null;

	private Activity						m_activity										= null;
	private PayBitSystemConnector			m_pbscDataConnector								= null;

	private int								m_iHeaderCounter								= 0;
	/**
	 * Survives configuration changes because the instance is retained, and is dropped when the
	 * fragment is attached to a different activity.
	 */
	private ArticleOverViewAdapter			m_aaoAreaAdapter								= null;

	/**
	 * Dialog that onProCard dismisses and then clears, so it is dismissed at most once.
	 */
	private Dialog							m_dSlitteProNoCardForCancel						= null;
	/**
	 * Tab from the arguments; only its name is used, to load the current tab data in setIntroText.
	 */
	private Tab								mTab 											= null;
	/**
	 * Bound to the main looper, so delayed runnables posted here run on the UI thread.
	 */
	private Handler							mHandler    									= null;
	

	/**
	 * Info header added above the list; it stays hidden until setIntroText finds a headline, intro
	 * text or image for the tab.
	 */
	private View mtobitHeader = null;	
	
	public OrderArticleOverviewFragment()
	{
		Logger.enter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the adapter and scroll state across configuration changes,
		// which is why onCreateView checks whether the activity changed.
		setRetainInstance(true);
		m_activity = getActivity();
		
		m_pbscDataConnector = PayBitSystemConnector.getInstance();
		mHandler = new Handler(m_activity.getMainLooper());
	}

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger.enter();
		// A retained fragment can be reattached to a new activity; the old adapter was built with
		// the old activity, so it is dropped here and rebuilt in onActivityCreated.
		if (m_activity != getActivity())
		{
			m_activity = getActivity();
			m_aaoAreaAdapter = null;
		}
		View vOrderFragment = _inflater.inflate(R.layout.orderarticleoverviewfragment, null);
		m_lvGroepArticlesView = (AnimatedExpandableListView) vOrderFragment.findViewById(R.id.lvOrderArticleGroups);

		m_rlBigImageContainer = (RelativeLayout) vOrderFragment.findViewById(R.id.rlArticleActivityBigArticleImageContainer);
		m_ivBigImage = (ImageView) vOrderFragment.findViewById(R.id.ivArticleActivityBigArticleImage);
		
		m_rlBigImageContainer.setClickable(true);
		m_rlBigImageContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Logger.enter();
				dismissBigArticleImage();
			}
		});
		
		m_lvGroepArticlesView.setDividerHeight(0);
		m_vOrderHeaderFavoriteAndLast = _inflater.inflate(R.layout.order_header_history, null);
		
		
		m_vOrderArticleGroupListHeaderLastOrders = m_vOrderHeaderFavoriteAndLast.findViewById(R.id.rlHeaderLastOrder);

		m_vOrderArticleGroupListHeaderLastOrders.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Logger.enter();
				// The last order is copied into the current order only when it has entries; the
				// sale screen opens in both cases.
				if (OrderArticleResManager.getInstance().isLastOrderListEmpty() == false)
				{
					OrderArticleResManager.getInstance().addLastOrderToOrder(false);
				}

				Intent intent = new Intent(m_activity, OrderSaleActivity.class);
				m_activity.startActivity(intent);
			}
		});

		mtobitHeader = LayoutInflater.from(m_activity).inflate(R.layout.item_eticket_infotext, null);
		mtobitHeader.setVisibility(View.GONE);
		// Added here, before onActivityCreated sets the adapter, because on older platform
		// versions a list accepts header views only before an adapter is set.
		m_lvGroepArticlesView.addHeaderView(mtobitHeader);
		
		if(getArguments()!=null) {
			mTab = (Tab) getArguments().getParcelable("TAB_ARGS_PARCEL");
		}
		
		// With no tab in the arguments this posts a runnable that changes nothing, and the header
		// stays hidden.
		setIntroText();
		
		return vOrderFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onActivityCreated(savedInstanceState);

		// A retained adapter is reused; it is built only on first creation or after an activity
		// change.
		if(m_aaoAreaAdapter == null) {
			ArrayList<ArticleGroup> areas = getArticleAreas();
			ArrayList<ArticleGroup> expandableGroup = getCompleteGroupsListSorted(areas);
        
			m_aaoAreaAdapter = new ArticleOverViewAdapter(m_activity, expandableGroup, getArticle(expandableGroup), m_lvGroepArticlesView, this);
		}
		m_lvGroepArticlesView.setGroupIndicator(null);
		m_lvGroepArticlesView.setAdapter(m_aaoAreaAdapter);
		
		m_lvGroepArticlesView.setOnScrollListener(new AbsListView.OnScrollListener() {

	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	            // Every scroll event records the expanded groups and position, so the latest state
	            // is ready when onResume or onUpdateComplete replaces the adapter.
	            saveScrollPosition();
	        }
	    });
  
	}

	/**
	 * True only outside pro mode when favorites or a last order exist. showFavoriteList returns
	 * null only when no favorites are stored, so an empty but present favorites store still counts
	 * as having favorites.
	 */
	private boolean checkVisibilityOfFavoriteAndLastOrder() {
		boolean bShowFavoriteAndLastOrder = false;

		if (SlitteApp.isSlittePro() == false)
		{
			boolean showFavorites = true;
			boolean showLastOrder = true;
			if (showFavoriteList() == null)
			{
				showFavorites = false;
			}

			if (OrderArticleResManager.getInstance().isLastOrderListEmpty() == true)
			{
				showLastOrder = false;
			}

			if (showLastOrder || showFavorites)
			{
				bShowFavoriteAndLastOrder = true;
			}

		}
		return bShowFavoriteAndLastOrder;
	}

	/**
	 * Merges all stored favorite orders into one entry per article id, summing Amount, with the
	 * area id taken from the first occurrence, and returns the articles sorted by total amount,
	 * highest first. Example: orders [{A, 2, area 5}] and [{A, 3, area 7}, {B, 1, area 4}] give
	 * A=5 with area 5 and B=1, so the result is A then B. Entries that fail to parse are skipped.
	 * Returns null only when preferences hold no favorites map.
	 */
	public ArrayList<Article> showFavoriteList()
	{
		Logger.enter();
        ArrayList<Article> alArticles = null;
		HashMap<Long, long[]> hmArticleCounts = new HashMap<Long, long[]>();
		SortedMap<Long, JSONArray> smLastOrders = Preferences.getFavoriteOrders(SlitteApp.getAppContext(), "favorites", "favoritesCount");
		if (smLastOrders == null)
		{
			alArticles = null;
		}
		else
		{
			for ( Map.Entry<Long, JSONArray> entry : smLastOrders.entrySet() )
			{
				JSONArray jsonArrayOrder = entry.getValue();

				for (int i = 0; i < jsonArrayOrder.length(); i++)
				{
					try
					{
						JSONObject jsonArticle = jsonArrayOrder.getJSONObject(i);
						long lArticleId = jsonArticle.getLong("ArticleID");
						int iCount = jsonArticle.getInt("Amount");
						long lAreaId = jsonArticle.getLong("AreaID");

						long[] laData;

						if (hmArticleCounts.containsKey(lArticleId))
						{
							laData = hmArticleCounts.get(lArticleId);
							// The array already held by the map is updated in place; the put below
							// stores the same array again.
							laData[0] += iCount;
						}
						else
						{
							laData = new long[2];
							laData[0] = iCount;
							laData[1] = lAreaId;
						}

						hmArticleCounts.put(lArticleId, laData);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}

			ArrayList<Map.Entry<Long, long[]>> alSortedArticleCount = new ArrayList<Map.Entry<Long, long[]>>();
			for (Map.Entry<Long, long[]> entry : hmArticleCounts.entrySet())
			{
				alSortedArticleCount.add(entry);
			}

			Comparator<Map.Entry<Long, long[]>> comparator = new Comparator<Map.Entry<Long, long[]>>()
			{

				@Override
				public int compare(Map.Entry<Long, long[]> _entry1, Map.Entry<Long, long[]> _entry2)
				{
					// Sorts in descending order of the summed amount, index 0 of the value array.
					return (int) (_entry2.getValue()[0] - _entry1.getValue()[0]);
				}
			};

			Collections.sort(alSortedArticleCount, comparator);

		

			alArticles = new ArrayList<Article>();
			for (Map.Entry<Long, long[]> entry : alSortedArticleCount)
			{
				if (entry != null)
				{
					Article article = DBArticleManager.getInstance().getArticle(entry.getKey());
					if (article != null)
					{
						// The area id recorded in the favorites replaces the article's own area,
						// so the article is shown under that area.
						article.setArticleAreaId(entry.getValue()[1]);
						alArticles.add(article);
					}
					else
					{
						// Articles no longer in the database are removed from the stored
						// favorites, so they drop out on later calls.
						Preferences.deleteArticleFromFavoriteOrder(SlitteApp.getAppContext(), entry.getKey(), "favorites", "favoritesCount");
					}
				}
				}
		}

		return alArticles;
	}

	/**
	 * Flattens areas and groups into one list: each area header is followed by every entry of the
	 * full group list whose area id equals its own, and a trailing end-of-list marker is added.
	 * Example: an area with area id 5 and groups g1 and g2 with area id 5 gives [area, g1, g2,
	 * ..., end marker]. The adapter works with this flat order.
	 */
	private ArrayList<ArticleGroup> getCompleteGroupsListSorted(ArrayList<ArticleGroup> _areas)
	{
		ArrayList<ArticleGroup> returnMap = new ArrayList<ArticleGroup>();
		ArrayList<ArticleGroup> allGroups = getArticleGroups();

		for (ArticleGroup area : _areas)
		{
			if (area != null)
			{
				ArrayList<ArticleGroup> subList = new ArrayList<ArticleGroup>();

				for (ArticleGroup group : allGroups)
				{
					if (group != null)
					{
						if (area.getArticleAreaId() == group.getArticleAreaId())
						{
							if(area.getArticleAreaId() != -1) {
								// The history header takes no regular groups, only the favorites
								// entry added below.
								if(!area.getFavoriteAndLastOrderHistory())
									subList.add(group);
							}							
						}
					}
				}

				// For area id -1 the matched entries are discarded and the groups are read from
				// the database by the header's own id.
				if (area.getArticleAreaId() == -1)
				{
					subList = DBArticleManager.getInstance().getArticleGroups(area.getId(), false);
				}

				// showFavoriteList runs again here, with its database lookups, only to check that
				// favorites exist.
				if (area.getFavoriteAndLastOrderHistory() && showFavoriteList() != null)
				{
					// Add Special "Favorites" Element as Group Element: 
					ArticleGroup group = new ArticleGroup();
					group.setId(ArticleGroup.ARTICLEGROUP_FAVORITES_ID);
					group.setName(m_activity.getResources().getString(R.string.my_favorites_text));
					group.setIsFavorites(true);
					subList.add(group);
				}

				returnMap.add(area);
				returnMap.addAll(subList);
			}

		}		
	    
		// Add Special "END of List" Element as Group Element at End 		
		ArticleGroup group = new ArticleGroup();
		group.setIsHeader(true);
		group.setSpecialType(ArticleGroup.SpecialType.ENDOFLIST);
		returnMap.add(group);

		
		return returnMap;
	}

	/**
	 * Maps each entry's id to its articles: favorites from showFavoriteList (which may be null),
	 * last order flattened from every last-order list, and everything else, headers and the end
	 * marker included, from the database. Entries with equal ids overwrite each other in the map.
	 */
	private HashMap<Long, ArrayList<Article>> getArticle(ArrayList<ArticleGroup> _groups)
	{
		HashMap<Long, ArrayList<Article>> returnArticles = new HashMap<Long, ArrayList<Article>>();

		for (ArticleGroup g : _groups)
		{
			if (g != null)
			{
				if (g.isFavorites())
				{
					ArrayList<Article> allArticles = showFavoriteList();
					returnArticles.put(g.getId(), allArticles);
				}
				else if (g.isLastOrder())
				{
					ArrayList<Article> allArticles = new ArrayList<Article>();
					Map<String, ArrayList<Article>> hmLastOrders = OrderArticleResManager.getInstance().getLastOrder();
					Iterator<ArrayList<Article>> iterator = hmLastOrders.values().iterator();
					
					while(iterator.hasNext())
					{
						ArrayList<Article> alArticles = iterator.next();

						for(Article article : alArticles)
						{
							// The articles returned by the manager are themselves marked as
							// last-order articles, and that mark stays on those objects.
							article.setSpecialArticle(Article.SpecialArticle.LASTORDER);
							allArticles.add(article);
						}
					}

					returnArticles.put(g.getId(), allArticles);
				}
				else
				{
					ArrayList<Article> allArticles = DBArticleManager.getInstance().getArticles(g, 0);
					returnArticles.put(g.getId(), allArticles);
				}
			}
		}

		return returnArticles;
	}

	/**
	 * Builds the header rows. A kiosk area preference of 0 keeps every entry; any other value
	 * keeps only entries with area id 0 or an id equal to the preference. Entries with a non-zero
	 * area id become headers, one synthetic main header goes in front when any area-0 group
	 * exists, and the history header goes in front of everything. Example: [area A (area id 3), g
	 * (area id 0)] gives [main, A], or [history, main, A] when history is shown.
	 */
	private ArrayList<ArticleGroup> getArticleAreas()
	{
		ArrayList<ArticleGroup> groups = null;
		ArrayList<ArticleGroup> returnGroups = new ArrayList<ArticleGroup>();
		long _lArticleAreaId = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_AREA", 0L);
		if(_lArticleAreaId == 0) {	       
			groups = DBArticleManager.getInstance().getArticleAreasAndArticleGroupsWithoutArticleArea();
		} else {
			groups    = DBArticleManager.getInstance().getArticleAreasAndArticleGroupsWithoutArticleArea();		                
			ArrayList<ArticleGroup> newGroups = new ArrayList<ArticleGroup>();
			for(ArticleGroup g : groups) {
				// Kiosk Mode: Allow Only AreaID and Article Groups w/o Area to be shown here:
				if(g.getArticleAreaId()==0 || g.getId() == _lArticleAreaId ) {  
					newGroups.add(g);
				} 
			}
			groups = newGroups;
		}		
		
		if (groups != null)
		{
			boolean bGroupWithoutAreaFound = false;
			for (ArticleGroup g : groups)
			{
				if (g != null)
				{
					if (g.getArticleAreaId() != 0)
					{
						// The header flag is set on the object returned by the database manager.
						g.setIsHeader(true);
						returnGroups.add(g);
					}
					else if (bGroupWithoutAreaFound == false)
					{
						bGroupWithoutAreaFound = true;
						
						ArticleGroup mainGroup = new ArticleGroup();
						mainGroup.setName(m_activity.getResources().getString(R.string.title_mainarea));
						mainGroup.setIsHeader(true);

						// Inserted at index 0 so the main area comes before every area header,
						// whatever position the first area-0 group had.
						returnGroups.add(0, mainGroup);
					}
				}
			}

			if (checkVisibilityOfFavoriteAndLastOrder() == true)
			{
				ArticleGroup historyGroup = new ArticleGroup();
				historyGroup.setName(m_activity.getResources().getString(R.string.headerline_history));
				historyGroup.setIsHeader(true);
				historyGroup.setFavoriteAndLastOrderHistory(true);

				returnGroups.add(0, historyGroup);
			}
		}

		return returnGroups;
	}

	private ArrayList<ArticleGroup> getArticleGroups()
	{	
		// Reads the full list from the database on every call.
		return DBArticleManager.getInstance().getArticleAreasAndArticleGroupsWithoutArticleArea();
	}
	
	@Override
	public void onResume()
	{
		Logger.enter();
		super.onResume();
		EventBus.getInstance().register(this);
		if (m_activity != null)
		{
			ArrayList<ArticleGroup> areas = getArticleAreas();
			ArrayList<ArticleGroup> expandableGroup = getCompleteGroupsListSorted(areas);
		
 			// A new adapter is built only when none exists or the current order is empty; while an
 			// order has entries the existing adapter is kept.
 			if(m_aaoAreaAdapter == null || OrderArticleResManager.getInstance().getOrderList().size() <= 0) {
				m_aaoAreaAdapter = new ArticleOverViewAdapter(m_activity, expandableGroup, getArticle(expandableGroup), m_lvGroepArticlesView, this);
			}
			 
			// setAdapter resets the list, so the saved expansion and position are applied right
			// after it in the same runnable.
			m_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					m_lvGroepArticlesView.setAdapter(m_aaoAreaAdapter);
					
					restoreScrollPosition();
				}

			});
			
			// The header text is refreshed again one second later, on API 11 and up only.
			if (Build.VERSION.SDK_INT >= 11)
			{
				mHandler.postDelayed(new Runnable() {
		            public void run() {
		                setIntroText();
		            }
		        }, 1000);
			}	
			
			
		}
	}

	@Override
	public void onStop()
	{
		Logger.enter();
		super.onStop();
		try
		{
			// Unregistering happens in both onStop and onDestroy; exceptions from unregister are
			// caught so a repeated call cannot crash the fragment.
			EventBus.getInstance().unregister(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Logger.e( e.getMessage());
		}
	}

	@Override
	public void onDestroy()
	{
		Logger.enter();
		super.onDestroy();
		try
		{
			EventBus.getInstance().unregister(this);
		}
		catch (Exception e)
		{
			
		}

	}
	 
	
	/**
	 * Records the expanded group ids and the first visible row with its top offset.
	 */
	private void saveScrollPosition(){
	    Logger.enter();
	    try
	    {
	    	expandedIds = getExpandedIds();
		    // Position is only updated while the list has child views, so an empty list keeps the
		    // previous values.
		    if(m_lvGroepArticlesView != null && m_lvGroepArticlesView.getChildCount()>0) {
		        m_iListIndex =  m_lvGroepArticlesView.getFirstVisiblePosition();
		        View v =  m_lvGroepArticlesView.getChildAt(0);
		        m_iTopPix = (v == null) ? 0 : v.getTop();
		    }      
	    }
	    catch (Exception e)
		{
			e.printStackTrace();
			Logger.e( e.getMessage());
		}
	}	
	
	/**
	 * Expands groups before setting the selection, because expanding changes which row a position
	 * refers to; errors are logged and ignored.
	 */
	private void restoreScrollPosition(){
	    Logger.enter();
	    try
	    {
	    	if(expandedIds != null)
	    		restoreExpandedState(expandedIds);
	    	
	    	if(m_lvGroepArticlesView != null) {
	    		m_lvGroepArticlesView.setSelectionFromTop(m_iListIndex, m_iTopPix);
		    }    
	    }
	    catch (Exception e)
		{
			e.printStackTrace();
			Logger.e( e.getMessage());
		}
	}	
	
	/**
	 * Collects the adapter ids of expanded groups by checking each group position; returns null
	 * when there is no adapter.
	 */
	private long[] getExpandedIds() {
		ExpandableListView list = m_lvGroepArticlesView;
	    ExpandableListAdapter adapter = m_aaoAreaAdapter;

	    if (adapter == null) return null;

	    int length = adapter.getGroupCount();
	    ArrayList<Long> expandedIds = new ArrayList<Long>();

	    for (int i = 0; i < length; i++)
	    	if (list.isGroupExpanded(i)) expandedIds.add(adapter.getGroupId(i));
	    return toLongArray(expandedIds);
	  }
	
	/**
	 * Expands each group whose adapter id is in the array; every group does a linear search, so
	 * the cost is group count times saved id count.
	 */
	private void restoreExpandedState(long[] expandedIds)
	{
		this.expandedIds = expandedIds;
	    if (expandedIds == null) return;

	    ExpandableListView list = m_lvGroepArticlesView;
	    ExpandableListAdapter adapter = m_aaoAreaAdapter;

	    if (adapter == null) return;

	    for (int i = 0; i < adapter.getGroupCount(); i++)
	    {
	      long id = adapter.getGroupId(i);
	      if (inArray(expandedIds, id)) list.expandGroup(i);
	    }
	}
	  
	/**
	 * Linear search; an empty array gives false.
	 */
	private static boolean inArray(long[] array, long element) {
	    for (long l : array) if (l == element) return true;
	    return false;
	  }
	  
	/**
	 * Unboxes the list into a primitive array of the same size and order.
	 */
	private static long[] toLongArray(List<Long> list) {
	    long[] ret = new long[list.size()];
	    int i = 0;

	    for (Long e : list) ret[i++] = e;
	    return ret;
	}

	/**
	 * Shows the overlay only for views whose tag is an Article; any other view or a null tag is
	 * ignored.
	 */
	@Override
	public void onArticleImageLongClick(View _view)
	{
		if (_view.getTag() != null)
		{
			if (_view.getTag() instanceof Article)
			{
				m_rlBigImageContainer.setVisibility(View.VISIBLE);
				Article article = (Article) _view.getTag();
				ImageLoader.getInstance().load(article, m_ivBigImage);
			}
		}
	}
	
	private void dismissBigArticleImage()
	{
		Logger.enter();
		m_rlBigImageContainer.setVisibility(View.GONE);
	}
	

	/**
	 * Stores the table number, and stores the current time as its timestamp only when asked.
	 */
	public void saveTableNumber(String _strTableNumber, boolean _bUpdateTimestamp)
	{
		Logger.enter();
		Preferences.setPreference(SlitteApp.getAppContext(), "tablenumber", _strTableNumber);

		if (_bUpdateTimestamp)
		{
			Preferences.setPreference(SlitteApp.getAppContext(), "tablenumbertimestamp", System.currentTimeMillis());
		}
	}

	/**
	 * Clears the stored table number, then resolves the card id. The placeholder id is swapped for
	 * the terminal's cash payment card when one is set, so with cash card X the id becomes X and
	 * the pro check below passes. Person data is fetched and stored globally. A showing dialog is
	 * only dismissed; otherwise pro mode loads bookings. A null id shows an error dialog, and
	 * missing terminal data only logs.
	 */
	public void initNewCard(String _strRFId, Dialog _SlitteProNoCardDialog)
	{
		Logger.enter();
		saveTableNumber(null, false);

		if (SlitteApp.getTerminalProfileData() != null)
		{
			if ("DUMMY_BARVK123".equals(_strRFId) && SlitteApp.getTerminalProfileData().getCashPaymentCard() != null && TextUtils.isEmpty(SlitteApp.getTerminalProfileData().getCashPaymentCard()) == false)
			{
				_strRFId = SlitteApp.getTerminalProfileData().getCashPaymentCard();
			}

			
			if (_strRFId != null)
			{
				PersonData personData = m_pbscDataConnector.getPersonData(_strRFId, true);
				SlitteApp.setPersonData(personData);

				if (_SlitteProNoCardDialog != null && _SlitteProNoCardDialog.isShowing())
				{
					_SlitteProNoCardDialog.dismiss();
				}
				else
				{
					if (SlitteApp.isSlittePro() && !_strRFId.equals("DUMMY_BARVK123"))
					{
						initSlitteProCardViews(personData, false);
					}
				}
			}
			else
			{
				showOkDialog(m_activity, getString(R.string.slitte_pro_no_nfc_cardid_text), null, true);
			}
		}
		else
		{
			Logger.e("TerminalProfileData == null");
		}
	}

	public void setSlitteProNoCardForCancel(Dialog _dia)
	{
		m_dSlitteProNoCardForCancel = _dia;
	}

	/**
	 * Posts the dialog to the UI thread, so it can be called from any thread.
	 */
	public static void showOkDialog(final Activity _activity, final String _strText, final DialogInterface.OnClickListener _onClickListenerOk, final boolean _bIsCancelable)
	{
		Logger.enter();
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				DialogManager.show(_activity, null, _strText, _activity.getString(R.string.ok), _onClickListenerOk, _bIsCancelable);
			}
		});

	}
	
	/**
	 * A card type of CREDIT is passed on as a coupon when bookings are fetched; with no person
	 * data the card is removed instead.
	 */
	private void initSlitteProCardViews(PersonData _personData, boolean _bIsArticlePayment)
	{
		Logger.enter();
		if (_personData != null)
		{
			boolean bIsCoupon = _personData.getCardType().equals("CREDIT") ? true
					: false;
			
			m_pbscDataConnector.slitteProGetBookings(_personData, bIsCoupon);
		}
		else
		{
			slitteProRemoveCard();
		}
	}
	

	/**
	 * Clears the global person and the stored person id, user name and password.
	 */
	public void slitteProRemoveCard()
	{
		Logger.enter();
		SlitteApp.setPersonData(null);
		Preferences.removePreference(m_activity, "person_id");
		Preferences.removePreference(m_activity, "user_name");
		Preferences.removePreference(m_activity, "password");
	}
	
	/************************************
	 * 	Common Callbacks
	 ***********************************/
	@Subscribe
	public void onProCard(final OnProCardEvent _event)
	{
		Logger.enter();
		if (SlitteApp.isSlittePro())
		{
			if (m_dSlitteProNoCardForCancel != null && m_dSlitteProNoCardForCancel.isShowing())
			{
				try
				{
					m_dSlitteProNoCardForCancel.dismiss();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				m_dSlitteProNoCardForCancel = null;
			}
		}
	}
	
	@Subscribe
	public void onUpdateComplete(OnUpdateCompleteEvent _event)
	{
		Logger.enter();
		if (_event.isSuccess()
				&& (_event.getDataType() == Globals.eDataTypes.Articles || _event.getDataType() == Globals.eDataTypes.All))
		{
			if (m_activity != null)
			{
				ArrayList<ArticleGroup> areas = getArticleAreas();
				ArrayList<ArticleGroup> expandableGroup = getCompleteGroupsListSorted(areas);

				m_aaoAreaAdapter = new ArticleOverViewAdapter(m_activity, expandableGroup, getArticle(expandableGroup), m_lvGroepArticlesView, this);
				
				m_activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						m_lvGroepArticlesView.setAdapter(m_aaoAreaAdapter);
						
						restoreScrollPosition();
					}
				});
				
				

				
				if (Build.VERSION.SDK_INT >= 11)
				{
					mHandler.postDelayed(new Runnable() {
			            public void run() {
			                setIntroText();
			            }
			        }, 1000);
				}	
				
				
			}
		}
	}
	
	/**
	 * Loads the tab by name from the database so the header shows current data. Hint text and
	 * image show only when non-empty, the headline whenever it is non-null, and the whole header
	 * only when intro text, image or headline is non-empty, so hint text alone does not make it
	 * visible.
	 */
	private void setIntroText() {
		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			
				if(mtobitHeader != null && mTab != null) {
					
					final Tab tab = DBTabsManager.getInstance().getTab(mTab.getName());
					
					if(tab != null)	{		
						
						if(mtobitHeader != null) {
							
							TextView tvExtraText = (TextView) mtobitHeader.findViewById(R.id.tvText);
							if(tab.getHintText() != null && !TextUtils.isEmpty(tab.getHintText()))
							{						
								String strText = tab.getHintText();
								tvExtraText.setText(strText);
								tvExtraText.setVisibility(View.VISIBLE);
							}
							else
							{
								tvExtraText.setVisibility(View.GONE);
							}
							
						
							TextView tvHeadline = (TextView) mtobitHeader.findViewById(R.id.tvHeadline);
							if(tab.getHeadline() != null) {
								tvHeadline.setText(tab.getHeadline());
								tvHeadline.setVisibility(View.VISIBLE);
							} else {
								tvHeadline.setVisibility(View.GONE);
							}
							
							ImageView ivExtraImage = (ImageView) mtobitHeader.findViewById(R.id.ivExtraImage);
							// The image is shown only on API 11 and up; clicking it opens it full
							// screen, with its URL passed in the intent.
							if(tab.getTappImage() != null && !TextUtils.isEmpty(tab.getTappImage()) && Build.VERSION.SDK_INT >= 11)
							{												
								ivExtraImage.setVisibility(View.VISIBLE);										
								ImageLoader.getInstance().load(tab.getTappImage(), ivExtraImage, FileManager.eImageTypes.TappImage);
								
								ivExtraImage.setOnClickListener(new View.OnClickListener()
								{
								
									@Override
									public void onClick(View arg0)
									{
										{
											Intent intent = new Intent(m_activity, FullScreenImageActivity.class);
											intent.putExtra("INTENT_EXTRA_URL", tab.getTappImage());
											m_activity.startActivity(intent);
										}
									}
								});
							}
							else
							{
								ivExtraImage.setVisibility(View.GONE);
							}
							
							if((tab.getIntroText() != null && !TextUtils.isEmpty(tab.getIntroText())) || 
								(tab.getTappImage() != null && !TextUtils.isEmpty(tab.getTappImage())) ||
								(tab.getHeadline() != null && !TextUtils.isEmpty(tab.getHeadline()))
									)
							{
								mtobitHeader.setVisibility(View.VISIBLE);
							}
							else
							{
								mtobitHeader.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Returns true after closing a visible image overlay, so the caller can consume the back
	 * press; otherwise returns false and changes nothing.
	 */
	public boolean checkBackIsPresed()
	{
		boolean bIsPresed = false;
		if (m_rlBigImageContainer.getVisibility() == View.VISIBLE)
		{
			dismissBigArticleImage();
			bIsPresed = true;
		}

		return bIsPresed;
	}	
}
