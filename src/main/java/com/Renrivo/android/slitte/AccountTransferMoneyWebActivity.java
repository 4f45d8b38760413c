/*
 * Collects receiver, amount and subject, and enables the send button only while the amount is
 * positive and a receiver is given. The transfer is sent through AccountDataConnector on a
 * background thread. In pay-by-app mode the titles change, and when the settings name a location
 * person ID the receiver is filled with it and locked. The server's answer goes to showResult,
 * which shows a connection error, the server's refusal text, or a success message before closing
 * with RESULT_OK.
 */
package com.Renrivo.android.slitte;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.TransferMoneyStatus;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.AccountDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

/**
 * Geld überweisen (Empfänger, Betrag, Verwendungszweck) bzw. per App an die Location bezahlen
 * (INTENT_EXTRA_PAYBYAPP = "1"), über Ueberweisung.aspx.
 */
public class AccountTransferMoneyWebActivity extends BaseActivity
{
	public static final String INTENT_PERSONID = "INTENT_PERSONID";
	public static final String INTENT_EXTRA_PAYBYAPP = "INTENT_EXTRA_PAYBYAPP";

	private EditText m_etReceiver;
	private EditText m_etValue;
	private EditText m_etSubject;
	private Button m_btnTransfer;
	private ProgressBar m_pbTransfer;

	private AccountDataConnector m_adcConnector;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_transfer_money_web);

		m_adcConnector = new AccountDataConnector();

		m_etReceiver = (EditText) findViewById(R.id.etTransferReceiverEdit);
		m_etValue = (EditText) findViewById(R.id.etTransferValueEdit);
		m_etSubject = (EditText) findViewById(R.id.etTransferSubjectEdit);
		m_btnTransfer = (Button) findViewById(R.id.bttnTransferMoneyTransfer);
		m_pbTransfer = (ProgressBar) findViewById(R.id.pbTransferMoney);

		// Only the exact string "1" switches to paying; a missing extra leaves the transfer mode.
		boolean bPayByApp = "1".equals(getIntent().getStringExtra(INTENT_EXTRA_PAYBYAPP));
		if (bPayByApp)
		{
			// Bezahlen per App: Empfänger ist das Konto der Location
			setTitle(R.string.pay);
			m_btnTransfer.setText(R.string.pay);
			if (SlitteApp.getSettings() != null && !TextUtils.isEmpty(SlitteApp.getSettings().getLocationPersonID()))
			{
				m_etReceiver.setText(SlitteApp.getSettings().getLocationPersonID());
				m_etReceiver.setEnabled(false);
			}
		}
		else
		{
			setTitle(R.string.transfer_money);
			m_btnTransfer.setText(R.string.transfer_money);
		}

		TextWatcher twInput = new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				checkInput();
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		};
		// Only receiver and amount are watched, since the subject doesn't decide whether sending
		// is allowed. The direct checkInput call below sets the button state before any typing.
		m_etReceiver.addTextChangedListener(twInput);
		m_etValue.addTextChangedListener(twInput);
		checkInput();

		m_btnTransfer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.enter();
				transferMoney();
			}
		});
	}

	/**
	 * @return der eingegebene Betrag in Cent ("12,50" oder "12.50"), 0 wenn ungültig
	 */
	private int getValueInCent()
	{
		try
		{
			// Comma and point both work as the decimal sign: "12,50" becomes 12.5, and times 100
			// gives 1250 cents. Rounding keeps float error from losing a cent, since 0.29 * 100 is
			// 28.999999999999996 and rounds to 29. Empty or non-numeric text throws and yields 0,
			// which keeps the button disabled.
			return (int) Math.round(Double.parseDouble(m_etValue.getText().toString().trim().replace(',', '.')) * 100);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private void checkInput()
	{
		m_btnTransfer.setEnabled(getValueInCent() > 0 && !TextUtils.isEmpty(m_etReceiver.getText().toString().trim()));
	}

	private void transferMoney()
	{
		Logger.enter();
		// The inputs are read on the UI thread before the background task starts, so later typing
		// can't change what is sent.
		final int iValueInCent = getValueInCent();
		final String strReceiver = m_etReceiver.getText().toString();
		final String strSubject = m_etSubject.getText().toString();

		// The button stays disabled while the request runs, so a second transfer can't start.
		// checkInput re-enables it when the answer arrives.
		m_btnTransfer.setEnabled(false);
		m_pbTransfer.setVisibility(View.VISIBLE);

		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.enter();
				final TransferMoneyStatus status = m_adcConnector.getTransferMoneyResponse(iValueInCent, strReceiver, strSubject);

				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Logger.enter();
						m_pbTransfer.setVisibility(View.GONE);
						checkInput();
						showResult(status);
					}
				});
			}
		});
	}

	private void showResult(TransferMoneyStatus _status)
	{
		Logger.enter();
		// A null status is treated as no connection.
		if (_status == null)
		{
			DialogManager.showOkDialog(this, getString(R.string.no_connection_dialog_text), null, true);
		}
		else if (!TextUtils.isEmpty(_status.getErrorInfo()))
		{
			// abgelehnt: der Server nennt den Grund
			DialogManager.showOkDialog(this, _status.getErrorInfo(), null, true);
		}
		else
		{
			// Any answer without error info counts as success, so the caller gets RESULT_OK
			// whether or not a status text is shown.
			setResult(RESULT_OK);
			if (TextUtils.isEmpty(_status.getStatus()))
			{
				finish();
			}
			else
			{
				DialogManager.showOkDialog(this, _status.getStatus(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface _dialog, int which)
					{
						_dialog.dismiss();
						finish();
					}
				}, false);
			}
		}
	}
}
