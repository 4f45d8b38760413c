package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SlitteStartOfflineTest
{
	@Test
	public void firstStartWithoutNetworkShowsTheTabsOfTaborder()
	{
		Context context = ApplicationProvider.getApplicationContext();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		SlitteSplashScreenActivity splash = Robolectric.buildActivity(SlitteSplashScreenActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SlitteActivity.class.getName(), next.getComponent().getClassName());

		SlitteActivity activity = Robolectric.buildActivity(SlitteActivity.class, next).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.vpSlittePager);
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
		{
			titles.add(pager.getAdapter().getPageTitle(i).toString());
		}
		System.out.println("Tabs: " + titles);
		assertEquals(7, titles.size());
	}
}
