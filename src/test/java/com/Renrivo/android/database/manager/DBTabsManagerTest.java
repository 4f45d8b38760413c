/*
 * Checks that getTabs filters tabs by the user's groups. A tab without UserGroupIds shows for any
 * group list, even an empty one. A tab with UserGroupIds [1] shows only when 1 is in the list
 * passed.
 */
package com.Renrivo.android.database.manager;

import static org.junit.Assert.assertEquals;

import com.Renrivo.android.slitte.data.model.Tab;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DBTabsManagerTest
{
	@Before
	public void freshDatabase()
	{
		// the managers are singletons: drop the ones bound to an earlier test's database
		DBTabsManager.getInstance().clearInstance();
		DBTapp2UacGroupsManager.getInstance().clearInstance();
	}

	private static TreeSet<String> visibleTabs(Integer... _groups)
	{
		HashMap<String, Tab> hmTabs = DBTabsManager.getInstance().getTabs(new ArrayList<Integer>(Arrays.asList(_groups)), false);
		// The returned map is keyed by tab name, and a TreeSet makes the comparison independent of
		// map order.
		return new TreeSet<String>(hmTabs.keySet());
	}

	@Test
	public void tabOfGroupOneIsShownOnlyToMembersOfGroupOne() throws Exception
	{
		DBTabsManager.getInstance().addTab(new Tab(new JSONObject(
				"{\"Name\":\"Ticker\",\"Text\":\"Aktuell\",\"Display\":1,\"SortID\":1,\"TappID\":1}")));
		DBTabsManager.getInstance().addTab(new Tab(new JSONObject(
				"{\"Name\":\"Tapps4460\",\"Text\":\"Admin\",\"Display\":1,\"SortID\":2,\"TappID\":4460,\"UserGroupIds\":[1]}")));

		assertEquals(new TreeSet<String>(Arrays.asList("Ticker")), visibleTabs());
		assertEquals(new TreeSet<String>(Arrays.asList("Ticker")), visibleTabs(3));
		// Adding 1 to the list is what brings in Tapps4460; group 3 on its own does not.
		assertEquals(new TreeSet<String>(Arrays.asList("Ticker", "Tapps4460")), visibleTabs(1, 3));
	}
}
