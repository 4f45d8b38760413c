/*
 * List fragment base that sets its root view's background to the app background colour.
 */
package com.Renrivo.android.slitte.fragments.base;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.Renrivo.android.slitte.R;

public class BaseListFragment extends ListFragment
{

	public BaseListFragment()
	{
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// getView() is already set here, because onCreateView runs before onActivityCreated.
		getView().setBackgroundResource(R.color.background_color);

		super.onActivityCreated(savedInstanceState);
	}


}
