/*
 * Builds the push-settings dialogs for the five push kinds and saves each switch the user changes.
 * showPushSettings reads the current state into one ThreeStateCheckBoxPreference per kind and
 * lists them. A tap hands that same preference object to showPushKindDialog, whose callback
 * updates the object and stores the change. The push switch goes through savePush. Sound,
 * vibration and speech are booleans stored under the kind's key plus a suffix.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IPushPreferenceChange;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.adapters.DialogCheckBoxAdapter;
import com.Renrivo.android.slitte.adapters.PreferenceAdapter;
import com.Renrivo.android.slitte.data.model.DialogCheckBox;
import com.Renrivo.android.slitte.data.model.Settings;
import com.Renrivo.android.slitte.data.model.ThreeStateCheckBoxPreference;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.ArrayList;

/**
 * Push-Einstellungen (Menü der SlitteActivity): die Push-Arten in einer Liste (PreferenceAdapter), je Art ein Dialog mit Push, Sound, Vibration und
 * Sprachausgabe (DialogManager.showComboBoxDialogNew). Push an/aus speichert der Server (SlitteDataService SLITTE_SETTING), Tore nur das Gerät;
 * Sound, Vibration und Sprachausgabe sind die Preferences, die der C2DMReceiver liest.
 */
public class PushSettingsManager
{
	public static final String PREF_NEWS = "PREFERENCES_PUSH_SETTINGS_NEWS";
	public static final String PREF_EVENTS = "PREFERENCES_PUSH_SETTINGS_EVENTS";
	public static final String PREF_ORDER = "PREFERENCES_PUSH_SETTINGS_ORDER";
	public static final String PREF_INTERCOM = "PREFERENCES_PUSH_SETTINGS_INTERCOM";
	public static final String PREF_GOAL = "PREFERENCES_PUSH_SETTINGS_GOAL";

	/**
	 * KEYS and TITLES are parallel arrays: index i of one belongs to index i of the other. Both
	 * must change together and keep the same length.
	 */
	private static final String[] KEYS = {PREF_NEWS, PREF_EVENTS, PREF_ORDER, PREF_INTERCOM, PREF_GOAL};
	private static final int[] TITLES = {R.string.push_settings_news, R.string.push_settings_events, R.string.push_settings_order, R.string.push_settings_intercom, R.string.push_settings_goal};

	/**
	 * Liste der Push-Arten; ein Klick öffnet den Dialog der Art
	 */
	public static void showPushSettings(final Activity _activity)
	{
		Logger.enter();
		// Created once for all kinds; isPushActive reads the four server-side push switches from
		// it.
		final Settings settings = new Settings();
		final ArrayList<ThreeStateCheckBoxPreference> alPreferences = new ArrayList<ThreeStateCheckBoxPreference>();

		for (int i = 0; i < KEYS.length; i++)
		{
			ThreeStateCheckBoxPreference preference = new ThreeStateCheckBoxPreference(_activity.getString(TITLES[i]), null, KEYS[i]);
			// Sprachausgabe liest der C2DMReceiver nur für InterCom und Tore
			preference.setSpeechEnabled(KEYS[i].equals(PREF_INTERCOM) || KEYS[i].equals(PREF_GOAL));
			preference.setActivePush(isPushActive(_activity, settings, KEYS[i]));
			// Flag keys are the kind key plus a suffix. For example, PREF_INTERCOM gives
			// "PREFERENCES_PUSH_SETTINGS_INTERCOM_SOUND". All three flags read as false when they
			// were never saved.
			preference.setActiveSound(Preferences.getPreference(_activity, KEYS[i] + "_SOUND", false));
			preference.setActiveVibrate(Preferences.getPreference(_activity, KEYS[i] + "_VIBRATE", false));
			preference.setActiveSpeech(Preferences.getPreference(_activity, KEYS[i] + "_TEXT2SPEECH", false));
			alPreferences.add(preference);
		}

		new AlertDialog.Builder(_activity).setTitle(R.string.settings)
				.setAdapter(new PreferenceAdapter(_activity, R.layout.item_checkboxpreference_pushsetting, alPreferences), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface _dialog, int _iWhich)
					{
						// _iWhich is the row position, which follows the list order and so the
						// KEYS order.
						showPushKindDialog(_activity, alPreferences.get(_iWhich));
					}
				}).show();
	}

	/**
	 * Dialog einer Push-Art: Eintrag 0 ist Push an/aus, die anderen hängen davon ab
	 */
	private static void showPushKindDialog(final Activity _activity, final ThreeStateCheckBoxPreference _preference)
	{
		Logger.enter();
		ArrayList<DialogCheckBox> alItems = new ArrayList<DialogCheckBox>();
		// The push row uses the kind's title as its label. The callback below tells the rows apart
		// only by these label strings.
		alItems.add(new DialogCheckBox(_preference.getTitle(), _preference.getActivePush()));
		alItems.add(new DialogCheckBox(_preference.getActiveSoundString(), _preference.getActiveSound()));
		alItems.add(new DialogCheckBox(_preference.getActiveVibrateString(), _preference.getActiveVibrate()));

		// The speech row is added only where showPushSettings enabled speech, so this dialog has
		// three or four rows.
		if (_preference.isSpeechEnabled())
		{
			alItems.add(new DialogCheckBox(_preference.getActiveSpeachString(), _preference.getActiveSpeech()));
		}

		DialogManager.showComboBoxDialogNew(_activity, new DialogCheckBoxAdapter(_activity, R.layout.item_dialog_checkbox, alItems), new IPushPreferenceChange()
		{
			@Override
			public void callback(String _strTitle, boolean _bState)
			{
				Logger.enter(_strTitle + ": " + _bState);

				// Rows are matched by label text in this order. If two labels were equal, the
				// first matching branch would take the change.
				if (_strTitle.equals(_preference.getTitle()))
				{
					_preference.setActivePush(_bState);
					// Unlike the other rows, the push state goes through savePush rather than a
					// plain preference write.
					savePush(_activity, _preference.getKey(), _bState);
				}
				else if (_strTitle.equals(_preference.getActiveSoundString()))
				{
					_preference.setActiveSound(_bState);
					Preferences.setPreference(_activity, _preference.getKey() + "_SOUND", _bState);
				}
				else if (_strTitle.equals(_preference.getActiveVibrateString()))
				{
					_preference.setActiveVibrate(_bState);
					Preferences.setPreference(_activity, _preference.getKey() + "_VIBRATE", _bState);
				}
				else if (_strTitle.equals(_preference.getActiveSpeachString()))
				{
					_preference.setActiveSpeech(_bState);
					Preferences.setPreference(_activity, _preference.getKey() + "_TEXT2SPEECH", _bState);
				}
			}
		});
	}

	/**
	 * Each server flag counts as on only when it equals 1. Any key that matches none of the four
	 * server-backed kinds falls through to the goal preference, which reads as true when never
	 * saved.
	 */
	private static boolean isPushActive(Context _context, Settings _settings, String _strKey)
	{
		if (_strKey.equals(PREF_NEWS))
		{
			return _settings.getPushNews() == 1;
		}
		else if (_strKey.equals(PREF_EVENTS))
		{
			return _settings.getUsePushEvents() == 1;
		}
		else if (_strKey.equals(PREF_ORDER))
		{
			return _settings.getPushConfirm() == 1;
		}
		else if (_strKey.equals(PREF_INTERCOM))
		{
			return _settings.getPushInterCom() == 1;
		}
		return Preferences.getPreference(_context, PREF_GOAL, true);
	}

	/**
	 * Push an/aus: Tore nur auf dem Gerät, die anderen Arten über den SlitteDataService auf dem Server
	 */
	private static void savePush(Context _context, String _strKey, boolean _bPush)
	{
		Logger.enter();

		// The goal switch ends here, and no service is started for it.
		if (_strKey.equals(PREF_GOAL))
		{
			Preferences.setPreference(_context, PREF_GOAL, _bPush);
			return;
		}

		// A fresh Settings receives only the one changed flag, as 1 for on or 0 for off.
		Settings settings = new Settings();
		int iPush = _bPush ? 1 : 0;

		if (_strKey.equals(PREF_NEWS))
		{
			settings.setUsePushNews(iPush);
		}
		else if (_strKey.equals(PREF_EVENTS))
		{
			settings.setUsePushEvents(iPush);
		}
		else if (_strKey.equals(PREF_ORDER))
		{
			settings.setUsePushConfirm(iPush);
		}
		else if (_strKey.equals(PREF_INTERCOM))
		{
			settings.setPushInterCom(iPush);
		}

		// The Settings object travels as the SLITTE_SETTING extra, which requires it to be
		// Serializable or Parcelable. SlitteDataService then carries out the save.
		Intent intent = new Intent(_context, SlitteDataService.class);
		intent.putExtra(SlitteDataService.SLITTE_SETTING, settings);
		_context.startService(intent);
	}
}
