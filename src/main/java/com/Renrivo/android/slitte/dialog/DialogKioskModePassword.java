/*
 * Shows a dialog with a random challenge and runs the callback asynchronously only when the typed
 * code matches the code derived from that challenge. Either button dismisses the dialog.
 */
package com.Renrivo.android.slitte.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.security.SecureRandom;
import java.util.Arrays;

public class DialogKioskModePassword
{
	private Context m_context = null;
	private Dialog m_dialog = null;

	public DialogKioskModePassword(Context _context)
	{
		Logger.enter();
		m_context = _context;
	}

	public void show(final Runnable _callback)
	{
		Logger.enter();
		m_dialog = new Dialog(m_context, R.style.DialogStyle);

		m_dialog.setContentView(R.layout.dialog_kiosk_mode_password);

		final EditText etEnterPassword = (EditText) m_dialog.findViewById(R.id.etKMDialogPassword);

		TextView tvShowCode = (TextView) m_dialog.findViewById(R.id.tvKMDialogTitleText);

		byte[] ba = new byte[6];
		new SecureRandom().nextBytes(ba);

		// Negative bytes are shifted by 128 into 0..127, so -5 becomes 123 and -128 becomes 0.
		for (int i=0;i<ba.length;i++) {
			if (ba[i]<0) {ba[i]+=128;}
		}

		// The expected code is the digits of bytes 5,4,3, then a fixed digit pair, then the digits
		// of bytes 0,1,2. Example: [12, 3, 100, 7, 0, 55] gives "550742123100".
		byte[] baFirstPart = new byte[]{ba[5], ba[4], ba[3]};
		byte[] baSecondPart = new byte[]{ba[0],ba[1],ba[2]};

		String strTmpPasswordString = "";

		String strTmp = Arrays.toString(baFirstPart);
		strTmp = strTmp.replace(",","");
		strTmp = strTmp.replace("[","");
		strTmp = strTmp.replace("]","");
		strTmp = strTmp.replace(" ","");
		strTmpPasswordString += strTmp;
		strTmpPasswordString += "42";
		strTmp = Arrays.toString(baSecondPart);
		strTmp = strTmp.replace(",","");
		strTmp = strTmp.replace("[","");
		strTmp = strTmp.replace("]","");
		strTmp = strTmp.replace(" ","");
		strTmpPasswordString += strTmp;


		final String strFinalPassword = new String(strTmpPasswordString);

		// The challenge is shown in Arrays.toString form, with brackets and commas.
		tvShowCode.setText(Arrays.toString(ba));

		final Button btnOk      = (Button) m_dialog.findViewById(R.id.btnKMDialogOk);
		btnOk.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A wrong entry is only logged, and the dialog still closes below.
				if( TextUtils.equals( etEnterPassword.getText().toString(), strFinalPassword) )
				{
					TaskExecutor.executeAsynchronous(_callback);
				}
				else
				{
					Logger.i("NICHT OK");
				}

				m_dialog.dismiss();
			}
		});


		Button btnCancel = (Button)m_dialog.findViewById(R.id.btnKMDialogCancel);
		btnCancel.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_dialog.dismiss();
			}
		});

		m_dialog.show();
	}
}
