/*
 * Robolectric tests of the push settings. They open the kinds dialog from the main screen's menu,
 * click entries in the dialog of one kind, and check what the stub server and the local
 * preferences hold afterwards. A click can start a service, so runStartedServices must run before
 * the server is queried.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;

import com.Renrivo.android.slitte.data.model.DialogCheckBox;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Push settings: the menu item of the main screen, the list of push kinds and the dialog of one kind.
 */
public class PushSettingsTest extends SlitteServerTest
{
	@Test
	public void switchingNewsPushOffAndOnSavesItOnTheServerAndSoundNeedsPush() throws Exception
	{
		// A fixed device ID makes the server's push settings readable under the same key the
		// assertions use.
		Settings.Secure.putString(SlitteTestSupport.context().getContentResolver(), Settings.Secure.ANDROID_ID, "udid-settings");
		SlitteActivity activity = SlitteTestSupport.startApp().get();

		// Menu item 2 opens the list of push kinds, which must hold five entries; entry 0 is News.
		assertTrue(shadowOf(activity).clickMenuItem(2));
		ShadowAlertDialog kinds = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(5, kinds.getAdapter().getCount());
		kinds.clickOnItem(0);

		AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
		ListView lvItems = (ListView) shadowOf(news).getView();
		assertEquals("News", ((DialogCheckBox) lvItems.getAdapter().getItem(0)).getTitle());
		assertTrue(((DialogCheckBox) lvItems.getAdapter().getItem(0)).getActive());

		// news push off: saved on the server, which answers it with the settings from now on
		lvItems.performItemClick(null, 0, 0);
		// The click starts a service that talks to the server; running it here makes the following
		// reads deterministic.
		SlitteTestSupport.runStartedServices();
		assertEquals(0, m_server.getPushSettings("udid-settings").getInt("PushNews"));
		assertEquals(1, m_server.getPushSettings("udid-settings").getInt("PushEvents"));
		// The default -1 tells a missing preference apart from the saved 0.
		assertEquals(0, Preferences.getPreference(activity, "push_news", -1));

		// sound on switches the push on again
		lvItems.performItemClick(null, 1, 1);
		SlitteTestSupport.runStartedServices();
		assertTrue(Preferences.getPreference(activity, "PREFERENCES_PUSH_SETTINGS_NEWS_SOUND", false));
		assertEquals(1, m_server.getPushSettings("udid-settings").getInt("PushNews"));
		assertFalse(Preferences.getPreference(activity, "PREFERENCES_PUSH_SETTINGS_NEWS_VIBRATE", false));
		assertTrue(((CheckBox) lvItems.getChildAt(1).findViewById(R.id.cbDialogCheckBox)).isChecked());

		// the push's own box off: the sound's box shows off with it
		lvItems.getChildAt(0).findViewById(R.id.cbDialogCheckBox).performClick();
		// Idling the looper lets the click's effects reach the list rows before they are read.
		SlitteTestSupport.idle();
		assertFalse(((CheckBox) lvItems.getChildAt(1).findViewById(R.id.cbDialogCheckBox)).isChecked());
	}

	@Test
	public void interComPushIsShownOnAsTheServerHasIt() throws Exception
	{
		assertTrue(shadowOf(SlitteTestSupport.startApp().get()).clickMenuItem(2));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ListView lvItems = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("InterCom", ((DialogCheckBox) lvItems.getAdapter().getItem(0)).getTitle());
		assertTrue(((DialogCheckBox) lvItems.getAdapter().getItem(0)).getActive());
	}
}
