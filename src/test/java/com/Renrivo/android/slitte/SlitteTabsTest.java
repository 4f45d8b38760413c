/*
 * Checks the three ways the current tab changes (a left-menu click, a pager page change and a
 * posted OnSelectTapEvent) and how the tab list follows the logged-in user's UAC groups. A login
 * is stored before startApp, so the first tab load already sees that user. The later tests change
 * the user or switch admin mode on, then read the titles again with SlitteStartTest.tabTitles.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.Renrivo.android.slitte.adapters.TabListAdapter;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * Switching tabs and the tab list.
 */
public class SlitteTabsTest extends SlitteServerTest
{
	@Test
	public void menuSwipeAndSelectTabEventSwitchTheTabAndListTappsLoadWhenSelected() throws Exception
	{
		final SlitteActivity activity = SlitteTestSupport.startApp().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.vpSlittePager);
		ListView lvMenu = (ListView) activity.findViewById(R.id.lvSlitteLeftMenu);
		TabListAdapter menuAdapter = (TabListAdapter) lvMenu.getAdapter();

		// left menu: "Fotos"; its album list loads only after initFragment()
		lvMenu.performItemClick(null, 1, 1);
		// Runs the page change and the menu's selection update, both posted to the main looper,
		// before the asserts.
		SlitteTestSupport.idle();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(menuAdapter.getItem(1).isSelected());
		// The page already exists, so instantiateItem returns its fragment rather than a new one.
		final PhotosTapp photos = (PhotosTapp) pager.getAdapter().instantiateItem(pager, 1);
		// The album list is filled by background work, so this polls up to 750 rounds of 20 ms,
		// about 15 seconds, before failing.
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				// The adapter is null until loading has set one, hence the null check first.
				return photos.getListAdapter() != null && photos.getListAdapter().getCount() > 0;
			}
		});

		// swiping to the next page marks it in the menu
		pager.setCurrentItem(2);
		SlitteTestSupport.idle();
		// Only the current page is marked, so the previous tab's mark must be cleared.
		assertTrue(menuAdapter.getItem(2).isSelected());
		assertFalse(menuAdapter.getItem(1).isSelected());

		// a tab asked for by name, as chaynsCall SELECT_TAB posts it
		EventBus.getInstance().post(new OnSelectTapEvent("Intercom", null));
		SlitteTestSupport.idle();
		// The event names the tab "Intercom"; the shown title is its upper-case form.
		assertEquals("INTERCOM", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
	}

	@Test
	public void tappsOfOtherUacGroupsStayHiddenAndTheListRefreshesAfterLogin() throws Exception
	{
		SlitteTestSupport.logIn(SlitteTestSupport.USER_TOKEN, SlitteTestSupport.USER_ID);
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		// The ordinary user's login hides VERWALTUNG.
		assertFalse(SlitteStartTest.tabTitles(activity).contains("VERWALTUNG"));

		// the page admin logs in: the tabs are loaded again (LoginManager does the same) and OnTabsChangedEvent refreshes the list
		SlitteTestSupport.logIn(SlitteTestSupport.ADMIN_TOKEN, SlitteTestSupport.ADMIN_ID);
		Preferences.setPreference(SlitteTestSupport.context(), "PREF_TAPP_TIMESTAMP", 0L);
		// startService here only records the intent; runStartedServices runs it on this thread and
		// idles the looper, so the tabs-changed event reaches the activity before the check.
		activity.startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs));
		SlitteTestSupport.runStartedServices();

		assertTrue(SlitteStartTest.tabTitles(activity).contains("VERWALTUNG"));
	}

	@Test
	public void theAdminModeSwitchShowsTheGroupOneTabAndTheTickerDeleteIcon() throws Exception
	{
		SlitteTestSupport.logIn(SlitteTestSupport.ADMIN_TOKEN, SlitteTestSupport.ADMIN_ID);
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		assertFalse(SlitteStartTest.tabTitles(activity).contains("STATISTIK"));
		// findItem looks the item up by id, not by position in the menu.
		MenuItem miAdminMode = shadowOf(activity).getOptionsMenu().findItem(5);
		assertTrue(miAdminMode.isVisible());
		// Admin mode starts off, so STATISTIK stays hidden until the switch is used.
		assertFalse(miAdminMode.isChecked());

		// the member of group 1 switches admin mode on: the group's tab shows, the ticker's rows offer deleting
		activity.onOptionsItemSelected(miAdminMode);
		SlitteTestSupport.idle();
		assertTrue(SlitteStartTest.tabTitles(activity).contains("STATISTIK"));
		// Read from the options menu again, so the checked state is the menu's current one.
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(5).isChecked());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpSlittePager);
		// The ticker list is looked up through the pager, in the view of the page that carries it.
		ListView lvTicker = (ListView) pager.findViewById(R.id.lvFragmentTickerList);
		// With headers, getAdapter wraps the list's adapter, so position getHeaderViewsCount is
		// the first data row; a null convertView makes the adapter build a new row.
		View row = lvTicker.getAdapter().getView(lvTicker.getHeaderViewsCount(), null, lvTicker);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ivTickerCardShortDeleteIcon).getVisibility());
	}
}
