/*
 * Shows a dialog that lets the user take money off their account balance, which is held in cents.
 * Two number pickers split the balance into euro and cent parts, and the cent range follows the
 * chosen euro value. Confirming books the chosen sum as a negative amount on a background thread,
 * reloads the person data and posts an OnProCardEvent.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;

public class AccountManager {

	/**
	 * Instance of AccountManager
	 */
	private static AccountManager INSTANCE = null;

	/**
	 * dialog used to unload the user account
	 */
	private AlertDialog m_unloadDialog = null;

	/**
	 * Gets the singleton instance of this class.
	 * 
	 * @return the singleton instance of this class.
	 */
	public static AccountManager getInstance() {

		// Created lazily on the first call.
		if (INSTANCE == null) {
			INSTANCE = new AccountManager();
		}
		return INSTANCE;

	}

	/**
	 * show dialog to unload user account
	 * 
	 * @param _activity
	 *            to display dialog in
	 */
	public void showUnloadDialog(final Activity _activity) {

		// The balance is in cents. At zero or below, no dialog is shown and the method does
		// nothing.
		final int iAccountBalance = SlitteApp.getPersonData()
				.getAccountBalance();

		if (iAccountBalance > 0) {
			LayoutInflater inflater = (LayoutInflater) _activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			View unloadView = inflater.inflate(R.layout.dialog_pro_unload,
					null);

			final NumberPicker npUnloadEuro = (NumberPicker) unloadView
					.findViewById(R.id.npUnloadAccountEuro);
			final NumberPicker npUnloadCent = (NumberPicker) unloadView
					.findViewById(R.id.npUnloadAccountCent);

			// Splits the cents into whole euros and the rest, e.g. 1234 gives euro 12 and cent 34.
			final int euro = (int) (((float) (iAccountBalance)) / 100);
			final int cent = (int) (((float) (iAccountBalance)) - ((float) (euro * 100)));

			npUnloadEuro.setMinValue(0);
			npUnloadEuro.setMaxValue(euro);
			npUnloadEuro.setValue(euro);

			StaticMethods.setNumberPickerTextColor(npUnloadEuro, Color.WHITE);
			StaticMethods.setNumberPickerTextColor(npUnloadCent, Color.WHITE);

			npUnloadEuro
					.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

						@Override
						public void onValueChange(NumberPicker picker,
								int oldVal, int newVal) {
							// At the top euro value, the cents may not exceed what remains of the
							// balance (with 1234 they stop at 34). Below the top value, any cent
							// value up to 99 is allowed.
							if (newVal == euro) {
								npUnloadCent.setMaxValue(cent);
							} else {
								npUnloadCent.setMaxValue(99);
							}

							// With zero euros the cents start at 1, so the pickers can never
							// select a sum of zero.
							if (newVal == 0) {
								npUnloadCent.setMinValue(1);
							} else {
								npUnloadCent.setMinValue(0);
							}
						}
					});

			// This range matches the euro picker's starting value, its maximum, because the change
			// listener only runs on later changes.
			npUnloadCent.setMinValue(0);
			npUnloadCent.setMaxValue(cent);
			npUnloadCent.setValue(cent);
			npUnloadCent.setFormatter(new NumberPicker.Formatter() {
				@Override
				public String format(int value) {
					// Pads to two digits, so 5 shows as 05.
					String retval = "" + value;
					if (value < 10) {
						retval = "0" + retval;
					}
					return retval;
				}
			});

			// The returned dialog is stored so that both button callbacks can dismiss it.
			m_unloadDialog = DialogManager.showCustomViewDialog(_activity,
					unloadView, _activity.getString(R.string.uncharge),
					new ICallback() {
						@Override
						public void callback() {
							// Clearing focus first lets a value still being edited in a picker be
							// taken in before getValue is read.
							npUnloadCent.clearFocus();
							npUnloadEuro.clearFocus();

							m_unloadDialog.dismiss();
							final int sum = npUnloadEuro.getValue() * 100
									+ npUnloadCent.getValue();
							if (sum <= 0) {
								Logger.e("ACCOUNT UNLOAD: SUMME kleiner 0");
							} else {
								if (sum <= iAccountBalance) {
									// The booking uses a negative amount so that the sum is taken
									// off the balance.
									final int negativeSum = sum * -1;

									TaskExecutor
											.executeAsynchronous(new Runnable() {
												@Override
												public void run() {
													Logger.enter();
													// Nothing is booked when no person data or person id
													// is loaded.
													if (SlitteApp
															.getPersonData() != null
															&& SlitteApp
																	.getPersonData()
																	.getPersonId() != null) {
														PayBitSystemConnector
																.getInstance()
																.slitteProAccountBooking(
																		SlitteApp
																				.getPersonData(),
																		negativeSum,
																		_activity);

														// Reloads the person data by RFID after the booking,
														// so the app holds the new balance before the event
														// is posted.
														SlitteApp
																.setPersonData(PayBitSystemConnector
																		.getInstance()
																		.getPersonData(
																				SlitteApp
																						.getPersonData()
																						.getRfid(),
																				true));
														EventBus.getInstance()
																.post(new OnProCardEvent());
													}
												}
											});
								}
							}
						}
					}, _activity.getString(R.string.cancel), new ICallback() {
						@Override
						public void callback() {
							m_unloadDialog.dismiss();
						}
					});
		}
	}
}
