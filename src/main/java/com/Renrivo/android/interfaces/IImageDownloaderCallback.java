/*
 * Receives the bitmap from an image download, or null on failure.
 */
package com.Renrivo.android.interfaces;

import android.graphics.Bitmap;

public interface IImageDownloaderCallback {
	public void callbackImageDownloaded(Bitmap _bitmap);
}
