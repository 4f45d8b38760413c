/*
 * The main screen. It loads the visible tabs from the database, or from app values when none are
 * stored, sorts them, and shows them both as ViewPager pages and as a drawer list; onPageSelected
 * and onItemClick keep the two in step. It registers on the event bus and for push broadcasts from
 * onCreate to onDestroy, so tab changes, tab selection, web page requests and progress updates
 * reach it even while paused. NFC intents are routed to the current tab's fragment by its type,
 * and Back first navigates inside a web tab and honours the kiosk lock. The options menu shows the
 * basket count, the current tab's web button, logout and the admin toggle.
 */
package com.Renrivo.android.slitte;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.adapters.SectionPagerAdapter;
import com.Renrivo.android.slitte.adapters.TabListAdapter;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.Settings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.dialog.DialogKioskModePassword;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnProgressBarActiveEvent;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnReinitEvent;
import com.Renrivo.android.slitte.events.OnSaveWebButtonMethodEvent;
import com.Renrivo.android.slitte.events.OnShowImageEvent;
import com.Renrivo.android.slitte.events.OnUpdateArticleInBasketEvent;
import com.Renrivo.android.slitte.fragments.NewAccountFragment;
import com.Renrivo.android.slitte.fragments.OrderArticleOverviewFragment;
import com.Renrivo.android.slitte.fragments.Pro.ProOpenBookingFragment;
import com.Renrivo.android.slitte.fragments.URLFragement;
import com.Renrivo.android.slitte.fragments.base.BaseListTappFragment;
import com.Renrivo.android.slitte.json.JsonLocationDataModel;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.NotificationManager;
import com.Renrivo.android.slitte.manager.PushSettingsManager;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsRequestHandler;
import com.Renrivo.android.slitte.web.HTML5WebView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Hauptfenster: die Tabs der Location im ViewPager (SectionPagerAdapter) und im linken Menü (TabListAdapter)
 */
public class SlitteActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener
{
	/**
	 * Request code for the Bluetooth enable prompt; its result is passed on as an
	 * OnBluetoothEnabledCallback event.
	 */
	public static final int INTENT_BLUETOOTH_ACTIVATED = 16;
	// Warenkorb (OrderSaleActivity)
	public static final int INTENT_ORDER_SALE = 17;
	// Push: Broadcast des C2DMReceiver (Registrierung, Nachricht, InterCom)
	public static final String BROADCAST_INPUT_INTENT = "com.Renrivo.android.slitte.broadcast_input_intent";

	// Menü: Warenkorb, Push-Einstellungen, Knopf der Webseite, Abmelden, Admin-Modus
	private static final int MENU_ITEM_BASKET = 1;
	private static final int MENU_PUSH_SETTINGS = 2;
	private static final int MENU_CAPTION_BUTTON = 3;
	private static final int MENU_LOGOUT = 4;
	private static final int MENU_ADMIN_MODE = 5;

	private ViewPager m_viewPager;
	private DrawerLayout m_dlDrawer;
	private ListView m_lvLeftMenu;
	private ProgressBar m_pbProgress;
	private SectionPagerAdapter m_sectionPagerAdapter;
	private TabListAdapter m_tabListAdapter;
	/**
	 * Shared with TabListAdapter. loadTabs clears and refills this same list rather than replacing
	 * it, and pager positions index into it.
	 */
	private ArrayList<Tab> m_alTabs = new ArrayList<Tab>();
	/**
	 * Set by checkAccountButtonState and read back by the account tab through isLocationAccount.
	 */
	private boolean m_bIsLocationAccount = false;
	/**
	 * Pending callback of a web page file chooser; it is answered once in onActivityResult and
	 * then cleared.
	 */
	private ValueCallback<Uri> m_fileUploadMessage = null;
	/**
	 * Fallback result for the file chooser, used when the result intent carries no data.
	 */
	private Uri m_fileChooserImageUri = null;

	private final BroadcastReceiver m_brPushReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context _context, Intent _intent)
		{
			// Runs on the main thread, because the receiver is registered without a handler.
			onPushBroadcast(_intent);
		}
	};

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
		// Page selection drives the drawer highlight, fragment initialisation and the menu rebuild
		// in onPageSelected.
		m_viewPager.setOnPageChangeListener(this);

		m_tabListAdapter = new TabListAdapter(this, R.layout.left_menu_item, m_alTabs);
		m_lvLeftMenu.setAdapter(m_tabListAdapter);
		m_lvLeftMenu.setOnItemClickListener(this);

		// Tabs must be loaded before showPushTab, because it looks up the target tab by name.
		loadTabs(false);
		showPushTab(getIntent());

		// Unregistered only in onDestroy, so events arrive even while another activity is in
		// front.
		EventBus.getInstance().register(this);
		registerReceiver(m_brPushReceiver, new IntentFilter(BROADCAST_INPUT_INTENT));

		// nach den Beacons der Location suchen (die Daten sind geladen)
		BeaconHandler.getInstance().updateBeacons();

		// Tippen auf das QR-Code-Widget: die PayByApp-Karte zeigen
		if (SlitteSplashScreenActivity.SPLASH_INTENT_QR_CODE.equals(getIntent().getAction()))
		{
			// Copies all extras of the launching intent to the card screen, which opens on top of
			// this one.
			Intent cardIntent = new Intent(this, PayByAppCardActivity.class);
			cardIntent.putExtras(getIntent());
			startActivity(cardIntent);
		}

		// Facebook-Session mit dem Token des letzten Logins (Check-in, Berechtigungen, ##facebookconnect##)
		LoginManager.getInstance().getSession(this, _savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		Logger.enter();
		super.onResume();

		// Tells SlitteApp the main screen is visible; onPause clears the flag.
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

	/**
	 * NFC-Karte (Foreground-Dispatch, singleTop): Karte des Gastes im Bestell-Tab (Pro), Zuordnung im Konto-Tab, Callback der Webseite (chaynsCall 37/38)
	 * oder Prüfung der Karte beim Server
	 */
	@Override
	protected void onNewIntent(Intent _intent)
	{
		Logger.enter();
		super.onNewIntent(_intent);

		// With no tabs there is no fragment, so every branch's type check fails and the intent
		// falls through to the server card check at the end.
		final Fragment fragment = m_alTabs.isEmpty() ? null : getTabFragment(m_viewPager.getCurrentItem());

		// The RFID is read from the intent on the UI thread; the card lookup itself runs on a
		// worker thread.
		if (SlitteApp.isSlittePro() && (fragment instanceof OrderArticleOverviewFragment || fragment instanceof ProOpenBookingFragment))
		{
			// Pro liest im Bestell-Tab und bei den offenen Bestellungen die Karte des Gastes
			final String strRfId = NFCManager.getInstance().getRFID(_intent);

			// In this branch, an intent without a readable RFID is ignored.
			if (strRfId != null)
			{
				TaskExecutor.executeAsynchronous(new Runnable()
				{
					@Override
					public void run()
					{
						if (fragment instanceof OrderArticleOverviewFragment)
						{
							((OrderArticleOverviewFragment) fragment).initNewCard(strRfId, null);
						}
						else
						{
							// die Artikel des Tisches werden auf dieser Karte bezahlt
							SlitteApp.setPersonData(PayBitSystemConnector.getInstance().getPersonData(strRfId, true));
						}
					}
				});
			}
		}
		else if (SlitteApp.isNfcIntentFromAccount() && fragment instanceof NewAccountFragment)
		{
			((NewAccountFragment) fragment).onNFCReceivedFromService(_intent);
		}
		else if (fragment instanceof URLFragement && ((URLFragement) fragment).isNFCEnabled())
		{
			String strRfid = NFCManager.getInstance().getRFID(_intent);

			if (strRfid != null)
			{
				// Web tabs with NFC enabled receive the RFID as an OnProCardEvent on the bus.
				EventBus.getInstance().post(new OnProCardEvent(strRfid));
			}
		}
		else
		{
			// In every other case NFCManager checks the card with the server.
			NFCManager.getInstance().checkRFIDCard(this, _intent);
		}
	}

	@Override
	protected void onDestroy()
	{
		Logger.enter();
		// Counterpart of both registrations made in onCreate.
		EventBus.getInstance().unregister(this);
		unregisterReceiver(m_brPushReceiver);

		super.onDestroy();
	}

	/**
	 * Lädt die Tabs aus der Datenbank (ohne Daten aus R.string.taborder); Tapps, die die UAC-Gruppen des Nutzers nicht sehen dürfen, bleiben aus
	 *
	 * @param _bRebuild true: die Seiten auch neu anlegen, wenn die Tabs gleich bleiben (Admin-Modus)
	 */
	private void loadTabs(boolean _bRebuild)
	{
		Logger.enter();

		// Only tabs visible to the active UAC groups are returned; the group list is empty when no
		// login token is stored.
		HashMap<String, Tab> hmTabs = DBTabsManager.getInstance().getTabs(getUserUACGroups(), false);

		if (hmTabs == null || hmTabs.isEmpty())
		{
			// Fallback when the database holds no tabs.
			hmTabs = TabManager.getTabsFromAppValues(true);
		}

		// ohne ChaynsPro-Lizenz keine Pro-Tabs, auch keine gespeicherten
		if (hmTabs != null && !SlitteApp.isSlittePro())
		{
			// Removing keys through keySet() also removes their entries from the map.
			hmTabs.keySet().removeAll(Arrays.asList(Tab.PRO_TABS));
		}

		ArrayList<Tab> alTabs = new ArrayList<Tab>();

		if (hmTabs != null)
		{
			alTabs.addAll(hmTabs.values());
		}

		// Sorts ascending by sort id, e.g. ids 3, 1, 2 give pages in the order 1, 2, 3.
		Collections.sort(alTabs, new Comparator<Tab>()
		{
			@Override
			public int compare(Tab _tab1, Tab _tab2)
			{
				return _tab1.getSortId() - _tab2.getSortId();
			}
		});

		// Pages are rebuilt when forced, when the pager is empty, or when the adapter reports that
		// the sorted tabs differ; otherwise the current pages stay.
		if (_bRebuild || m_sectionPagerAdapter.getCount() == 0 || m_sectionPagerAdapter.checkIfUpdatedNeeded(alTabs))
		{
			// Read before the list is cleared, so the same tab can be found again by name after
			// the rebuild.
			String strSelectedTab = m_alTabs.isEmpty() ? null : m_alTabs.get(m_viewPager.getCurrentItem()).getName();

			m_alTabs.clear();
			m_alTabs.addAll(alTabs);
			// ein neuer Adapter legt alle Seiten neu an: keine Seite bleibt unter der Position eines anderen Tabs
			m_sectionPagerAdapter = new SectionPagerAdapter(getSupportFragmentManager(), m_viewPager);
			m_sectionPagerAdapter.updateAllTabs(alTabs);
			m_viewPager.setAdapter(m_sectionPagerAdapter);

			int iPosition = getTabPosition(strSelectedTab);
			// If the previous tab no longer exists, or none was selected, the first page is shown.
			m_viewPager.setCurrentItem(iPosition < 0 ? 0 : iPosition, false);
			// The drawer highlight follows the restored page.
			m_tabListAdapter.selectListItemAndMarkIt(m_viewPager.getCurrentItem());
			// Abmelden und Admin-Modus hängen am Login
			invalidateOptionsMenu();
		}
	}

	/**
	 * @return die aktiven UAC-Gruppen des angemeldeten Nutzers
	 */
	private ArrayList<Integer> getUserUACGroups()
	{
		ArrayList<Integer> alGroups = new ArrayList<Integer>();
		Settings settings = SlitteApp.getSettings();

		// Groups count only while a login token is stored; otherwise the list stays empty.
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
				// Case-insensitive name match; the first match wins, and -1 means not found.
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
		// Returns the fragment at that pager position, as the adapter provides it.
		return (Fragment) m_sectionPagerAdapter.instantiateItem(m_viewPager, _iPosition);
	}

	// ####################### Pager und Menü ##########################

	@Override
	public void onPageSelected(int _iPosition)
	{
		Logger.enter();
		// Keeps the drawer highlight in step with swipes.
		m_tabListAdapter.selectListItemAndMarkIt(_iPosition);

		// Listen-Tapps laden erst nach initFragment()
		Fragment fragment = getTabFragment(_iPosition);

		// List tabs are initialised on every selection; the account tab only while it is attached
		// to an activity.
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
				// The progress bar shown here is ended later, either by the account fragment or by
				// hideProgressBar in checkAccountButtonState.
				showProgressBar();
				// Loads the user's own account, not the location account.
				checkAccountButtonState(false);
			}
		}
		else if (fragment instanceof URLFragement)
		{
			((URLFragement) fragment).reload(false);
		}

		// Knopf der Webseite dieses Tabs in der ActionBar
		invalidateOptionsMenu();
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
		// A drawer tap selects the page, and onPageSelected does the rest.
		m_viewPager.setCurrentItem(_iPosition);
		m_dlDrawer.closeDrawer(m_lvLeftMenu);
	}

	// ####################### Menü: Knopf der Webseite, Warenkorb, Push-Einstellungen ##########################

	@Override
	public boolean onCreateOptionsMenu(Menu _menu)
	{
		Logger.enter();
		// Knopf der Webseite (##captionbutton## / chaynsCall SHOW_CAPTIONBUTTON) des gezeigten Tabs
		ActionBarWebButtonManager.WebButtonDataHolder dataHolder = ActionBarWebButtonManager.getInstance().getItem(m_viewPager.getCurrentItem());

		// The web button item exists only when the current tab registered one through
		// onSaveWebButtonMethod.
		if (dataHolder != null)
		{
			_menu.add(Menu.NONE, MENU_CAPTION_BUTTON, Menu.NONE, dataHolder.strButtonText).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		// The basket item is always added; onPrepareOptionsMenu decides whether it is visible.
		MenuItem miBasket = _menu.add(Menu.NONE, MENU_ITEM_BASKET, Menu.NONE, R.string.basket);
		miBasket.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		_menu.add(Menu.NONE, MENU_PUSH_SETTINGS, Menu.NONE, R.string.settings);
		_menu.add(Menu.NONE, MENU_LOGOUT, Menu.NONE, R.string.logout);
		// Checkable, so the menu can show the admin state that onPrepareOptionsMenu sets.
		_menu.add(Menu.NONE, MENU_ADMIN_MODE, Menu.NONE, R.string.admin_mode).setCheckable(true);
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
		// For example, 3 articles fill 3 into basket_count; at 0 the item is hidden.
		miBasket.setTitle(getString(R.string.basket_count, iCount));
		miBasket.setVisible(iCount > 0);
		// Abmelden, solange ein Login gespeichert ist; den Admin-Modus für Mitglieder der UAC-Gruppe 1
		_menu.findItem(MENU_LOGOUT).setVisible(Preferences.getPreference(this, "facebook_access_token", null) != null);
		// The two isInUACGroup calls differ only in their second argument: one decides visibility,
		// the other the check mark.
		_menu.findItem(MENU_ADMIN_MODE).setVisible(SlitteApp.isInUACGroup(1, false)).setChecked(SlitteApp.isInUACGroup(1, true));
		return super.onPrepareOptionsMenu(_menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem _item)
	{
		Logger.enter();
		if (_item.getItemId() == MENU_ITEM_BASKET)
		{
			// Started for a result; OrderSaleActivity returns RESULT_OK after an order is sent.
			startActivityForResult(new Intent(this, OrderSaleActivity.class), INTENT_ORDER_SALE);
			return true;
		}
		else if (_item.getItemId() == MENU_PUSH_SETTINGS)
		{
			PushSettingsManager.showPushSettings(this);
			return true;
		}
		else if (_item.getItemId() == MENU_CAPTION_BUTTON)
		{
			// Runs the JavaScript method stored for the current tab's button.
			ActionBarWebButtonManager.getInstance().getItem(m_viewPager.getCurrentItem()).loadJSMethod();
			return true;
		}
		else if (_item.getItemId() == MENU_LOGOUT)
		{
			LoginManager.getInstance().logout();
			return true;
		}
		else if (_item.getItemId() == MENU_ADMIN_MODE)
		{
			// Admin-Modus: die UAC-Gruppe 1 ein- oder ausschalten, dann die Tabs und mit ihnen den Ticker neu aufbauen
			Settings.UACGroup group = SlitteApp.getSettings().new UACGroup(1, "", false);
			// The new state is the opposite of the check mark, e.g. when the item is checked,
			// group 1 is deactivated.
			group.setActive(!_item.isChecked());
			SlitteApp.getSettings().setUACGroupsActive(new ArrayList<Settings.UACGroup>(Collections.singletonList(group)));
			// Forces the rebuild, because the tab list can stay the same while the pages must
			// follow the new group state.
			loadTabs(true);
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
		// Sums the article lists of all entries in the order map, e.g. lists of 2 and 3 articles
		// give 5.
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
		// Rebuilds the menu so the basket count is current.
		invalidateOptionsMenu();
	}

	@Subscribe
	public void onSelectTabEvent(OnSelectTapEvent _event)
	{
		Logger.enter();
		int iPosition = getTabPosition(_event.getSelectedTabString());

		// Unknown tab names are ignored.
		if (iPosition >= 0)
		{
			m_viewPager.setCurrentItem(iPosition);

			Fragment fragment = getTabFragment(iPosition);

			// Extra URL parameters are applied only if the tab's view already exists; the page
			// then reloads with them.
			if (_event.getUrlParams() != null && fragment instanceof URLFragement && fragment.getView() != null)
			{
				((URLFragement) fragment).setAdditionalParams(_event.getUrlParams());
				((URLFragement) fragment).reload(true);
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
		// Looks up the album by name in the database; nothing happens when no album matches.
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
		// Reloads without forcing, so pages are rebuilt only if the tabs really changed.
		loadTabs(false);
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

	// ####################### Web-Tapps ##########################

	@Subscribe
	public void onSaveWebButtonMethod(OnSaveWebButtonMethodEvent _event)
	{
		Logger.enter();
		// The tab is found from the fragment's TAB_ARGS_PARCEL argument; fragments of unknown tabs
		// are ignored.
		int iPosition = getFragmentPosition(_event.getFragment());

		if (iPosition >= 0)
		{
			// Hiding removes the button, and showing without a data holder keeps whatever was
			// stored; in both cases the menu is rebuilt.
			if (!_event.isShow())
			{
				ActionBarWebButtonManager.getInstance().removeItem(iPosition);
			}
			else if (_event.getWebButtonDataHolder() != null)
			{
				ActionBarWebButtonManager.getInstance().putItem(iPosition, _event.getWebButtonDataHolder());
			}
			invalidateOptionsMenu();
		}
	}

	@Subscribe
	public void onShowImage(OnShowImageEvent _event)
	{
		Logger.enter();
		Intent intent = new Intent(this, FullScreenImageActivity.class);
		intent.putExtra(FullScreenImageActivity.INTENT_EXTRA_URL, _event.getImageURL());
		startActivity(intent);
	}

	/**
	 * <input type=file> der Webseite: der Callback bekommt in onActivityResult die gewählte Datei
	 */
	@Subscribe
	public void onFileChooser(OnFileChooserEvent _event)
	{
		Logger.enter();
		// Stored until onActivityResult delivers the chosen file with FILECHOOSER_RESULTCODE.
		m_fileUploadMessage = _event.getUploadMessage();
		m_fileChooserImageUri = _event.getImageUri();
	}

	@Subscribe
	public void onNFC(OnNFCEvent _event)
	{
		Logger.enter();

		if (_event.isEnabled())
		{
			// Switches foreground NFC dispatch for this activity on or off, as the event requests.
			enableNFC();
		}
		else
		{
			disableNFC();
		}
	}

	/**
	 * Einstellungen (Kiosk-Modus) geändert: die Activity mit ihren Tabs neu aufbauen
	 */
	@Subscribe
	public void onReinit(OnReinitEvent _event)
	{
		Logger.enter();
		// recreate() rebuilds the activity, which reloads the tabs in onCreate.
		recreate();
	}

	@Override
	public void onBackPressed()
	{
		Logger.enter();
		// With no tabs there is no fragment, and Back goes straight to the kiosk check.
		Fragment fragment = m_alTabs.isEmpty() ? null : getTabFragment(m_viewPager.getCurrentItem());

		// zuerst der Zurück-Knopf der Webseite oder ihr Verlauf
		if (fragment instanceof URLFragement && ((URLFragement) fragment).canNavigateBack())
		{
			((URLFragement) fragment).navigateBack();
			return;
		}
		// Kiosk-Modus: die App nur nach der Freischalt-Abfrage verlassen; sie schaltet den Kiosk-Modus aus
		if (SlitteApp.isKioskMode())
		{
			// In kiosk mode Back never leaves the app. The Runnable handed to the dialog turns the
			// mode off, saves that, and posts OnReinitEvent so that onReinit recreates the
			// activity.
			new DialogKioskModePassword(this).show(new Runnable()
			{
				@Override
				public void run()
				{
					SlitteApp.setIsKioskMode(false);
					Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_IS_ACTIVE", false);
					EventBus.getInstance().post(new OnReinitEvent());
				}
			});
			return;
		}
		// Outside kiosk mode, and with no web history to go back through, Back behaves normally.
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int _iRequestCode, int _iResultCode, Intent _data)
	{
		Logger.enter();
		super.onActivityResult(_iRequestCode, _iResultCode, _data);

		if (_iRequestCode == ChaynsRequestHandler.INTENT_IMAGE_CHOOSER)
		{
			// Bild der Galerie oder Foto der Kamera-App (in der Datei, die ChaynsRequestHandler ihr gab); null bei Abbruch
			String strUrl = null;

			if (_iResultCode == RESULT_OK)
			{
				// A returned content URI is preferred; otherwise the camera picture file
				// "cache.jpg" in the image path is used. A cancelled pick posts null.
				strUrl = (_data != null && _data.getData() != null) ? _data.getData().toString()
						: Uri.fromFile(new File(FileManager.getImagePath(this, FileManager.eImageTypes.CameraPicture, "cache.jpg"))).toString();
			}
			EventBus.getInstance().post(new OnChoosePictureEvent(strUrl));
		}
		else if (_iRequestCode == HTML5WebView.FILECHOOSER_RESULTCODE && m_fileUploadMessage != null)
		{
			Uri uriResult = null;

			if (_iResultCode == RESULT_OK)
			{
				uriResult = (_data != null && _data.getData() != null) ? _data.getData() : m_fileChooserImageUri;
			}
			// A cancelled chooser also answers the callback, with null; clearing the field
			// afterwards means the next chooser starts without a stale callback.
			m_fileUploadMessage.onReceiveValue(uriResult);
			m_fileUploadMessage = null;
		}
		else if (_iRequestCode == INTENT_BLUETOOTH_ACTIVATED)
		{
			// Antwort auf "Bluetooth einschalten" (BluetoothManager.enableBluetooth): die Webseite erfährt den Zustand
			EventBus.getInstance().post(new OnBluetoothEnabledCallback());
		}
		else if (_iRequestCode == CameraActivity.REQUEST_IMAGE_CAPTURE && _iResultCode == RESULT_OK && _data != null)
		{
			// A QR scan result goes to the current tab, but only if it is a web tab.
			Fragment fragment = getTabFragment(m_viewPager.getCurrentItem());

			if (fragment instanceof URLFragement)
			{
				((URLFragement) fragment).fireQRCodeResult(_data.getStringExtra(CameraActivity.INTENT_EXTRA_QR_CODE_RESULT));
			}
		}
	}

	/**
	 * @return Position des Tabs, zu dem das Fragment gehört, -1 wenn keins
	 */
	private int getFragmentPosition(Fragment _fragment)
	{
		// Reads the Tab stored under TAB_ARGS_PARCEL; a missing fragment, arguments or tab gives
		// -1.
		Tab tab = (_fragment != null && _fragment.getArguments() != null) ? (Tab) _fragment.getArguments().getParcelable("TAB_ARGS_PARCEL") : null;
		return (tab != null) ? getTabPosition(tab.getName()) : -1;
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
	 * merkt sich, ob das Konto-Tab das Konto der Location zeigt, lädt dessen Kontodaten neu und baut das Konto-Tab damit neu auf
	 */
	public void checkAccountButtonState(final boolean _bIsLocationAccount)
	{
		Logger.enter();
		// Stored before the background load, so isLocationAccount already returns the new value
		// while it runs.
		m_bIsLocationAccount = _bIsLocationAccount;

		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				// The flag is passed on to the account data load.
				PayBitSystemConnector.getInstance().getAccountData(0, 0, false, null, _bIsLocationAccount);

				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Checked again on the UI thread after the load. A finishing activity or
						// an empty tab list yields no fragment, and anything but an attached
						// account tab only hides the progress bar.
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

		// Without a login token, location data or a Facebook id there is no check-in.
		if (Preferences.getPreference(this, "facebook_access_token", null) == null || locationData == null || locationData.getFacebookID() == null)
		{
			return false;
		}

		float[] afDistance = new float[1];
		// Without a stored position, both coordinates default to -1.0. Location.distanceBetween
		// writes the distance in metres into afDistance[0], which is compared with the location's
		// maximum check-in distance.
		Location.distanceBetween(Double.parseDouble(Preferences.getPreference(this, StaticMethods.PREF_LOCATION_LAT, "-1.0")),
				Double.parseDouble(Preferences.getPreference(this, StaticMethods.PREF_LOCATION_LONG, "-1.0")),
				locationData.getLatitude(), locationData.getLongitude(), afDistance);

		return afDistance[0] <= locationData.getMaxCheckindistance();
	}

	public void enableNFC()
	{
		Logger.enter();
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// Devices without NFC return null, and nothing happens.
		if (nfcAdapter != null)
		{
			// The pending intent reopens this same activity with SINGLE_TOP, so tags arrive in
			// onNewIntent; null filters and tech lists catch every tag.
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

	// ####################### Push ##########################

	/**
	 * aus einer Push-Benachrichtigung geöffnet (über SlitteSplashScreenActivity): den Tab der Nachricht zeigen
	 */
	private void showPushTab(Intent _intent)
	{
		Logger.enter();
		// The tab name from "tappname" is used unless the action overrides it.
		String strTab = _intent.getStringExtra("tappname");

		// An InterCom launch always opens the InterCom tab, even when a tab name was sent.
		if (SlitteSplashScreenActivity.SPLASH_INTENT_INTERCOM.equals(_intent.getAction()))
		{
			strTab = Tab.TAB_INTERCOM;
		}
		else if (SlitteSplashScreenActivity.SPLASH_INTENT_NOTIFICATION.equals(_intent.getAction()) && strTab == null)
		{
			// Typ "1": News, "2": Termine
			strTab = "2".equals(_intent.getStringExtra("type")) ? Tab.TAB_SCHEDULER : Tab.TAB_TICKER;
		}

		if (strTab != null)
		{
			// Selects the tab through the same path as a bus request, without extra URL
			// parameters.
			onSelectTabEvent(new OnSelectTapEvent(strTab, null));
		}
	}

	/**
	 * Broadcast des C2DMReceiver: "requestcode" ist die Ordinalzahl von Globals.eRequestCodes
	 */
	private void onPushBroadcast(Intent _intent)
	{
		Logger.enter();
		// Defaults to -1 when the extra is missing, which matches no ordinal because ordinals
		// start at 0.
		int iRequestCode = _intent.getIntExtra("requestcode", -1);
		String strMessage = _intent.getStringExtra("message");

		if (iRequestCode == Globals.eRequestCodes.PushRegistration.ordinal())
		{
			// die neue Registrierungs-ID mit den Gerätedaten an den Server, danach (im Service) einmal je Version der Testpush, wenn die Location ihn will
			Settings settings = SlitteApp.getSettings();
			// The test push flag is true only when settings exist and their value is 1.
			startService(new Intent(this, SlitteDataService.class).putExtra(SlitteDataService.SLITTE_SAVE_DEVICE_NAME, SlitteDataService.SLITTE_SAVE_DEVICE_NAME)
					.putExtra(SlitteDataService.SLITTE_SEND_TESTPUSH, settings != null && settings.getSendTestPush() == 1));
		}
		else if (iRequestCode == Globals.eRequestCodes.PushMessage.ordinal())
		{
			EventBus.getInstance().post(new OnShowNotificationEvent(strMessage));
			// The message is both posted on the bus and shown in a dialog.
			DialogManager.showPushDialog(this, getString(R.string.location_name), strMessage, getString(R.string.ok), null, true);
		}
		else if (iRequestCode == Globals.eRequestCodes.InterComNoti.ordinal())
		{
			// die Threads lädt der SlitteDataService (SLITTE_INTERCOM), den der C2DMReceiver gestartet hat
			EventBus.getInstance().post(new OnShowNotificationEvent(strMessage));
			// Shown as a crouton rather than a dialog.
			NotificationManager.getInstace().showCrouton(this, strMessage);
		}
	}
}
