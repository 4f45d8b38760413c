/*
 * Builds a dialog with login and password fields that runs in one of two modes. Without a value
 * callback, OK links the account on a background thread through the data connector and then closes
 * the dialog. With a value callback, OK stays disabled until the login field has text, then
 * returns a card-assign object. A login of 14 hex-like characters, where o/O also counts, hides
 * the password field and has o/O replaced by 0 before use. A separate method shows a yes/no
 * booking dialog.
 */
package com.Renrivo.android.slitte.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.data.model.TobitCardAssign;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.utils.thread.TaskExecutor;

import org.apache.http.util.TextUtils;

public class DialogTobitCard
{
	private Dialog m_Dialog = null;
	private Activity m_activity = null;
	/**
	 * Written only by the text watcher and read by checkValidData, and it is kept across repeated
	 * show calls on the same instance.
	 */
	private boolean m_bLoginNameEntered = false;

	public DialogTobitCard(Activity _activity)
	{
		Logger.enter();
		m_activity = _activity;
	}

	/**
	 * Passing no value callback selects link mode.
	 */
	public void show(int _iDialogTextId, final ICallback _callback)
	{
		show(_iDialogTextId, _callback, null);
	}

	public void show(final int _iDialogTextId, final ICallback _callback,
			final IValueCallback<TobitCardAssign> _valueCallback)
	{
		Logger.enter();
		m_Dialog = new Dialog(m_activity, R.style.DialogStyle);
		m_Dialog.setContentView(R.layout.dialog_tobit_card);

		TextView tvText = (TextView)m_Dialog.findViewById(R.id.tvText);
		tvText.setText(_iDialogTextId);

		final EditText m_etEnterAccountDataLoginName = (EditText) m_Dialog
				.findViewById(R.id.etEnterAccountDataLoginName);

		final EditText m_etEnterAccountDataPassword = (EditText) m_Dialog
				.findViewById(R.id.etEnterAccountDataPassword);

		final Button btnOk = (Button) m_Dialog.findViewById(R.id.btnOk);

		if (_valueCallback != null)
		{
			// Enables OK only if the flag is already set, so a fresh instance starts with OK
			// disabled.
			checkValidData(btnOk);

			m_etEnterAccountDataLoginName.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count)
				{
					m_bLoginNameEntered = false;

					if (s == null || s.length() <= 0 || TextUtils.isEmpty(s))
					{
						m_etEnterAccountDataPassword.setVisibility(View.VISIBLE);
					}
					else
					{
						// The pattern allows exactly 14 characters from hex digits and o/O, for
						// example "0123456789abcd", which hides the password field.
						if( s.toString().matches("^[a-fA-F0-9oO]{14}$"))
						{
							m_etEnterAccountDataPassword.setVisibility(View.GONE);
						}
						else
							m_etEnterAccountDataPassword.setVisibility(View.VISIBLE);
						// Any non-empty text sets the flag, whether or not it matches the pattern.
						m_bLoginNameEntered = true;
					}

					checkValidData(btnOk);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

		}

		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String strUsername = m_etEnterAccountDataLoginName.getText().toString();
				final String strPassword = m_etEnterAccountDataPassword.getText().toString();

				// In link mode this code installs no watcher and never disables the button.
				if (_valueCallback == null)
				{
					TaskExecutor.executeAsynchronous(new Runnable()
					{
						@Override
						public void run()
						{
							SlitteDataConnector sdc = new SlitteDataConnector();

							String replacedString = strUsername;

							// Example: "12345678901O2A" becomes "1234567890102A"; logins that do
							// not match the pattern are passed unchanged.
							if( replacedString.matches("^[a-fA-F0-9oO]{14}$"))
							{
								replacedString = replacedString.replace("O", "0");
								replacedString = replacedString.replace("o", "0");
							}


							sdc.linkAccountWithFacebook(m_activity,
									replacedString, strPassword, _callback,
									_iDialogTextId);
						}
					});

					m_Dialog.dismiss();
				}
				else if (btnOk.isEnabled())
				{
					String replacedString = strUsername;

					if( replacedString.matches("^[a-fA-F0-9oO]{14}$"))
					{
						replacedString = replacedString.replace("O", "0");
						replacedString = replacedString.replace("o", "0");
					}

					_valueCallback.callback(new TobitCardAssign(replacedString, strPassword));
					m_Dialog.dismiss();
				}
			}
		});

		Button btnCancel = (Button) m_Dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_Dialog.dismiss();
			}
		});

		// In link mode the dialog appears only while the activity is in the foreground; in value
		// mode it always appears.
		if (SlitteApp.isActivityInForground() || _valueCallback != null)
		{
			m_Dialog.show();
		}
	}

	public void showSlitteProBookingDialog(PersonData personData, String strPrice)
	{
		Logger.enter();
		// The format string receives the price first and the person ID second.
		String strDialogText = String.format(SlitteApp.getAppContext()
				.getString(R.string.slitte_pro_booking_text),
				strPrice,
				personData.getPersonId());

		DialogInterface.OnClickListener oclYes = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		};

		DialogManager.showYesNoDialog(m_activity,
				R.string.slitte_pro_booking_title,
				strDialogText,
				oclYes,
				null,
				true);
	}

	/**
	 * Resets the button to disabled each time, then re-enables it only when a login name has been
	 * entered.
	 */
	private void checkValidData(Button _okButton)
	{
		_okButton.setEnabled(false);

		if (m_bLoginNameEntered)
		{
			_okButton.setEnabled(true);
		}
	}
}
