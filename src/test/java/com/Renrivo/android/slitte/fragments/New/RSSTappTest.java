/*
 * Robolectric tests of the news list tabs against the stub server that SlitteServerTest provides.
 * They pick a tab by its pager title, wait until its list adapter holds entries, then check the
 * rows, taps and an admin's deletes through BaseListTappFragmentAccess. That nested class wraps
 * the fragment the pager holds and reads items, builds row views and fires clicks on its list
 * view.
 */
package com.Renrivo.android.slitte.fragments.New;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.WebDetailActivity;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterCompact;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterDefault;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.service.SlitteDataService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * RSS tabs in their display types, and an admin deleting an entry.
 */
public class RSSTappTest extends SlitteServerTest
{
	/** selects the tab with this title, as the left menu does, and waits for its list */
	static BaseListTappFragmentAccess open(SlitteActivity _activity, String _strTitle) throws Exception
	{
		// The title must be one that a pager page has, because the loop only stops on an exact
		// match of the page title.
		ViewPager pager = (ViewPager) _activity.findViewById(R.id.vpSlittePager);
		int iPage = 0;
		while (!pager.getAdapter().getPageTitle(iPage).toString().equals(_strTitle))
		{
			iPage++;
		}
		pager.setCurrentItem(iPage);
		SlitteTestSupport.idle();
		// The fragment is fetched only after idle() has let the page switch run, so the item asked
		// for belongs to the page now shown.
		final BaseListTappFragmentAccess tapp = new BaseListTappFragmentAccess(pager.getAdapter().instantiateItem(pager, iPage));
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				// The adapter is null until the fragment has set one, and it is empty until the
				// entries have arrived, so both checks are needed before the test reads rows.
				return tapp.adapter() != null && tapp.adapter().getCount() > 0;
			}
		});
		return tapp;
	}

	@Test
	public void rssTabListsItsEntriesInDefaultDisplayAndATapOpensTheEntry() throws Exception
	{
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		BaseListTappFragmentAccess presse = open(activity, "PRESSE");

		assertTrue(presse.adapter() instanceof TickerListAdapterDefault);
		// Arrays.asList and the ArrayList from ids() compare equal by List.equals, element by
		// element and in order.
		assertEquals(Arrays.asList(5101L), presse.ids());
		View row = presse.row(0);
		assertEquals("Stadtmagazin Ahaus", ((TextView) row.findViewById(R.id.tvTickerCardTitle)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvTickerCardDate).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.ivTickerCardShortDeleteIcon).getVisibility());

		presse.click(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(5101L, ((News) intent.getParcelableExtra(WebDetailActivity.INTENT_EXTRA_NEWS_DATA)).getId());
	}

	@Test
	public void adminDeletesAnEntryOfTheCompactTabAndIsToldWhenTheServerNoLongerHasIt() throws Exception
	{
		SlitteTestSupport.logIn(SlitteTestSupport.ADMIN_TOKEN, SlitteTestSupport.ADMIN_ID);
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		final BaseListTappFragmentAccess intern = open(activity, "INTERN");

		// compact display: with picture / title only, both with the admins' delete icon
		assertTrue(intern.adapter() instanceof TickerListAdapterCompact);
		assertEquals(Arrays.asList(5102L, 5103L), intern.ids());
		assertEquals(View.VISIBLE, intern.row(0).findViewById(R.id.rlTickerCardCompactDefault).getVisibility());
		assertEquals(View.VISIBLE, intern.row(1).findViewById(R.id.rlTickerCardCompactShort).getVisibility());

		// delete 5103: confirm ("Ja"), the server removes it, then the row goes
		intern.row(1).findViewById(R.id.ivTickerCardDeleteIcon).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The row goes only after the server has confirmed the delete, so the test polls the
		// adapter instead of asserting right after the click.
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return intern.ids().equals(Arrays.asList(5102L));
			}
		});
		// The service fetches the ticker data again so that the local database matches the server
		// before it is checked for 5103.
		SlitteTestSupport.runService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
		assertEquals(null, DBNewsManager.getInstance().getNews(5103L));

		// 5102 was deleted meanwhile on another device: the server refuses, the row stays and the admin is told
		new SlitteDataConnector().deleteTickerEntry(5102L);
		intern.row(0).findViewById(R.id.ivTickerCardDeleteIcon).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The text is read from the app's resources, so the check matches whatever locale the test
		// runs in.
		final String strFailure = activity.getString(R.string.ticker_delete_entry_failure_text);
		SlitteTestSupport.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				// The confirmation dialog can still be the latest one for a while, so the test
				// waits until a showing dialog carries the failure text.
				return ShadowAlertDialog.getLatestDialog().isShowing()
						&& strFailure.equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
			}
		});
		assertEquals(Arrays.asList(5102L), intern.ids());
		ShadowAlertDialog.getLatestDialog().dismiss();
	}

	/** a list tapp as the pager holds it */
	static class BaseListTappFragmentAccess
	{
		/**
		 * The wildcard type lets one wrapper serve list fragments whatever their item type.
		 */
		private final com.Renrivo.android.slitte.fragments.base.BaseListTappFragment<?> m_tapp;

		BaseListTappFragmentAccess(Object _fragment)
		{
			m_tapp = (com.Renrivo.android.slitte.fragments.base.BaseListTappFragment<?>) _fragment;
		}

		ArrayAdapter<?> adapter()
		{
			// The cast requires the fragment's list adapter to be an ArrayAdapter, which both
			// ticker adapters checked above are.
			return (ArrayAdapter<?>) m_tapp.getListAdapter();
		}

		ArrayList<Long> ids()
		{
			ArrayList<Long> alIds = new ArrayList<Long>();
			for (int i = 0; i < adapter().getCount(); i++)
			{
				// The ids come in adapter order, so the lists compared in the tests also check the
				// sort order.
				alIds.add(((News) adapter().getItem(i)).getId());
			}
			return alIds;
		}

		View row(int _iIndex)
		{
			// No view is handed in for reuse, so the adapter builds a fresh row for each call.
			// That row is not the one the list shows.
			return adapter().getView(_iIndex, null, m_tapp.getListView());
		}

		void click(int _iIndex)
		{
			// List view positions count the header views, so with one header, index 0 becomes
			// position 1.
			int iPosition = _iIndex + m_tapp.getListView().getHeaderViewsCount();
			m_tapp.getListView().performItemClick(row(_iIndex), iPosition, 0);
		}

		boolean longClick(int _iIndex)
		{
			int iPosition = _iIndex + m_tapp.getListView().getHeaderViewsCount();
			// The listener is called directly, so the return value is its own answer on whether
			// the long press was consumed. A listener must be set for this call to work.
			return m_tapp.getListView().getOnItemLongClickListener().onItemLongClick(m_tapp.getListView(), row(_iIndex), iPosition, 0);
		}
	}
}
