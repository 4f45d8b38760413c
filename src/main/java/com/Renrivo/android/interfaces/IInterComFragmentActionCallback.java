/*
 * Tells the host when a fragment navigates back or has its activity created.
 */
package com.Renrivo.android.interfaces;

import android.support.v4.app.Fragment;

public interface IInterComFragmentActionCallback {
	public void onNavigateBackFromFragment(Fragment _fragment);
	public void onFragmentActivityCreated(Fragment _fragment);
}
