/*
 * Builds the kiosk-mode settings screen and writes almost every change to stored preferences as
 * soon as it happens, so the view keeps little state of its own. onCreate reads facts about the
 * device and the saved device name. onCreateView inflates the layout, fills each control from
 * preferences and wires the click and text listeners. onPause asks the data service to persist the
 * settings and the device name. Kiosk mode is switched on with a password typed twice and switched
 * off only by typing the stored one, while account credentials are checked on a background thread
 * with every later view change posted back to the UI thread.
 */
package com.Renrivo.android.slitte.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.Renrivo.android.database.manager.DBArticleManager;
import com.Renrivo.android.helpers.Device;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnCheckKioskModeAccount;
import com.Renrivo.android.slitte.events.OnReinitEvent;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;

public class KioskModeFragment extends BaseFragment
{
	/**
	 * Drives the hide-system-UI checkbox, which is shown checked when this is false. It stays true
	 * unless the device is rooted, because only then is it read from the device and from
	 * preferences.
	 */
	private boolean m_bIsSystemUIVisible = true;
	/**
	 * Mirrors the stored device name; the device-name row and its text watcher always update this
	 * field and the preference together.
	 */
	private String m_strKioskModeDeviceName = "";
	/**
	 * Loaded from the stored net-payment flag and later set by the account checks. Together with
	 * the kiosk net-payment flag, it decides whether the account checkbox starts checked.
	 */
	private boolean m_bIsNETPaymentActivated = false;
	/**
	 * These three flags are loaded in onCreateView. Each is flipped by a click on its row and
	 * written straight back to its own preference. Cash payment defaults to on and the two card
	 * options default to off.
	 */
	private boolean m_bIsCashPaymentActive;
	private boolean m_bIsChargeCardActive;
	private boolean m_bIsDischargeCardActive;
	private boolean m_bIsFacebookConnect;
	/**
	 * Taken in onCreate and again in onCreateView. Listeners and async callbacks use it for
	 * dialogs, system services and posting work to the UI thread.
	 */
	private Activity m_activity = null;
	/**
	 * Cached from the device helper once in onCreate. When false, the hide-system-UI row is hidden
	 * and the system-UI preference is never read.
	 */
	private boolean m_bIsRooted = false;
	/**
	 * Null until onCreateView assigns it, which is why createKioskModeAreaList checks it before
	 * filling.
	 */
	private Spinner m_spKioskModeAreas = null;
	
	/**
	 * Shown in place of the account checkbox while credentials are being validated; the two views
	 * swap visibility.
	 */
	private ProgressBar pbTobitCardWaitingForResponse;
	private TextView etKioskModeTobitCardPassword;
	private TextView etKioskModeTobitCardNumber;

	private ImageView ivKioskModeTobitCardActivate;
	
	public KioskModeFragment()
	{
		Logger.enter();	
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();	
		super.onCreate(savedInstanceState);
		
		// Keeps this fragment instance across configuration changes, so the fields survive while
		// onCreateView rebuilds the view.
		setRetainInstance(true);
		m_bIsRooted = Device.getInstance().isRooted();
		// System bar state is only read on rooted devices; onCreateView later replaces it with the
		// stored preference.
		if(m_bIsRooted)
			m_bIsSystemUIVisible = Device.getInstance().isSystembarVisible();
		
		// Read with an empty default, so a missing name leaves the device-name checkbox unchecked.
		m_strKioskModeDeviceName = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_DEVICE_NAME", "");
		m_activity = getActivity();
	}

	@Override
	public void onDestroy()
	{
		Logger.enter();	
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		Logger.enter();
		m_activity = getActivity();
		final View vPage = inflater.inflate(R.layout.kiosk_mode, null);
		final ImageView ivKioskModeHideSystemUICheckBox = (ImageView)vPage.findViewById(R.id.ivKioskModeHideSystemUIState);
		final ImageView ivKioskModeActivateCheckBox = (ImageView)vPage.findViewById(R.id.ivKioskModeActiveState);
		
		final EditText etKioskModePasswortInput = (EditText)vPage.findViewById(R.id.etKioskModePasswordInput);
		m_spKioskModeAreas = (Spinner)vPage.findViewById(R.id.spDefaultAreaSpinner);
		
		final RelativeLayout rlHideSystemUI = (RelativeLayout)vPage.findViewById(R.id.rlKioskModeHideSystemUI);
		final RelativeLayout rlKioskModeActivate = (RelativeLayout)vPage.findViewById(R.id.rlKioskModeActivation);
		final RelativeLayout rlDefaultArea = (RelativeLayout)vPage.findViewById(R.id.rlKioskModeDefaultArea);
		final RelativeLayout rlAccountLoginName = (RelativeLayout)vPage.findViewById(R.id.rlKioskModeAccountLoginName);
		final RelativeLayout rlAccountPassword = (RelativeLayout)vPage.findViewById(R.id.rlKioskModeAccountPassword);
		final RelativeLayout rlTobitCardActivate = (RelativeLayout)vPage.findViewById(R.id.rlKioskModeAccountActivateNET);
		
		etKioskModeTobitCardNumber = (EditText)vPage.findViewById(R.id.etKioskModeAccountLoginName);
		etKioskModeTobitCardPassword = (EditText)vPage.findViewById(R.id.etKioskModeAccountPassword);
		
		ivKioskModeTobitCardActivate = (ImageView)vPage.findViewById(R.id.ivKioskModeAccountActivateNETPayment);
		
		pbTobitCardWaitingForResponse = (ProgressBar)vPage.findViewById(R.id.pbKioskModeCheckAccountData);
		// Tints the spinner's indeterminate drawable with an app color; SRC_ATOP keeps the
		// drawable's shape and replaces its color.
		pbTobitCardWaitingForResponse.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);

		TextView tvSubTitleText = (TextView)vPage.findViewById(R.id.tvKioskModeSubTitleText);

		RelativeLayout rlDischargeCard = (RelativeLayout) vPage.findViewById(R.id.rlKioskModeDischargeCard);
		RelativeLayout rlChargeCard = (RelativeLayout) vPage.findViewById(R.id.rlKioskModeChargeCard);
		RelativeLayout rlCashPayment = (RelativeLayout) vPage.findViewById(R.id.rlKioskModeCashPayment);
		RelativeLayout rlDefaultTable = (RelativeLayout) vPage.findViewById(R.id.rlKioskModeDefaultTable);
		RelativeLayout rlDeviceName = (RelativeLayout) vPage.findViewById(R.id.rlKioskModeDeviceName);
		RelativeLayout rlPasswordInputRepeat = (RelativeLayout) vPage.findViewById(R.id.rlKioskModePasswordInputRepeat);
		RelativeLayout rlDeviceNameInput = (RelativeLayout) vPage.findViewById(R.id.rlKioskModeDeviceNameInput);
		ImageView ivDischargeCard = (ImageView) vPage.findViewById(R.id.ivKioskModeDischargeCard);
		ImageView ivChargeCard = (ImageView) vPage.findViewById(R.id.ivKioskModeChargeCard);
		ImageView ivCashPayment = (ImageView) vPage.findViewById(R.id.ivKioskModeCashPayment);
		ImageView ivDeviceName = (ImageView) vPage.findViewById(R.id.ivKioskModeDeviceName);
		View vSeperatorOne = (View) vPage.findViewById(R.id.vSeperatorOne);
		View vSeperatorTwo = (View) vPage.findViewById(R.id.vSeperatorTwo);
		View vSeperatorThree = (View) vPage.findViewById(R.id.vSeperatorThree);
		final EditText etDefaultTable = (EditText) vPage.findViewById(R.id.etKioskModeDefaultTablet);
		final EditText etDeviceName = (EditText) vPage.findViewById(R.id.etKioskModeDeviceNameInput);
		final EditText etKioskModePasswordRepeat = (EditText) vPage.findViewById(R.id.etKioskModePasswordInputRepeat);

		// Only a non-empty stored name is copied into the field; otherwise the field keeps the
		// layout's own text.
		if(!TextUtils.isEmpty(m_strKioskModeDeviceName))
			etDeviceName.setText(m_strKioskModeDeviceName);
		
		// On rooted devices the stored choice overrides the value read from the device in
		// onCreate. The default of true means the system UI counts as visible until the user hides
		// it.
		if(m_bIsRooted)
			m_bIsSystemUIVisible = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_IS_SYSTEM_UI_VISIBLE", true);

		// Kept in a local variable. The account checkbox starts checked only when both this kiosk
		// flag and the general net-payment flag are set.
		boolean bNetPaymentActivatedForKioskMode = Preferences.getPreference(SlitteApp.getAppContext(), "net_payment_activated_for_kiosk_mode", false);
		
		m_bIsNETPaymentActivated = Preferences.getPreference(SlitteApp.getAppContext(), "net_payment_activated", false);
		
		// Credential fields start with the stored user name and password, or empty if none are
		// stored. They also gate the automatic account check further down.
		etKioskModeTobitCardNumber.setText(Preferences.getPreference(SlitteApp.getAppContext(), "user_name", ""));
		etKioskModeTobitCardPassword.setText(Preferences.getPreference(SlitteApp.getAppContext(), "password", ""));
		
		etDefaultTable.setText(Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_DEFAULT_TABLE_NUMBER", ""));
		
		m_bIsDischargeCardActive = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_DISCHARGE_CARD_ACTIVE", false);
		m_bIsChargeCardActive = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_CHARGE_CARD_ACTIVE", false);
		// This key is spelled differently from its neighbours. The cash-payment click handler
		// writes the same spelling, and both must stay identical for the value to round-trip.
		m_bIsCashPaymentActive = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_KISOK_MODE_CASH_PAYMENT_ACTIVE", true);
		ivDischargeCard.setImageResource(m_bIsDischargeCardActive ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
		ivChargeCard.setImageResource(m_bIsChargeCardActive ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
		ivCashPayment.setImageResource(m_bIsCashPaymentActive ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
		// The device-name checkbox only reflects whether a name is set; there is no separate
		// toggle behind it.
		ivDeviceName.setImageResource(!TextUtils.isEmpty(m_strKioskModeDeviceName) ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
		
		rlDeviceName.setClickable(true);
		rlDeviceName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View _v)
			{
				Logger.enter();
				
				// Clicking the row clears a name that is set: setText("") fires the text watcher
				// below, which stores the empty name and unchecks the box. The next lines then
				// read the now-empty field and store it again. When no name is set, the click just
				// stores whatever the field holds.
				if(!TextUtils.isEmpty(m_strKioskModeDeviceName))
					etDeviceName.setText("");
				
				m_strKioskModeDeviceName = etDeviceName.getText().toString();
				ivDeviceName.setImageResource(!TextUtils.isEmpty(m_strKioskModeDeviceName) ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
				Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_DEVICE_NAME", m_strKioskModeDeviceName);
			}
		});
		
		etDeviceName.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence _s, int _start, int _before, int _count)
			{
				Logger.enter();
				
				// Every change writes the whole field to the preference, so the stored name
				// follows the field. Typing the first character into an empty field checks the
				// box.
				m_strKioskModeDeviceName = etDeviceName.getText().toString();
				ivDeviceName.setImageResource(!TextUtils.isEmpty(m_strKioskModeDeviceName) ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
				Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_DEVICE_NAME", m_strKioskModeDeviceName);
			}
			
			@Override
			public void beforeTextChanged(CharSequence _s, int _start, int _count, int _after) { }
			
			@Override
			public void afterTextChanged(Editable _s) { }
		});
		
		rlDischargeCard.setClickable(true);
		rlDischargeCard.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.enter();
				// Flip, redraw, persist; the next two handlers follow the same pattern. The
				// preference is written on each click rather than deferred to onPause.
				m_bIsDischargeCardActive = !m_bIsDischargeCardActive;
				ivDischargeCard.setImageResource(m_bIsDischargeCardActive ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
				Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_DISCHARGE_CARD_ACTIVE", m_bIsDischargeCardActive);
			}
		});

		rlChargeCard.setClickable(true);
		rlChargeCard.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.enter();
				m_bIsChargeCardActive = !m_bIsChargeCardActive;
				ivChargeCard.setImageResource(m_bIsChargeCardActive ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
				Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_CHARGE_CARD_ACTIVE", m_bIsChargeCardActive);
			}
		});

		rlCashPayment.setClickable(true);
		rlCashPayment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.enter();
				m_bIsCashPaymentActive = !m_bIsCashPaymentActive;
				ivCashPayment.setImageResource(m_bIsCashPaymentActive ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
				Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_KISOK_MODE_CASH_PAYMENT_ACTIVE", m_bIsCashPaymentActive);
			}
		});
		
		// Saves the whole field on every change. An empty field stores an empty string rather than
		// removing the key.
		TextWatcher defaultTableTextWatcher = new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				Logger.enter();
				
				Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_DEFAULT_TABLE_NUMBER", etDefaultTable.getText().toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		};
		
		etDefaultTable.addTextChangedListener(defaultTableTextWatcher);

		// Both flags must be true here. Otherwise the checkbox keeps the layout's default image
		// until the automatic account check below may check it.
		if(bNetPaymentActivatedForKioskMode && m_bIsNETPaymentActivated)
			ivKioskModeTobitCardActivate.setImageResource(R.drawable.checkbox_checked);
		
		// Hiding the system UI is only offered on rooted devices, so the row is removed from the
		// layout everywhere else.
		if(!m_bIsRooted)
			rlHideSystemUI.setVisibility(View.GONE);
		
		// Inverted logic: checked means the system UI is hidden.
		ivKioskModeHideSystemUICheckBox.setImageResource(!m_bIsSystemUIVisible ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
		
		ivKioskModeActivateCheckBox.setImageResource(SlitteApp.isKioskMode() ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
		// Captured once here; the activation handler below compares against this value when
		// turning kiosk mode off.
		String strKioskModePassword = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_PASSWORD", "");
		
		// While kiosk mode is off, both fields are prefilled with the stored password. While it is
		// on, they stay blank, so turning it off requires typing the password.
		if(!SlitteApp.isKioskMode())
		{
			etKioskModePasswortInput.setText(strKioskModePassword);
			etKioskModePasswordRepeat.setText(strKioskModePassword);
		}

		Bundle bundleArgs = getArguments();
		if(bundleArgs != null)
			bundleArgs.getString("TAB_ARGS_TEXT");

		// The automatic re-check of a saved account runs only when the user name, password and
		// kiosk net-payment flag are all present. A false result leaves the checkbox as set above.
		if(!TextUtils.isEmpty(etKioskModeTobitCardNumber.getText().toString()) && !TextUtils.isEmpty(etKioskModeTobitCardPassword.getText().toString()) && Preferences.getPreference(SlitteApp.getAppContext(), "net_payment_activated_for_kiosk_mode", false))
		{
			SlitteApp.checkKioskAccount(m_activity, new IValueCallback<Boolean>()
			{
				@Override
				public void callback(Boolean Value)
				{
					// On success the checkbox is shown checked, the progress bar hidden and
					// OnCheckKioskModeAccount posted on the bus. These steps go through
					// runOnUiThread so they run on the UI thread whichever thread calls back.
					if(Value == true)
					{
						m_activity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								ivKioskModeTobitCardActivate.setVisibility(View.VISIBLE);
								pbTobitCardWaitingForResponse.setVisibility(View.INVISIBLE);
								ivKioskModeTobitCardActivate.setImageResource(R.drawable.checkbox_checked);
								EventBus.getInstance().post(new OnCheckKioskModeAccount());
							}
						});
						
						// Set outside the runnable, so it changes before the posted UI update has
						// necessarily run.
						m_bIsNETPaymentActivated = true;
					}
				}
			});
		}

		rlTobitCardActivate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View _View)
			{
				// Re-read at click time instead of reusing the local from view creation, because
				// earlier clicks or account checks may have changed it.
				boolean bNetPaymentActivatedForKioskMode = Preferences.getPreference(SlitteApp.getAppContext(), "net_payment_activated_for_kiosk_mode", false);
				
				// When active, a click deactivates: both payment flags are removed, person data is
				// cleared and slitteProRemoveCard is called on the connector. The stored user name
				// and password are kept.
				if(bNetPaymentActivatedForKioskMode)
				{
					m_bIsNETPaymentActivated = false;
					Preferences.removePreference(SlitteApp.getAppContext(), "net_payment_activated");
					Preferences.removePreference(SlitteApp.getAppContext(), "net_payment_activated_for_kiosk_mode");
					ivKioskModeTobitCardActivate.setImageResource(R.drawable.checkbox_normal);
					SlitteApp.setPersonData(null);
					PayBitSystemConnector.getInstance().slitteProRemoveCard();
				}
				else
				{
					final String strAccountName = etKioskModeTobitCardNumber.getText().toString();
					final String strAccountPassword = etKioskModeTobitCardPassword.getText().toString();
					
					// Both fields are required. The checkbox is swapped for the progress bar, and
					// TaskExecutor runs validateAccountData off the UI thread.
					if(!TextUtils.isEmpty(strAccountName) && !TextUtils.isEmpty(strAccountPassword))
					{
						ivKioskModeTobitCardActivate.setVisibility(View.INVISIBLE);
						pbTobitCardWaitingForResponse.setVisibility(View.VISIBLE);
						
						TaskExecutor.executeAsynchronous(new Runnable()
						{
							@Override
							public void run()
							{
								// The app version code is passed as a string alongside the
								// credentials. The result is final so the UI runnable below can
								// read it.
								final boolean bAccountDataValid = PayBitSystemConnector.getInstance().validateAccountData(strAccountName, strAccountPassword, String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext())));
								
								m_activity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// The keyboard is hidden only when some view has focus,
										// because its window token is needed.
										InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
										if(imm != null && m_activity.getCurrentFocus() != null)
										{
											imm.hideSoftInputFromWindow(m_activity.getCurrentFocus().getWindowToken(), 0);
										}
										
										// Valid data is stored first, then checkKioskAccount
										// confirms the account. Only a true result shows the
										// checkbox again, checked, and sets the flag.
										if(bAccountDataValid)
										{
											Preferences.setPreference(SlitteApp.getAppContext(), "user_name", etKioskModeTobitCardNumber.getText().toString());
											Preferences.setPreference(SlitteApp.getAppContext(), "password", etKioskModeTobitCardPassword.getText().toString());
											
											SlitteApp.checkKioskAccount(m_activity, new IValueCallback<Boolean>()
											{
												@Override
												public void callback(Boolean Value)
												{
													if(Value == true)
													{
														m_activity.runOnUiThread(new Runnable()
														{
															@Override
															public void run()
															{
																ivKioskModeTobitCardActivate.setVisibility(View.VISIBLE);
																pbTobitCardWaitingForResponse.setVisibility(View.INVISIBLE);
																ivKioskModeTobitCardActivate.setImageResource(R.drawable.checkbox_checked);
															}
														});
														
														m_bIsNETPaymentActivated = true;
													}
												}
											});
										}
										else
										{
											// Invalid data resets everything: the checkbox is
											// shown unchecked, and the stored credentials, person
											// id and both payment flags are removed. The
											// wrong-data hint is then shown.
											ivKioskModeTobitCardActivate.setVisibility(View.VISIBLE);
											pbTobitCardWaitingForResponse.setVisibility(View.INVISIBLE);
											ivKioskModeTobitCardActivate.setImageResource(R.drawable.checkbox_normal);
											
											Preferences.removePreference(SlitteApp.getAppContext(), "user_name");
											Preferences.removePreference(SlitteApp.getAppContext(), "password");
											Preferences.removePreference(SlitteApp.getAppContext(), "person_id");
											
											m_bIsNETPaymentActivated = false;
											
											Preferences.removePreference(SlitteApp.getAppContext(), "net_payment_activated");
											Preferences.removePreference(SlitteApp.getAppContext(), "net_payment_activated_for_kiosk_mode");
											
											DialogManager.show(m_activity, getString(com.Renrivo.android.slitte.R.string.hint), getString(com.Renrivo.android.slitte.R.string.wrong_data), getString(com.Renrivo.android.slitte.R.string.ok), null, true);
										}
									}
								});
							}
						});
					}
					else
					{
						// Reached when either field is empty; nothing is stored or changed.
						DialogManager.show(m_activity, getString(com.Renrivo.android.slitte.R.string.hint), getString(com.Renrivo.android.slitte.R.string.type_cardnummber_and_password), getString(com.Renrivo.android.slitte.R.string.ok), null, true);
					}
				}
			}
		});

		rlHideSystemUI.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View _View)
			{
				// Reads the stored state, not the field, so the dialog matches what is persisted.
				// Visible leads to the activated-restart hint, hidden to the deactivated one.
				m_bIsSystemUIVisible = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_IS_SYSTEM_UI_VISIBLE", true);
				
				DialogManager.show(m_activity,
						   getString(R.string.hint),
						   m_bIsSystemUIVisible ? getString(R.string.activated_restart_hint) : getString(R.string.deactivated_restart_hint),
						   getString(R.string.yes),
						   new DialogInterface.OnClickListener()
						   {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Only "yes" flips and persists the choice, then shows a progress
								// dialog that cannot be cancelled before showSystembar applies the
								// new state. "No" changes nothing.
								m_bIsSystemUIVisible = !m_bIsSystemUIVisible;
								ivKioskModeHideSystemUICheckBox.setImageResource(!m_bIsSystemUIVisible ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
								Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_IS_SYSTEM_UI_VISIBLE", m_bIsSystemUIVisible);
								dialog.dismiss();
								ProgressDialog pd = new ProgressDialog(m_activity);
								pd.setMessage(getString(R.string.on_restart_progress));
								pd.setCancelable(false);
								pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								pd.show();
								
								Device.getInstance().showSystembar(m_bIsSystemUIVisible);
							}
						},
						   getString(R.string.no),
						   null,
						   true);
			}
		});
		
		rlKioskModeActivate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View _View)
			{
				// The keyboard is hidden first because both branches below may show a dialog.
				InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null && m_activity.getCurrentFocus() != null)
				{
					imm.hideSoftInputFromWindow(m_activity.getCurrentFocus().getWindowToken(), 0);
				}
				
				// With kiosk mode on, a click tries to turn it off and needs the password captured
				// at view creation. A match turns it off, stores the inactive flag, re-enables NFC
				// where allowed and posts OnReinitEvent; a mismatch shows the wrong-keyword hint.
				if(SlitteApp.isKioskMode())
				{
					String strPassword = etKioskModePasswortInput.getText().toString();
					
					if(TextUtils.equals(strKioskModePassword, strPassword))
					{
						SlitteApp.setIsKioskMode(!SlitteApp.isKioskMode());
						ivKioskModeActivateCheckBox.setImageResource(SlitteApp.isKioskMode() ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
						Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_IS_ACTIVE", false);
						
						// NFC is re-enabled only when the device supports it and isSlittePro() is
						// false. The cast requires the host activity to be a SlitteActivity.
						if(StaticMethods.isNFCCompatible(SlitteApp.getAppContext()) && !SlitteApp.isSlittePro())
							((SlitteActivity)m_activity).enableNFC();
						
						EventBus.getInstance().post(new OnReinitEvent());
					}
					else
					{
						DialogManager.show(m_activity, getString(R.string.hint), getString(R.string.wrong_keyword), getString(R.string.ok), null, true);
					}
				}
				else
				{
					// Turning kiosk mode on needs both fields filled and equal. For example,
					// "1234" and "1243" give the wrong-password error, while "1234" twice leads to
					// the confirmation dialog.
					if(TextUtils.isEmpty(etKioskModePasswortInput.getText().toString()) || TextUtils.isEmpty(etKioskModePasswordRepeat.getText().toString()))
					{
						DialogManager.show(m_activity,
								   getString(R.string.hint),
								   getString(R.string.hint_type_in_all_the_two_passwords),
								   getString(R.string.ok),
								   null,
								   true);
					}
					else if(!TextUtils.equals(etKioskModePasswortInput.getText().toString(), etKioskModePasswordRepeat.getText().toString()))
					{
						DialogManager.show(m_activity,
										   getString(R.string.error),
										   getString(R.string.wrong_password),
										   getString(R.string.ok),
										   null,
										   false);
					}
					else
					{
						DialogManager.show(m_activity,
										   getString(R.string.hint),
										   getString(R.string.hint_password_try_not_to_forget),
										   getString(R.string.yes),
										   new DialogInterface.OnClickListener()
										   {
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												// On confirmation the typed password becomes the
												// stored one and both fields are cleared so it is
												// not left on screen. The active flag is stored and
												// OnReinitEvent is posted.
												dialog.dismiss();
												SlitteApp.setIsKioskMode(!SlitteApp.isKioskMode());
												ivKioskModeActivateCheckBox.setImageResource(SlitteApp.isKioskMode() ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
												Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_PASSWORD", etKioskModePasswortInput.getText().toString());
												etKioskModePasswortInput.setText("");
												etKioskModePasswordRepeat.setText("");
												Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_IS_ACTIVE", true);
												EventBus.getInstance().post(new OnReinitEvent());
											}
												   },
										   getString(R.string.no),
										   null,
										   true);
					}
				}
			}
		});
		
		// Rebuilds the list from the database before opening the spinner, so areas added since the
		// view was built appear.
		rlDefaultArea.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View _view)
			{
				createKioskModeAreaList();
				m_spKioskModeAreas.performClick();
			}
		});
		
		// Initial fill, so the spinner shows the saved area without needing a click.
		createKioskModeAreaList();

		return vPage;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onPause()
	{
		Logger.enter();

		super.onPause();
		
		// Two separate intents go to the same service: one carries the current settings object,
		// the other only a marker extra asking it to save the device name.
		Intent saveIntentSetting = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
		saveIntentSetting.putExtra("SLITTE_SETTING", SlitteApp.getSettings());
		m_activity.startService(saveIntentSetting);
		
		Intent saveDeviceNameIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
		saveDeviceNameIntent.putExtra("SLITTE_SAVE_DEVICE_NAME", "SLITTE_SAVE_DEVICE_NAME");
		m_activity.startService(saveDeviceNameIntent);
	}
	
	/**
	 * Fills the area spinner from the _id and name columns of articleareas. Ids and names are kept
	 * in two parallel lists, so a spinner position maps straight to an area id, and position 0 is
	 * always the all-areas entry with id 0. Example: rows (5, Drinks) and (9, Food) give ids [0,
	 * 5, 9] and names [all, Drinks, Food], so picking Food stores 9.
	 */
	public void createKioskModeAreaList()
	{
		Logger.enter();
		
		if(m_spKioskModeAreas != null)
		{
			Cursor areaCursor = DBArticleManager.getInstance().getDataset("articleareas", "_id, name", null, "sortid", true, 0);
			final ArrayList<Long> alAreaIds = new ArrayList<Long>();
			ArrayList<String> alAreaNames = new ArrayList<String>();

			// first entry (id 0) stands for all areas
			alAreaIds.add((long)0);
			alAreaNames.add(SlitteApp.getAppContext().getString(R.string.all_text));

			if(areaCursor != null)
			{
				if(areaCursor.moveToFirst())
				{
					do
					{
						long lAreaId = 0;
						String strAreaName = null;

						// getColumnIndex returns -1 for a missing column. Rows without an id, with
						// id 0 or without a name are skipped, so none can collide with the
						// all-areas entry.
						int iColumnIndex = areaCursor.getColumnIndex("_id");
						if(iColumnIndex != -1)
							lAreaId = areaCursor.getLong(iColumnIndex);

						iColumnIndex = areaCursor.getColumnIndex("name");
						if(iColumnIndex != -1)
							strAreaName = areaCursor.getString(iColumnIndex);

						if(lAreaId != 0 && strAreaName != null)
						{
							alAreaIds.add(lAreaId);
							alAreaNames.add(strAreaName);
						}
					}
					while(areaCursor.moveToNext());
				}

				// Closed after reading, since the lists already hold the values.
				areaCursor.close();
			}

			ArrayAdapter<String> aaAreas = new ArrayAdapter<String>(SlitteApp.getAppContext(), R.layout.item_dropdown, alAreaNames);
			m_spKioskModeAreas.setAdapter(aaAreas);
			m_spKioskModeAreas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> _parent, View _view, int _iPosition, long _lId)
				{
					// The position indexes alAreaIds because the adapter was built from the
					// parallel name list in the same order.
					long lArticleAreaId = alAreaIds.get(_iPosition);
					Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_AREA", lArticleAreaId);
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> _parent) { }
			});
			// A stored 0, or no stored value, leaves the spinner on its first entry, and so does a
			// stored id that is no longer in the list. Example: a saved 9 with ids [0, 5, 9]
			// selects position 2.
			long lLastAreaId = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_AREA", 0L);
			if(lLastAreaId != 0)
			{
				for(int i = 0; i < alAreaIds.size(); i++)
				{
					if(alAreaIds.get(i) == lLastAreaId)
					{
						m_spKioskModeAreas.setSelection(i);
						break;
					}
				}
			}
		}
	}
}
