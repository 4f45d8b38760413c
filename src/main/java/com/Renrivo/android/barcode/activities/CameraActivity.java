/*
 * Delegates to the device's camera app via ACTION_IMAGE_CAPTURE, runs the returned image through
 * BarcodeUtils.decodeQRCode and finishes with the decoded text or RESULT_CANCELED.
 */
package com.Renrivo.android.barcode.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.helpers.Logger;

/**
 * QR-Code scannen: nimmt ein Foto mit der Kamera-App auf und liest den QR-Code darin.
 * Ergebnis: RESULT_OK mit dem Text in INTENT_EXTRA_QR_CODE_RESULT, sonst RESULT_CANCELED.
 */
public class CameraActivity extends Activity
{
	public static final int REQUEST_IMAGE_CAPTURE = 1888;

	public static final String INTENT_EXTRA_QR_CODE_RESULT = "INTENT_EXTRA_QR_CODE_RESULT";

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);

		// nach einer Neuerstellung (z.B. Drehen) laeuft die Kamera-App schon
		if (_savedInstanceState == null)
		{
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// resolveActivity is null when no activity handles image capture; starting the intent
			// anyway would throw, so the activity cancels at once.
			if (takePictureIntent.resolveActivity(getPackageManager()) != null)
			{
				startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
			}
			else
			{
				Logger.e("Keine Kamera-App vorhanden");
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int _iRequestCode, int _iResultCode, Intent _data)
	{
		Logger.enter();
		super.onActivityResult(_iRequestCode, _iResultCode, _data);

		// Results for other request codes are ignored and leave the activity open.
		if (_iRequestCode != REQUEST_IMAGE_CAPTURE)
		{
			return;
		}

		String strResult = null;
		// Without EXTRA_OUTPUT the camera app returns only a small thumbnail in the "data" extra,
		// so decoding works on that low-resolution image; a cancelled capture, missing extras or
		// no QR code all end in RESULT_CANCELED.
		if (_iResultCode == RESULT_OK && _data != null && _data.getExtras() != null)
		{
			// Vorschaubild der Kamera-App
			Bitmap bitmap = (Bitmap) _data.getExtras().get("data");
			if (bitmap != null)
			{
				strResult = BarcodeUtils.decodeQRCode(bitmap);
			}
		}

		if (strResult != null)
		{
			Intent resultIntent = new Intent();
			resultIntent.putExtra(INTENT_EXTRA_QR_CODE_RESULT, strResult);
			setResult(RESULT_OK, resultIntent);
		}
		else
		{
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
