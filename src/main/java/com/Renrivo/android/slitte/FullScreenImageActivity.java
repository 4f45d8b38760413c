/*
 * Shows the image from the URL in the intent full screen, without a title bar, loading it through
 * the shared ImageLoader.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.ImageLoader;

/**
 * Zeigt ein Bild (URL) im Vollbild, z.B. aus chaynsCall SHOW_PICTURE oder das Tapp-Bild der Bestellung
 */
public class FullScreenImageActivity extends Activity
{
	public static final String	INTENT_EXTRA_URL	= "INTENT_EXTRA_URL";

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);

		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_full_screen_image);

		ImageView ivImage = (ImageView) findViewById(R.id.ivFullScreenImage);
		// Every image is loaded with the TappImage type, whichever screen opened this one.
		ImageLoader.getInstance().load(getIntent().getStringExtra(INTENT_EXTRA_URL), ivImage, FileManager.eImageTypes.TappImage);
	}
}
