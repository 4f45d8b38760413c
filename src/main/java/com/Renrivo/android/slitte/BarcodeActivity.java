package com.Renrivo.android.slitte;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.helpers.Logger;

/**
 * Zeigt einen QR-Code fuer die Daten aus chaynsCall CREATE_QR_CODE (ohne Callback) bildschirmfuellend an
 */
public class BarcodeActivity extends Activity
{
	public static final String	INTENT_QR_CODE_DATA	= "INTENT_QR_CODE_DATA";

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);

		setContentView(R.layout.activity_barcode);

		// quadratisch, so breit wie die kuerzere Bildschirmseite
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Using the shorter side keeps the square code fully visible in portrait and landscape.
		// For example, 1080x1920 gives 1080.
		int iSize = Math.min(metrics.widthPixels, metrics.heightPixels);

		ImageView ivBarcode = (ImageView) findViewById(R.id.ivBarcode);
		// The size is passed as both width and height.
		ivBarcode.setImageBitmap(BarcodeUtils.createQRCode(getIntent().getStringExtra(INTENT_QR_CODE_DATA), iSize, iSize));
	}
}
