/*
 * Sets the fragment's root view to the app background color when the activity is created, which
 * requires onCreateView to have returned a view.
 */
package com.Renrivo.android.slitte.fragments.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.Renrivo.android.slitte.R;

public class BaseFragment extends Fragment
{

	public BaseFragment()
	{
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		getView().setBackgroundResource(R.color.background_color);
		
		super.onActivityCreated(savedInstanceState);
	}


}
