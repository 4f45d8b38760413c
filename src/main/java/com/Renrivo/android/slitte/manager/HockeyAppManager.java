/*
 * Both methods accept an activity and return at once without doing anything.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;

public class HockeyAppManager {

	public static void checkForUpdates(Activity _activity) {
	}

	public static void checkForCrashes(Activity _activity) {
	}

}
