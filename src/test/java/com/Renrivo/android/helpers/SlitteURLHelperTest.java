/*
 * Runs replaceURLParams on a URL holding each known placeholder plus the unknown ##x##. It
 * compares the result with one expected string, once with no facebook_id stored and once with one
 * set.
 */
package com.Renrivo.android.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlitteURLHelperTest
{
	@Test
	public void replacesTheTabUrlPlaceholdersAndStripsUnknownOnes() throws Exception
	{
		Context context = SlitteApp.getAppContext();
		int iVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		String strUrl = "http://tapps.example/slitte/tapp.aspx?SiteID=##siteid##&Version=##VERSION##&OS=##os##"
				+ "&FBID=##facebookid##&Color=##colorscheme##&Admin=##adminmode##&Refresh=##norefresh##&X=##x##&Lang=de";
		// %s is the one value that differs between the two runs. ##norefresh## and ##x## are
		// replaced with nothing. The version is read from the package, so the expectation follows
		// the build.
		String strExpected = "http://tapps.example/slitte/tapp.aspx?SiteID=59141-10648&Version=" + iVersion + "&OS=Android"
				+ "&FBID=%s&Color=1&Admin=0&Refresh=&X=&Lang=de";

		// guest: no facebook id stored, no admin mode
		assertEquals(String.format(strExpected, ""), SlitteURLHelper.replaceURLParams(strUrl));

		Preferences.setPreference(context, "facebook_id", "100001514000001");
		assertEquals(String.format(strExpected, "100001514000001"), SlitteURLHelper.replaceURLParams(strUrl));
	}
}
