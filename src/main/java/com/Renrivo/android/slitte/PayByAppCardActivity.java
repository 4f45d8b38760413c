/*
 * Shows an account QR code full size for scanning, decoded from the bytes under
 * INTENT_QR_CODE_DATA, with the user name from INTENT_USERNAME_DATA beneath it.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;

/**
 * Die PayByApp-Karte: der QR-Code des Kontos (PNG vom Ticker-Kopf) gross zum Scannen, darunter der Name des Nutzers
 */
public class PayByAppCardActivity extends Activity
{
	public static final String	INTENT_QR_CODE_DATA		= "INTENT_QR_CODE_DATA";
	public static final String	INTENT_USERNAME_DATA	= "INTENT_USERNAME_DATA";

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);

		setContentView(R.layout.activity_pay_by_app_card);

		byte[] baQRCode = getIntent().getByteArrayExtra(INTENT_QR_CODE_DATA);
		ImageView ivQRCode = (ImageView) findViewById(R.id.ivPayByAppCardQRCode);
		// BitmapFactory decodes the whole array; bytes it cannot decode yield a null bitmap and
		// leave the image view empty.
		ivQRCode.setImageBitmap(BitmapFactory.decodeByteArray(baQRCode, 0, baQRCode.length));

		TextView tvUserName = (TextView) findViewById(R.id.tvPayByAppCardUserName);
		tvUserName.setText(getIntent().getStringExtra(INTENT_USERNAME_DATA));
	}
}
