package com.Renrivo.android.slitte.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.fragments.Pro.ProTestSupport;
import com.Renrivo.android.slitte.service.ActivityStartService;
import com.Renrivo.android.slitte.utils.Preferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The KioskMode tab, the unlock challenge and the start after boot.
 */
public class KioskModeTest extends SlitteServerTest
{
	/**
	 * Same name as the base method, so JUnit runs only this one: the Pro server replaces the
	 * default server for this class.
	 */
	@BeforeClass
	public static void startServer() throws Exception
	{
		m_server = ProTestSupport.startProServer();
	}

	@Before
	public void reset() throws Exception
	{
		// Replaces SlitteServerTest.reset, so only ProTestSupport.reset runs before each test.
		ProTestSupport.reset();
	}

	private static void type(SlitteActivity _activity, int _iId, String _strText)
	{
		((EditText) _activity.findViewById(_iId)).setText(_strText);
	}

	/** types the password (twice when switching on) and presses the kiosk mode row; confirms "switch on" */
	private static void switchKioskMode(ActivityController<SlitteActivity> _controller, String _strPassword, String _strRepeat)
	{
		SlitteActivity activity = _controller.get();
		ProTestSupport.selectTab(activity, "KioskMode");
		type(activity, R.id.etKioskModePasswordInput, _strPassword);
		type(activity, R.id.etKioskModePasswordInputRepeat, _strRepeat);
		activity.findViewById(R.id.rlKioskModeActivation).performClick();
		// The "try not to forget" dialog appears only when switching on. Its negative button
		// confirms the switch.
		if (activity.getString(R.string.hint_password_try_not_to_forget).equals(ProTestSupport.lastDialogText()))
		{
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}
		SlitteTestSupport.idle();
	}

	/** the back key in kiosk mode: the challenge shows six numbers, _bRight answers b5 b4 b3 42 b0 b1 b2 */
	private static void answerUnlockChallenge(SlitteActivity _activity, boolean _bRight)
	{
		_activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The title shows the numbers as "[1, 2, 3, 4, 5, 6]". Brackets and spaces are removed
		// before splitting at the commas.
		String[] astrBytes = ((TextView) dialog.findViewById(R.id.tvKMDialogTitleText)).getText().toString().replaceAll("[\\[\\] ]", "").split(",");
		// For that title the answer is "654" + "42" + "123" = "65442123".
		String strCode = astrBytes[5] + astrBytes[4] + astrBytes[3] + "42" + astrBytes[0] + astrBytes[1] + astrBytes[2];
		((EditText) dialog.findViewById(R.id.etKMDialogPassword)).setText(_bRight ? strCode : strCode + "0");
		dialog.findViewById(R.id.btnKMDialogOk).performClick();
	}

	/** the device has booted: returns the activity ActivityStartService started, or null */
	private static Intent boot() throws Exception
	{
		Application app = (Application) SlitteTestSupport.context();
		// The broadcast is sent by its action string, as the system would send it.
		app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		SlitteTestSupport.idle();
		Intent service;
		// Services started before ActivityStartService are taken off the queue without being run.
		while ((service = shadowOf(app).getNextStartedService()) != null && !ActivityStartService.class.getName().equals(service.getComponent().getClassName()))
		{
		}
		SlitteTestSupport.runService(service);
		// Null when the service starts nothing, as after kiosk mode ends.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void kioskModeWithPasswordNetAccountUnlockChallengeAndStartAfterBoot() throws Exception
	{
		// Stored before start, so the tab shows the option as already on.
		Preferences.setPreference(SlitteTestSupport.context(), "PREFERENCES_KIOSK_MODE_CHARGE_CARD_ACTIVE", true);
		ActivityController<SlitteActivity> controller = ProTestSupport.startStaffApp();
		SlitteActivity activity = controller.get();
		ProTestSupport.selectTab(activity, "KioskMode");
		// the tab shows the stored options, so a tap switches the stored one off
		activity.findViewById(R.id.rlKioskModeChargeCard).performClick();
		assertFalse(Preferences.getPreference(activity, "PREFERENCES_KIOSK_MODE_CHARGE_CARD_ACTIVE", true));
		type(activity, R.id.etKioskModeDeviceNameInput, "Theke 1");
		type(activity, R.id.etKioskModeDefaultTablet, "12");
		// Name and table number are stored while typing, without any save step.
		assertEquals("Theke 1 12", Preferences.getPreference(activity, "PREFERENCES_KIOSK_MODE_DEVICE_NAME", "") + " "
				+ Preferences.getPreference(activity, "PREFERENCES_KIOSK_MODE_DEFAULT_TABLE_NUMBER", ""));

		// NET payment with the location's card: a wrong password is refused by the account server, the right one loads the card
		type(activity, R.id.etKioskModeAccountLoginName, "1514-0101");
		type(activity, R.id.etKioskModeAccountPassword, "clara");
		activity.findViewById(R.id.rlKioskModeAccountActivateNET).performClick();
		// The account check goes to the server in the background, so the test waits for the
		// refusal dialog.
		SlitteTestSupport.waitFor(() -> activity.getString(R.string.wrong_data).equals(ProTestSupport.lastDialogText()));
		// A refused login stores no user name.
		assertNull(Preferences.getPreference(activity, "user_name", (String) null));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		type(activity, R.id.etKioskModeAccountPassword, "clara2014");
		activity.findViewById(R.id.rlKioskModeAccountActivateNET).performClick();
		SlitteTestSupport.waitFor(() -> Preferences.getPreference(activity, "net_payment_activated_for_kiosk_mode", false));
		assertEquals("1514-0101", SlitteApp.getPersonData().getPersonId());

		// on: the two passwords must match
		switchKioskMode(controller, "4711", "4712");
		assertEquals(activity.getString(R.string.wrong_password), ProTestSupport.lastDialogText());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		switchKioskMode(controller, "4711", "4711");
		assertTrue(SlitteApp.isKioskMode());
		// While kiosk mode is on, a boot opens the splash again.
		assertEquals(SlitteSplashScreenActivity.class.getName(), boot().getComponent().getClassName());

		// the back key asks the unlock challenge: a wrong answer keeps kiosk mode, the right one ends it
		answerUnlockChallenge(controller.get(), false);
		SlitteTestSupport.idle();
		assertTrue(SlitteApp.isKioskMode());
		// A wrong answer keeps the same activity open.
		assertFalse(controller.get().isFinishing());
		SlitteActivity locked = controller.get();
		answerUnlockChallenge(locked, true);
		// kiosk mode ends and the main screen is built again
		SlitteTestSupport.waitFor(() -> controller.get() != locked);
		assertFalse(SlitteApp.isKioskMode());
		assertFalse(Preferences.getPreference(activity, "PREFERENCES_KIOSK_MODE_IS_ACTIVE", true));
		// With kiosk mode off, a boot starts nothing.
		assertNull(boot());

		// on again, and off in the tab with the password
		switchKioskMode(controller, "4711", "4711");
		// Switching off needs the password only once; the repeat field stays empty.
		switchKioskMode(controller, "4711", "");
		assertFalse(SlitteApp.isKioskMode());
	}
}
