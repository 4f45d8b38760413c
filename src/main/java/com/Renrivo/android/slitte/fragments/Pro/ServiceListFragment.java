/*
 * Fills its list, once the activity is created, with the service adapter supplied by the order
 * article manager singleton; the base list fragment handles the rest.
 */
package com.Renrivo.android.slitte.fragments.Pro;

import android.os.Bundle;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;

public class ServiceListFragment extends BaseListFragment
{
	public ServiceListFragment()
	{
		Logger.enter();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		setListAdapter(OrderArticleResManager.getInstance().getOrderServiceAdapter());
	}
}
