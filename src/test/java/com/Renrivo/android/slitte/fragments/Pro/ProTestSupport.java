package com.Renrivo.android.slitte.fragments.Pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.content.Intent;

import com.Renrivo.android.sdk.events.OnLoginDoneEvent;
import com.Renrivo.android.sdk.models.User;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.stubs.SlitteServer;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * A staff terminal of a Pro location: the server replacement with a ChaynsPro licence, the staff member Anna logged in.
 */
public class ProTestSupport
{
	/** the location has bought a Pro licence (LocationData.ChaynsProLicense) */
	public static SlitteServer startProServer() throws Exception
	{
		SlitteServer server = SlitteServer.start(new File("stubs/data/location.json"));
		// The data file is shared with the non-Pro tests. The licence is switched on only on this
		// server.
		server.setData("LocationData", "ChaynsProLicense", 1);
		return server;
	}

	/** also forgets the card and the basket */
	public static void reset() throws Exception
	{
		SlitteTestSupport.resetSingletons();
		// The held card lives in SlitteApp, outside the singletons, so it is cleared on its own.
		SlitteApp.setPersonData(null);
		OrderArticleResManager.getInstance().getOrderList().clear();
	}

	/** the staff member Anna logs in (as TobitLoginManager reports a login), then the app starts */
	public static ActivityController<SlitteActivity> startStaffApp() throws Exception
	{
		SlitteTestSupport.logIn(SlitteTestSupport.ADMIN_TOKEN, SlitteTestSupport.ADMIN_ID);
		// The manager is created before the login event is posted, so that it receives the event.
		LoginManager.getInstance();
		EventBus.getInstance().post(new OnLoginDoneEvent(true, new User(SlitteTestSupport.ADMIN_ID, "Anna", "Albers", SlitteTestSupport.ADMIN_TOKEN)));
		SlitteTestSupport.idle();
		return SlitteTestSupport.startApp();
	}

	/** selects the tab of this name and returns its fragment */
	public static Fragment selectTab(SlitteActivity _activity, String _strName)
	{
		// The tab is selected through the same event the app posts itself, then read back from the
		// pager's current item.
		EventBus.getInstance().post(new com.Renrivo.android.slitte.events.OnSelectTapEvent(_strName, null));
		SlitteTestSupport.idle();
		ViewPager pager = (ViewPager) _activity.findViewById(R.id.vpSlittePager);
		return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
	}

	/** a card is held to the device: the NFC foreground dispatch hands SlitteActivity the tag */
	public static void holdCard(ActivityController<SlitteActivity> _controller, String _strRfid)
	{
		// Two hex digits per byte: the 14-digit ids give 7-byte tag ids. An odd trailing digit is
		// dropped.
		byte[] abId = new byte[_strRfid.length() / 2];
		for (int i = 0; i < abId.length; i++)
		{
			abId[i] = (byte) Integer.parseInt(_strRfid.substring(2 * i, 2 * i + 2), 16);
		}
		Tag tag = Tag.createMockTag(abId, new int[0], new Bundle[0], 0L);
		// newIntent delivers the tag as the running activity's onNewIntent, as foreground dispatch
		// does.
		_controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
	}

	/** the message of the dialog shown last */
	public static String lastDialogText()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog is showing, so a caller can poll it until a message appears.
		return (dialog == null || !dialog.isShowing()) ? null : shadowOf(dialog).getMessage().toString();
	}
}
