/*
 * Notified when an article image receives a long click.
 */
package com.Renrivo.android.interfaces;

import android.view.View;

public interface IArticleImageLongClickListener {
	public void onArticleImageLongClick(View _gvSquareImage);
}
