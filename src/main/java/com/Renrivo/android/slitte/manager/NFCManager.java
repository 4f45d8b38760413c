/*
 * Reads RFID values from NFC intents and handles assigning a card to the logged-in account.
 * checkRFIDCard reads the tag, asks the server about the card in a background task, and 700 ms
 * after the reply acts on the status code. Depending on the code it opens the account tab, shows a
 * message, offers login, offers to assign the card, or opens a URL in WebActivity. Assignment goes
 * through setPersonRFID, which sends the card with the person id of the account data captured in
 * checkRFIDCard and shows the server's status text. getRFID only reads the tag and vibrates when
 * data was found.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Vibrator;

import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.data.model.AccountResult;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.utils.thread.TaskExecutor;

public class NFCManager
{
	private static NFCManager INSTANCE;
	/**
	 * Captured on each checkRFIDCard call with a non-null activity; setPersonRFID reads its person
	 * id.
	 */
	private AccountData m_accountData;
	/**
	 * Set and read by callers; nothing in this class acts on it.
	 */
	private boolean m_isScanForCheck;
	/**
	 * One connector shared by the card check and the card assignment tasks.
	 */
	private SlitteDataConnector m_dataConnector = new SlitteDataConnector();
	
	private NFCManager()
	{
	}
	
	public static NFCManager getInstance() 
	{
		if (INSTANCE == null) {
			INSTANCE = new NFCManager();
		}
		
		return INSTANCE;
	}
	
	/**
	 * Does nothing for a null activity or an intent action other than the three NFC discovery
	 * actions. _activity must be a SlitteActivity for status 1 and for assignment, because it is
	 * cast there.
	 */
	public void checkRFIDCard(final Activity _activity, Intent _intent)
	{
		if (_activity != null)
		{
			// Captured before the network call, so a later assignment uses the account present at
			// scan time.
			m_accountData = ActiveCardResManager.getInstance().getAccountData();
			String strIntentAction = _intent.getAction();

			if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(strIntentAction) ||
				NfcAdapter.ACTION_TAG_DISCOVERED.equals(strIntentAction) ||
				NfcAdapter.ACTION_NDEF_DISCOVERED.equals(strIntentAction))
			{
				NFCReader nfcReader = new NFCReader();
				// Passed to the task as params[0] and also captured for assignment from the
				// dialogs.
				final String strRfId = nfcReader.getDataFromIntent(_intent);
				
				TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, ResponseStatus>()
				{
					@Override
					protected ResponseStatus doInBackground(String... params)
					{
						return  m_dataConnector.checkCardforUser(params[0]);
					}

					@Override
					protected void onPostExecute(final ResponseStatus _responseStatus)
					{
						// Runs the status handling on the activity's main looper, 700 ms after the
						// reply arrives.
						Handler myHandler = new Handler(_activity.getMainLooper());	  		  
						myHandler.postDelayed(new Runnable() 
						{
							@Override
							public void run()
							{
								// A null reply, or a code outside 1 to 7, shows nothing.
								if (_responseStatus != null)
								{
									switch (_responseStatus.getStatusCode())
									{
									// Code 1 switches to the Account tab.
									case 1:
										((SlitteActivity)_activity).onSelectTabEvent(new OnSelectTapEvent("Account", null));
										break;
										
									// Codes 2 and 7 both show the server message with an OK
									// button.
									case 2:
										DialogManager.showOkDialog(_activity, _responseStatus.getStatusMessage(), null, true);
										break;

									// Code 3 shows the message with OK, which starts login, and
									// cancel.
									case 3:
										DialogManager.show(_activity, null, _responseStatus.getStatusMessage(), SlitteApp
												.getAppContext().getString(R.string.ok),
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												LoginManager.getInstance().login(_activity);
												dialog.dismiss();
											}
										}, SlitteApp.getAppContext().getString(
												R.string.cancel), null, true);
										break;

									// Codes 4 and 5 behave alike: yes assigns the scanned card
									// with a null password, no only closes the dialog.
									case 4:
										DialogManager.show(_activity, null, _responseStatus.getStatusMessage(), SlitteApp
												.getAppContext().getString(R.string.yes),
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												dialog.dismiss();
												setPersonRFID(_activity, strRfId, null);
											}
										}, SlitteApp.getAppContext().getString(
												R.string.no), null, true);
										break;

									case 5:
										DialogManager.show(_activity, null, _responseStatus.getStatusMessage(), SlitteApp
												.getAppContext().getString(R.string.yes),
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												dialog.dismiss();
												setPersonRFID(_activity, strRfId, null);
											}
										}, SlitteApp.getAppContext().getString(
												R.string.no), null, true);

										break;

									// Code 6 opens WebActivity with the status message as its URL
									// extra.
									case 6:
										Intent intent = new Intent(_activity,
												WebActivity.class);
										intent.putExtra("INTENT_EXTRA_URL",
												_responseStatus.getStatusMessage());
										_activity.startActivity(intent);
										break;
										
									case 7:
										DialogManager.showOkDialog(_activity, _responseStatus.getStatusMessage(), null, true);
										break;
									}

								}
							}
						}, 700);
					}
				}, strRfId);
			}
		}
	}
	
	public void setisScanForCheck(boolean _value)
	{
		m_isScanForCheck = _value;
	}
	
	public boolean isScanForCheck()
	{
		return m_isScanForCheck;
	}
	
	/**
	 * Shows a progress dialog, sends the card, person id and password in the background, then
	 * dismisses the dialog, shows the status text and refreshes the account button. personID stays
	 * null when no account data was captured.
	 */
	private void setPersonRFID(Activity _activity,String _rfid,final String _password)
	{
		final Activity activity = _activity;
		final String rfid = _rfid;
		String personID = null;
		if (m_accountData != null)
		{
			personID = m_accountData.getPersonId();
		}
		
		final ProgressDialog prDialog =  DialogManager.showProgressDialog(_activity, null, SlitteApp.getAppContext().getString(R.string.account_assign_card_load_text));
		// start async task (doinbackground)
    	TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, AccountResult>()
    	{
			@Override
			protected AccountResult doInBackground(String... params)
			{
				return m_dataConnector.setPersonRFID(rfid,params[0], _password);
			}
			
			@Override
			protected void onPostExecute(AccountResult _value)
			{	
				prDialog.dismiss();			
				DialogManager.showOkDialog(activity, _value.getStatusText(), null, false);		
				((SlitteActivity)activity).checkAccountButtonState(((SlitteActivity)activity).isLocationAccount());
			}
		}, personID);

	}
	
	/**
	 * Returns the tag data from an NFC discovery intent, or null for a null intent or any other
	 * action, and vibrates once when data was read.
	 */
	public String getRFID(Intent _intent)
	{
		String retval = null;
		if(_intent != null)
		{
			String strIntentAction = _intent.getAction();
			if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(strIntentAction) ||
				NfcAdapter.ACTION_TAG_DISCOVERED.equals(strIntentAction) ||
				NfcAdapter.ACTION_NDEF_DISCOVERED.equals(strIntentAction))
			{
				NFCReader nfcReader = new NFCReader();
				retval = nfcReader.getDataFromIntent(_intent);
				
				if (retval != null)
				{
					vibrate();
				}
			}
		}
		
		return retval;
	}
	
	private void vibrate()
	{
		Vibrator vibrator = (Vibrator)SlitteApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
		// Values are milliseconds: wait 0, vibrate 150, pause 100, vibrate 150, pause 100; repeat
		// index -1 plays the pattern once.
		long[] pattern = {0,150,100,150,100};
		vibrator.vibrate(pattern,-1);
	}
}
