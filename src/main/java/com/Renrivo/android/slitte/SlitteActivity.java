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
import com.Renrivo.android.slitte.data.model.Settings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnProgressBarActiveEvent;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewAccountFragment;
import com.Renrivo.android.slitte.fragments.URLFragement;
import com.Renrivo.android.slitte.fragments.base.BaseListTappFragment;
import com.Renrivo.android.slitte.json.JsonLocationDataModel;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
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
	}

	@Override
	protected void onPause()
	{
		Logger.enter();
		SlitteApp.setIsActivityInForground(false);

		super.onPause();
	}

	/**
	 * NFC-Karte (Foreground-Dispatch, singleTop): Zuordnung im Konto-Tab, Callback der Webseite (chaynsCall 37/38)
	 * oder Prüfung der Karte beim Server
	 */
	@Override
	protected void onNewIntent(Intent _intent)
	{
		Logger.enter();
		super.onNewIntent(_intent);

		Fragment fragment = m_alTabs.isEmpty() ? null : getTabFragment(m_viewPager.getCurrentItem());

		if (SlitteApp.isNfcIntentFromAccount() && fragment instanceof NewAccountFragment)
		{
			((NewAccountFragment) fragment).onNFCReceivedFromService(_intent);
		}
		else if (fragment instanceof URLFragement && ((URLFragement) fragment).isNFCEnabled())
		{
			String strRfid = NFCManager.getInstance().getRFID(_intent);

			if (strRfid != null)
			{
				EventBus.getInstance().post(new OnProCardEvent(strRfid));
			}
		}
		else
		{
			NFCManager.getInstance().checkRFIDCard(this, _intent);
		}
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

			// beim ersten Zeigen die Kontodaten des angemeldeten Nutzers laden
			if (ActiveCardResManager.getInstance().getAccountData() == null && Preferences.getPreference(this, "facebook_access_token", null) != null)
			{
				showProgressBar();
				checkAccountButtonState(false);
			}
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

	// ####################### Eventbus ##########################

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
	 * chaynsCall NFC_CALLBACK_PERSONID / NFC_CALLBACK_RFID: Karten lesen, solange die Webseite einen Callback hat
	 */
	@Subscribe
	public void onNFCEvent(OnNFCEvent _event)
	{
		Logger.enter();

		if (_event.isEnabled())
		{
			enableNFC();
		}
		else
		{
			disableNFC();
		}
	}

	/**
	 * merkt sich, ob das Konto-Tab das Konto der Location zeigt, lädt dessen Kontodaten neu und baut das Konto-Tab damit neu auf
	 */
	public void checkAccountButtonState(final boolean _bIsLocationAccount)
	{
		Logger.enter();
		m_bIsLocationAccount = _bIsLocationAccount;

		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				PayBitSystemConnector.getInstance().getAccountData(0, 0, false, null, _bIsLocationAccount);

				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Fragment fragment = (isFinishing() || m_alTabs.isEmpty()) ? null : getTabFragment(m_viewPager.getCurrentItem());

						if (fragment instanceof NewAccountFragment && fragment.getActivity() != null)
						{
							((NewAccountFragment) fragment).init(false);
						}
						else
						{
							hideProgressBar();
						}
					}
				});
			}
		});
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
