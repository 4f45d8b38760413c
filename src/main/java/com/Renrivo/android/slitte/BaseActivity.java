/*
 * Gives FragmentActivity subclasses a getSupportActionBar that returns the platform action bar.
 */
package com.Renrivo.android.slitte;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

/**
 * Basis der Activities mit Action-Bar
 */
public class BaseActivity extends FragmentActivity
{
	public ActionBar getSupportActionBar()
	{
		return getActionBar();
	}
}
