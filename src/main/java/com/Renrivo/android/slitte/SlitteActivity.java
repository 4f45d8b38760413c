package com.Renrivo.android.slitte;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.adapters.SectionPagerAdapter;
import com.Renrivo.android.slitte.adapters.TabListAdapter;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.Settings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnProgressBarActiveEvent;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnUpdateArticleInBasketEvent;
import com.Renrivo.android.slitte.fragments.NewAccountFragment;
import com.Renrivo.android.slitte.fragments.URLFragement;
import com.Renrivo.android.slitte.fragments.base.BaseListTappFragment;
import com.Renrivo.android.slitte.json.JsonLocationDataModel;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Hauptfenster: die Tabs der Location im ViewPager (SectionPagerAdapter) und im linken Menü (TabListAdapter)
 */
public class SlitteActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener
{
	public static final int INTENT_BLUETOOTH_ACTIVATED = 16;
	// Warenkorb (OrderSaleActivity)
	public static final int INTENT_ORDER_SALE = 17;
	private static final int MENU_ITEM_BASKET = 1;

	private ViewPager m_viewPager;
	private DrawerLayout m_dlDrawer;
	private ListView m_lvLeftMenu;
	private ProgressBar m_pbProgress;
	private SectionPagerAdapter m_sectionPagerAdapter;
	private TabListAdapter m_tabListAdapter;
	private ArrayList<Tab> m_alTabs = new ArrayList<Tab>();
	private boolean m_bIsLocationAccount = false;

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);

		setContentView(R.layout.activity_slitte);
		m_viewPager = (ViewPager) findViewById(R.id.vpSlittePager);
		m_dlDrawer = (DrawerLayout) findViewById(R.id.dlSlitteDrawer);
		m_lvLeftMenu = (ListView) findViewById(R.id.lvSlitteLeftMenu);
		m_pbProgress = (ProgressBar) findViewById(R.id.pbSlitteProgress);

		m_sectionPagerAdapter = new SectionPagerAdapter(getSupportFragmentManager(), m_viewPager);
		m_viewPager.setAdapter(m_sectionPagerAdapter);
		m_viewPager.setOnPageChangeListener(this);

		m_tabListAdapter = new TabListAdapter(this, R.layout.left_menu_item, m_alTabs);
		m_lvLeftMenu.setAdapter(m_tabListAdapter);
		m_lvLeftMenu.setOnItemClickListener(this);

		loadTabs();

		EventBus.getInstance().register(this);
	}

	@Override
	protected void onResume()
	{
		Logger.enter();
		super.onResume();

		SlitteApp.setIsActivityInForground(true);
		// der Warenkorb kann sich in OrderSaleActivity geändert haben
		invalidateOptionsMenu();
	}

	@Override
	protected void onPause()
	{
		Logger.enter();
		SlitteApp.setIsActivityInForground(false);

		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		Logger.enter();
		EventBus.getInstance().unregister(this);

		super.onDestroy();
	}

	/**
	 * Lädt die Tabs aus der Datenbank (ohne Daten aus R.string.taborder); Tapps, die die UAC-Gruppen des Nutzers nicht sehen dürfen, bleiben aus
	 */
	private void loadTabs()
	{
		Logger.enter();

		HashMap<String, Tab> hmTabs = DBTabsManager.getInstance().getTabs(getUserUACGroups(), false);

		if (hmTabs == null || hmTabs.isEmpty())
		{
			hmTabs = TabManager.getTabsFromAppValues(true);
		}

		ArrayList<Tab> alTabs = new ArrayList<Tab>();

		if (hmTabs != null)
		{
			alTabs.addAll(hmTabs.values());
		}

		Collections.sort(alTabs, new Comparator<Tab>()
		{
			@Override
			public int compare(Tab _tab1, Tab _tab2)
			{
				return _tab1.getSortId() - _tab2.getSortId();
			}
		});

		if (m_sectionPagerAdapter.getCount() == 0 || m_sectionPagerAdapter.checkIfUpdatedNeeded(alTabs))
		{
			String strSelectedTab = m_alTabs.isEmpty() ? null : m_alTabs.get(m_viewPager.getCurrentItem()).getName();

			m_alTabs.clear();
			m_alTabs.addAll(alTabs);
			m_sectionPagerAdapter.updateAllTabs(alTabs);
			m_sectionPagerAdapter.notifyDataSetChanged();

			int iPosition = getTabPosition(strSelectedTab);
			m_viewPager.setCurrentItem(iPosition < 0 ? 0 : iPosition, false);
			m_tabListAdapter.selectListItemAndMarkIt(m_viewPager.getCurrentItem());
		}
	}

	/**
	 * @return die aktiven UAC-Gruppen des angemeldeten Nutzers
	 */
	private ArrayList<Integer> getUserUACGroups()
	{
		ArrayList<Integer> alGroups = new ArrayList<Integer>();
		Settings settings = SlitteApp.getSettings();

		if (settings != null && settings.getUACGroups() != null && Preferences.getPreference(this, "facebook_access_token", null) != null)
		{
			for (Settings.UACGroup group : settings.getUACGroups())
			{
				if (group.isActive())
				{
					alGroups.add(group.getGroupID());
				}
			}
		}

		return alGroups;
	}

	private int getTabPosition(String _strTabName)
	{
		if (_strTabName != null)
		{
			for (int i = 0; i < m_alTabs.size(); i++)
			{
				if (m_alTabs.get(i).getName().equalsIgnoreCase(_strTabName))
				{
					return i;
				}
			}
		}
		return -1;
	}

	private Fragment getTabFragment(int _iPosition)
	{
		return (Fragment) m_sectionPagerAdapter.instantiateItem(m_viewPager, _iPosition);
	}

	// ####################### Pager und Menü ##########################

	@Override
	public void onPageSelected(int _iPosition)
	{
		Logger.enter();
		m_tabListAdapter.selectListItemAndMarkIt(_iPosition);

		// Listen-Tapps laden erst nach initFragment()
		Fragment fragment = getTabFragment(_iPosition);

		if (fragment instanceof BaseListTappFragment)
		{
			((BaseListTappFragment<?>) fragment).initFragment();
		}
		else if (fragment instanceof NewAccountFragment && fragment.getActivity() != null)
		{
			((NewAccountFragment) fragment).initFragment();
		}
	}

	@Override
	public void onPageScrolled(int _iPosition, float _fPositionOffset, int _iPositionOffsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(int _iState)
	{
	}

	@Override
	public void onItemClick(AdapterView<?> _parent, View _view, int _iPosition, long _lId)
	{
		Logger.enter();
		m_viewPager.setCurrentItem(_iPosition);
		m_dlDrawer.closeDrawer(m_lvLeftMenu);
	}

	// ####################### Warenkorb ##########################

	@Override
	public boolean onCreateOptionsMenu(Menu _menu)
	{
		Logger.enter();
		MenuItem miBasket = _menu.add(Menu.NONE, MENU_ITEM_BASKET, Menu.NONE, R.string.basket);
		miBasket.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(_menu);
	}

	/**
	 * Der Warenkorb-Button zeigt die Anzahl der Artikel im Warenkorb und nur, wenn einer darin liegt
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu _menu)
	{
		Logger.enter();
		int iCount = getBasketCount();
		MenuItem miBasket = _menu.findItem(MENU_ITEM_BASKET);
		miBasket.setTitle(getString(R.string.basket_count, iCount));
		miBasket.setVisible(iCount > 0);
		return super.onPrepareOptionsMenu(_menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem _item)
	{
		Logger.enter();
		if (_item.getItemId() == MENU_ITEM_BASKET)
		{
			startActivityForResult(new Intent(this, OrderSaleActivity.class), INTENT_ORDER_SALE);
			return true;
		}
		return super.onOptionsItemSelected(_item);
	}

	/**
	 * @return Anzahl der Artikel im Warenkorb
	 */
	public int getBasketCount()
	{
		int iCount = 0;
		for (ArrayList<Article> alArticles : OrderArticleResManager.getInstance().getOrderList().values())
		{
			iCount += alArticles.size();
		}
		return iCount;
	}

	// ####################### Eventbus ##########################

	@Subscribe
	public void onUpdateArticleInBasket(OnUpdateArticleInBasketEvent _event)
	{
		Logger.enter();
		invalidateOptionsMenu();
	}

	@Subscribe
	public void onSelectTabEvent(OnSelectTapEvent _event)
	{
		Logger.enter();
		int iPosition = getTabPosition(_event.getSelectedTabString());

		if (iPosition >= 0)
		{
			m_viewPager.setCurrentItem(iPosition);

			Fragment fragment = getTabFragment(iPosition);

			if (_event.getUrlParams() != null && fragment instanceof URLFragement && fragment.getView() != null)
			{
				((URLFragement) fragment).setAdditionalParams(_event.getUrlParams());
			}
		}
	}

	/**
	 * chaynsCall SELECT_ALBUM: öffnet das Album dieses Namens
	 */
	@Subscribe
	public void onSelectAlbumEvent(OnSelectAlbumEvent _event)
	{
		Logger.enter();
		Album album = DBAlbumsManager.getInstance().getAlbum(_event.getSelectedAlbum());

		if (album != null)
		{
			Intent intent = new Intent(this, PhotoAlbumImagesActivity.class);
			intent.putExtra(PhotoAlbumImagesActivity.INTENT_EXTRA_ALBUM_DATA, album);
			startActivity(intent);
		}
	}

	@Subscribe
	public void onTabsChanged(OnTabsChangedEvent _event)
	{
		Logger.enter();
		loadTabs();
	}

	@Subscribe
	public void onProgressBarActive(OnProgressBarActiveEvent _event)
	{
		Logger.enter();

		if (_event.getActive())
		{
			showProgressBar();
		}
		else
		{
			hideProgressBar();
		}
	}

	// ####################### von Fragmenten und Managern aufgerufen ##########################

	public void showProgressBar()
	{
		Logger.enter();
		m_pbProgress.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar()
	{
		Logger.enter();
		m_pbProgress.setVisibility(View.GONE);
	}

	/**
	 * merkt sich, ob das Konto-Tab das Konto der Location zeigt
	 */
	public void checkAccountButtonState(boolean _bIsLocationAccount)
	{
		Logger.enter();
		m_bIsLocationAccount = _bIsLocationAccount;
	}

	public boolean isLocationAccount()
	{
		return m_bIsLocationAccount;
	}

	/**
	 * Check-in nur für angemeldete Nutzer in der Nähe einer Location mit Facebook-Seite
	 */
	public boolean checkPlacesCheckinVisibilty()
	{
		Logger.enter();
		JsonLocationDataModel locationData = SlitteApp.getLocationData();

		if (Preferences.getPreference(this, "facebook_access_token", null) == null || locationData == null || locationData.getFacebookID() == null)
		{
			return false;
		}

		float[] afDistance = new float[1];
		Location.distanceBetween(Double.parseDouble(Preferences.getPreference(this, StaticMethods.PREF_LOCATION_LAT, "-1.0")),
				Double.parseDouble(Preferences.getPreference(this, StaticMethods.PREF_LOCATION_LONG, "-1.0")),
				locationData.getLatitude(), locationData.getLongitude(), afDistance);

		return afDistance[0] <= locationData.getMaxCheckindistance();
	}

	public void enableNFC()
	{
		Logger.enter();
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		if (nfcAdapter != null)
		{
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
		}
	}

	public void disableNFC()
	{
		Logger.enter();
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		if (nfcAdapter != null)
		{
			nfcAdapter.disableForegroundDispatch(this);
		}
	}
}
