package com.Renrivo.android.slitte.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.Renrivo.android.SAXParser.ShadowSaxXml;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.data.model.ExpandableGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.stubs.SlitteServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Account tab (issue 9): balance, charging, transfer, pay-out, movements, cards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class NewAccountFragmentTest
{
	static final String CARLA_TOKEN = "EAAFbCarlaConradAccountingToken";
	static final String CARLA_ID = "100001514000003";

	static SlitteServer m_server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		m_server = SlitteTestSupport.startServer();
	}

	@AfterClass
	public static void stopServer()
	{
		m_server.stop();
	}

	@Before
	public void reset() throws Exception
	{
		SlitteTestSupport.resetSingletons();
		ActiveCardResManager.getInstance().setAccountData(null);
		SlitteApp.setNfcIntentFromAccount(false);
	}

	/** starts the app for the user (null: logged out) and shows the Account tab once its data is shown */
	static NewAccountFragment openAccountTab(String _strToken, String _strId, String _strFirstName) throws Exception
	{
		if (_strToken != null)
		{
			SlitteTestSupport.logIn(_strToken, _strId);
			Preferences.setPreference(SlitteTestSupport.context(), "facebook_firstname", _strFirstName);
			Preferences.setPreference(SlitteTestSupport.context(), "facebook_lastname", "Tester");
		}
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		EventBus.getInstance().post(new OnSelectTapEvent("Account", null));
		SlitteTestSupport.idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vpSlittePager);
		final NewAccountFragment tab = (NewAccountFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		if (_strToken != null)
		{
			SlitteTestSupport.waitFor(() -> ActiveCardResManager.getInstance().getAccountData() != null && groups(tab).getGroupCount() > 0);
		}
		return tab;
	}

	static ExpandableListAdapter groups(NewAccountFragment _tab)
	{
		return ((android.widget.ExpandableListView) _tab.getView().findViewById(R.id.elvAccountFunctions)).getExpandableListAdapter();
	}

	static String info(NewAccountFragment _tab)
	{
		return ((TextView) _tab.getView().findViewById(R.id.tvAccountInformation)).getText().toString();
	}

	/** the view of the group with this title, as the list shows it expanded */
	static View group(NewAccountFragment _tab, int _iTitle)
	{
		ExpandableListAdapter adapter = groups(_tab);
		for (int i = 0; i < adapter.getGroupCount(); i++)
		{
			if (((ExpandableGroup) adapter.getGroup(i)).getRessource() == _iTitle)
			{
				return adapter.getChildView(i, 0, true, null, (android.view.ViewGroup) _tab.getView().findViewById(R.id.elvAccountFunctions));
			}
		}
		throw new AssertionError("no group " + _iTitle);
	}

	static List<String> groupTitles(NewAccountFragment _tab)
	{
		List<String> alTitles = new ArrayList<String>();
		ExpandableListAdapter adapter = groups(_tab);
		for (int i = 0; i < adapter.getGroupCount(); i++)
		{
			alTitles.add(_tab.getString(((ExpandableGroup) adapter.getGroup(i)).getRessource()));
		}
		return alTitles;
	}

	@Test
	public void theAccountTabShowsTheUsersAccountAfterLoginAndSaysSoWithoutLogin() throws Exception
	{
		NewAccountFragment loggedOut = openAccountTab(null, null, null);
		assertEquals(View.VISIBLE, loggedOut.getView().findViewById(R.id.tvAccountNoData).getVisibility());
		assertFalse(m_server.getCalls().toString().contains("GetAccountData"));

		NewAccountFragment tab = openAccountTab(SlitteTestSupport.USER_TOKEN, SlitteTestSupport.USER_ID, "Ben");
		assertEquals(View.GONE, tab.getView().findViewById(R.id.tvAccountNoData).getVisibility());
		// available = balance 12,50 + dispo 20; no mandate yet: the text offers to set one up
		assertEquals("Hallo Ben Tester, dein Guthaben beträgt 32,50 €. Lastschrift einrichten und dein Konto bequem aufladen.", info(tab));
		assertEquals(Arrays.asList("Bezahlen", "Geld überweisen", "Aufladen", "Karte"), groupTitles(tab));
		assertEquals("1514-0002", Preferences.getPreference(SlitteTestSupport.context(), "person_id", ""));
	}
}
