/*
 * Builds and shows the app's Android dialogs through static helpers on a single-instance enum. It
 * covers plain message dialogs with up to two buttons, an account top-up dialog, a progress
 * dialog, a checkbox list, a three-button custom layout, an option list and a custom-view dialog.
 * The message helpers all go through one private builder, which keeps a shared static reference so
 * that a second message dialog is not shown while one is still visible. The top-up dialog keeps a
 * step counter and the chosen payment method in preferences, so what it shows depends on how often
 * it was confirmed before. It then hands off to a PayPal or direct-debit activity with request
 * code 1.
 */
package com.Renrivo.android.slitte.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IPushPreferenceChange;
import com.Renrivo.android.slitte.AccountSetupDebitActivity;
import com.Renrivo.android.slitte.Globals.PayMethod;
import com.Renrivo.android.slitte.PayPalWebDialogActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.adapters.DialogCheckBoxAdapter;
import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.data.model.OptionDialogItem;
import com.Renrivo.android.slitte.data.model.TobitCardAssign;
import com.Renrivo.android.slitte.dialog.DialogTobitCard;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.util.ArrayList;

/**
 * Klasse zum Anzeigen von verschiedenen Dialogen
 */
public enum DialogManager {
    /**
     * Sole enum constant. Every method here is static, so callers never need the constant. The two
     * static dialog fields are shared by all callers in the process.
     */
    INSTANCE;
    
    /**
     * {@link Dialog} mit dem die Netzwerkverbindung abgebrochen wird
     */
    private static Dialog m_NoConnectionDialog = null;
    /**
     * {@link Dialog} der nur einmal angezeigt werden kann
     */
    private static Dialog m_ShowOnceDialog     = null;
    
    /**
     * Methode um einen {@link Dialog} anzuzeigen
     *
     * @param _activity
     *            {@link Activity} die den {@link Dialog} anzeigt
     * @param _strTitleText
     *            Titel des {@link Dialog}
     * @param _strText
     *            Text des {@link Dialog}
     * @param _strButton1Text
     *            Text für den Button1 des {@link Dialog}
     * @param _oclButton1
     *            OnClickListener der angeklickt wird wenn der Button gedrückt wird
     * @param _bIsCancelable
     *            Ist der {@link Dialog} Breemsbar
     * @return {@link Dialog} das verändert wurde
     */
    public static Dialog showPushDialog(final Activity _activity, final String _strTitleText, final String _strText,
                                        final String _strButton1Text, final OnClickListener _oclButton1, final boolean _bIsCancelable) {
        // Shows a message dialog with a single button. Null is passed for the second button, so
        // create adds only this one, and only when its text is non-empty.
        Logger.enter();
        return create(_activity, _strTitleText, _strText, _strButton1Text, _oclButton1, null, null, _bIsCancelable);
    }

    /**
     * Methode um einen {@link Dialog} anzuzeigen
     *
     * @param _activity
     *            {@link Activity} die den {@link Dialog} anzeigt
     * @param _strTitleText
     *            Titel des {@link Dialog}
     * @param _strText
     *            Text des {@link Dialog}
     * @param _strButtonNegativText
     *            Text für den Button1 des {@link Dialog}
     * @param _oclButtonNegativ
     *            OnClickListener der angeklickt wird wenn der Button gedrückt wird
     * @param _bIsCancelable
     *            Ist der {@link Dialog} Breemsbar
     * @return {@link Dialog} das verändert wurde
     */
    public static Dialog show(final Activity _activity, final String _strTitleText, final String _strText,
                              final String _strButtonNegativText, final OnClickListener _oclButtonNegativ, final boolean _bIsCancelable) {
        // Same single-button path as showPushDialog, with the second button left out. The returned
        // dialog may be one that is already on screen, as create explains.
        Logger.enter();
        return create(_activity, _strTitleText, _strText, _strButtonNegativText, _oclButtonNegativ, null, null,
                _bIsCancelable);
    }

    /**
     * Methode um einen {@link Dialog} anzuzeigen
     *
     * @param _activity
     *            {@link Activity} die den {@link Dialog} anzeigt
     * @param _strTitleText
     *            Titel des {@link Dialog}
     * @param _strText
     *            Text des {@link Dialog}
     * @param _strButtonNegativText
     *            Text für den Button1 des {@link Dialog}
     * @param _oclButtonNegativ
     *            OnClickListener der angeklickt wird wenn der Button gedrückt wird
     * @param _strButtonPositivText
     *            Text für den Button2 des {@link Dialog}
     * @param _oclButtonPositiv
     *            OnClickListener der angeklickt wird wenn der Button gedrückt wird
     * @param _bIsCancelable
     *            Ist der {@link Dialog} Breemsbar
     * @return {@link Dialog} das verändert wurde
     */
    public static Dialog show(final Activity _activity, final String _strTitleText, final String _strText,
                              final String _strButtonNegativText, final OnClickListener _oclButtonNegativ, final String _strButtonPositivText,
                              final OnClickListener _oclButtonPositiv, final boolean _bIsCancelable) {
        // Two-button variant. create adds each button only when its text is non-empty, so passing
        // null or an empty label for one of them yields a one-button dialog.
        Logger.enter();
        return create(_activity, _strTitleText, _strText, _strButtonNegativText, _oclButtonNegativ,
                _strButtonPositivText, _oclButtonPositiv, _bIsCancelable);
    }
    
    /**
     * Methode um einen {@link Dialog} zu erzeugen
     *
     * @param _activity
     *            {@link Activity} die den {@link Dialog} anzeigt
     * @param _strTitleText
     *            Titel des {@link Dialog}
     * @param _strText
     *            Text des {@link Dialog}
     * @param _strButtonNegativText
     *            Text für den Button1 des {@link Dialog}
     * @param _oclButtonNegativ
     *            OnClickListener der angeklickt wird wenn der Button gedrückt wird
     * @param _strButtonPositivText
     *            Text für den Button2 des {@link Dialog}
     * @param _oclButtonPositiv
     *            OnClickListener der angeklickt wird wenn der Button gedrückt wird
     * @param _bIsCancelable
     *            Ist der {@link Dialog} Breemsbar
     * @return {@link Dialog} das verändert wurde
     */
    @SuppressLint("InlinedApi")
    private static Dialog create(final Activity _activity, final String _strTitleText, final String _strText,
                                 final String _strButtonNegativText, final OnClickListener _oclButtonNegativ,
                                 final String _strButtonPositivText, final OnClickListener _oclButtonPositiv, final boolean _bIsCancelable) {
        // Returns the dialog held in m_ShowOnceDialog, which also acts as a guard. While that
        // dialog is showing, no new one is created or shown, and the visible one is returned to
        // the caller instead.
        Logger.enter();
        AlertDialog.Builder dialogBuild;
        // On API 11 and later the dark holo theme is passed to the two-argument builder
        // constructor, which older releases do not offer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            dialogBuild = new AlertDialog.Builder(_activity,AlertDialog.THEME_HOLO_DARK);
        } else {
            dialogBuild = new AlertDialog.Builder(_activity);
        }
        // Cancelable decides whether back press and outside touches close the dialog. The text is
        // always set as the message, even when it is null or empty.
        dialogBuild.setCancelable(_bIsCancelable);
        dialogBuild.setMessage(_strText);
        // Buttons with empty or null text are skipped, which is how the one-button overloads leave
        // out the second button.
        if (!TextUtils.isEmpty(_strButtonNegativText)) {
            dialogBuild.setNegativeButton(_strButtonNegativText, _oclButtonNegativ);
        }
        if (!TextUtils.isEmpty(_strButtonPositivText)) {
            dialogBuild.setPositiveButton(_strButtonPositivText, _oclButtonPositiv);
        }
        // Showing is skipped for a null or finishing activity. In that case only the unshown
        // dialog created below is returned.
        if (_activity != null && !_activity.isFinishing()) {
            final AlertDialog.Builder builder2 = dialogBuild;
            // runOnUiThread runs the action at once when already on the UI thread, so the field
            // holds the shown dialog before the check below. From another thread the action is
            // only posted: the check below then stores a newly created unshown dialog, and the
            // posted action later finds it not showing and replaces the field with the dialog it
            // shows.
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_ShowOnceDialog == null || !m_ShowOnceDialog.isShowing()) {
                        m_ShowOnceDialog = builder2.show();
                    }
                }
            });
        }
        // After the UI-thread path has shown a dialog, isShowing is true here, so the shown dialog
        // is returned unchanged.
        if (m_ShowOnceDialog == null || !m_ShowOnceDialog.isShowing()) {
            m_ShowOnceDialog = dialogBuild.create();
        }
        return m_ShowOnceDialog;
    }
    
    /**
     * Methode um einen Text an einen bestimmten Dialog zu hängen
     *
     * @param _dialog
     *            {@link Dialog} an den der Text gehangen wird
     * @param _strText
     *            Text der verwendet wird
     */
    public static void setText(final Dialog _dialog, final String _strText) {
        // Only acts on dialogs whose content holds a view with id tvText. For other dialogs the
        // lookup gives null and nothing happens.
        Logger.enter();
        if (_dialog != null) {
            TextView tvText = (TextView) _dialog.findViewById(R.id.tvText);
            if (tvText != null) {
                // Empty or null text hides the view with GONE so it takes no space, instead of
                // leaving a blank line.
                if (!TextUtils.isEmpty(_strText)) {
                    tvText.setText(_strText);
                    tvText.setVisibility(View.VISIBLE);
                } else {
                    tvText.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Methode um ein {@link Dialog} mit Ok anzuzeigen
     *
     * @param _activity
     *            {@link Activity} die den {@link Dialog} anzeigt
     * @param _strText
     *            Text des {@link Dialog}
     * @param _onClickListenerOk
     *            OnClickListener der angeklickt wird wenn der Button gedrückt wird
     * @param _bIsCancelable
     *            Ist das {@link Dialog} Breemsbar
     * @return {@link Dialog} das verändert wurde
     */
    public static Dialog showOkDialog(final Activity _activity, final String _strText,
                                      final OnClickListener _onClickListenerOk, final boolean _bIsCancelable) {
        // The activity must be non-null because the OK label is read from it. No title is passed,
        // and the single OK button carries the given listener.
        Logger.enter();
        return show(_activity, null, _strText, _activity.getString(R.string.ok), _onClickListenerOk, _bIsCancelable);
    }
    
    /**
     * Anzeigen des "Geld ins Account laden"-Dialogs.
     *
     * @param _activity
     *            {@link Activity} die den {@link Dialog} anzeigt
     * @param _amount
     *            Geldmenge
     */
    public static Dialog showLoadAccountDialog(final Activity _activity, final int _amount) {
        // Returns null and shows nothing when no account data is loaded, because every payment
        // path needs the account's person id.
        Logger.enter();
        // Account data comes from the active card resource manager. Its person id is passed to
        // both payment activities below.
        final AccountData accountData = ActiveCardResManager.getInstance().getAccountData();
        if (accountData == null) {
            return null;
        }
        
        // Inflated with a null parent because the view is handed to the dialog builder, which
        // attaches it.
        View view = LayoutInflater.from(_activity).inflate(R.layout.dialog_load_account, null);
        TextView tvDialogLoadAccount = (TextView) view.findViewById(R.id.tvDialogLoadAccount);
        
        final TextView btDialogLoadAccountLoad;
        
        btDialogLoadAccountLoad = (TextView) view.findViewById(R.id.btDialogLoadAccountLoad);
        
        TextView btDialogLoadAccountCancel = (TextView) view.findViewById(R.id.btDialogLoadAccountCancel);
        
        AlertDialog dialog;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // The dialog is shown before its views are filled in. The changes below still appear
            // because they are made on the same view objects the dialog displays.
            dialog = new AlertDialog.Builder(_activity,AlertDialog.THEME_HOLO_DARK).setView(view).show();
        } else {
            dialog = new AlertDialog.Builder(_activity).setView(view).show();
        }
        
        // When settings say PayPal is not accepted and the counter is still 0, the counter is
        // raised to 1. The method-choice step is then never offered, and the stored pay method,
        // DEBIT by default, is used. With no settings object the counter is left alone.
        if (SlitteApp.getSettings() != null && !SlitteApp.getSettings().getAcceptPayPal()) {
            int paypal = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ORDER_NOSUFFICIENT", 0);
            if (paypal == 0) {
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ORDER_NOSUFFICIENT", 1);
            }
        }
        
        // Step counter kept in preferences: 0 shows the payment-method choice, 1 shows a plain
        // load button, and any higher value shows the amount choice. Each confirmed load click
        // stores this value plus one, so the dialog moves one step per use.
        final int orderNoSufficient = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ORDER_NOSUFFICIENT",
                0);
        
        final AlertDialog dialog1 = dialog;
        
        switch (orderNoSufficient) {
            case 0: {
                // Amounts are in cents and are divided for display, so 1250 becomes 12.5 before
                // formatting. The first step adds an explanatory hint after the main text.
                tvDialogLoadAccount.setText(SlitteApp.getAppContext().getString(R.string.order_nosufficient_account,
                        StaticMethods.createPriceString(_amount/100.0,true)) + " " + SlitteApp.getAppContext().getString(R.string.order_nosufficient_account_first));
                
                btDialogLoadAccountLoad.setText(R.string.ok);
                // Load stays disabled until a payment method is picked in the radio group.
                btDialogLoadAccountLoad.setEnabled(false);
                
                final RadioGroup rgDialogLoadAccountOption = (RadioGroup) view.findViewById(R.id.rgDialogLoadAccountOption);
                rgDialogLoadAccountOption.setVisibility(View.VISIBLE);
                // Cleared before the listener is attached, so this reset does not store a pay
                // method.
                rgDialogLoadAccountOption.clearCheck();
                
                rgDialogLoadAccountOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Only the debit button maps to DEBIT; any other checked id stores PAYPAL.
                        // The enum ordinal is what gets stored, so reordering the PayMethod
                        // constants changes the meaning of saved values.
                        switch (checkedId) {
                            case R.id.rbDialogLoadAccountDebit:
                                btDialogLoadAccountLoad.setEnabled(true);
                                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PAY_METHOD",
                                        PayMethod.DEBIT.ordinal());
                                break;
                            
                            default:
                                btDialogLoadAccountLoad.setEnabled(true);
                                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PAY_METHOD",
                                        PayMethod.PAYPAL.ordinal());
                                break;
                        }
                    }
                });
                
                btDialogLoadAccountLoad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored ordinal indexes PayMethod.values(), with DEBIT's ordinal as
                        // the default. A stored value outside that range would throw here.
                        PayMethod method = PayMethod.values()[Preferences.getPreference(SlitteApp.getAppContext(),
                                "PREF_PAY_METHOD", PayMethod.DEBIT.ordinal())];
                        
                        // Advances the step counter before leaving, so the next
                        // insufficient-balance dialog skips the method choice.
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ORDER_NOSUFFICIENT",
                                orderNoSufficient + 1);
                        
                        switch (method) {
                            case PAYPAL:
                                // PayPal gets the amount as a formatted string without currency
                                // symbol, plus the person id. Both activities start with request
                                // code 1, so the calling activity's onActivityResult must handle
                                // that code.
                                Intent intent = new Intent(_activity, PayPalWebDialogActivity.class);
                                intent.putExtra("INTENT_EXTRA_AMOUNT",
                                        StaticMethods.createPriceString(_amount / 100.0, false));
                                intent.putExtra("INTENT_EXTRA_PERSON_ID",
                                        accountData.getPersonId());
                                _activity.startActivityForResult(intent, 1);
                                break;
                
                            default:
                                // The debit setup activity gets the raw amount in cents, not a
                                // formatted string.
                                Intent intentSetupDebit = new Intent(_activity, AccountSetupDebitActivity.class);
                                intentSetupDebit.putExtra(AccountSetupDebitActivity.INTENT_PERSONID,
                                        accountData.getPersonId());
                                intentSetupDebit.putExtra(AccountSetupDebitActivity.INTENT_SETUP_DEBIT, _amount);
                                _activity.startActivityForResult(intentSetupDebit, 1);
                                break;
                        }
                        // Uses cancel rather than dismiss, so any cancel listener set on the
                        // dialog also runs.
                        dialog1.cancel();
                    }
                });
                break;
            }
            case 1: {
                // Second step: no choice is offered and no hint is added. The load button stays
                // enabled and uses whichever pay method is stored.
                tvDialogLoadAccount.setText(SlitteApp.getAppContext().getString(R.string.order_nosufficient_account,
                        StaticMethods.createPriceString(_amount / 100.0, true)));
                
                btDialogLoadAccountLoad.setText(R.string.order_nosufficient_account_button);
                
                btDialogLoadAccountLoad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same hand-off as the first step, with the pay method read from
                        // preferences. When PayPal is not accepted in settings this is DEBIT,
                        // unless a PAYPAL ordinal was stored earlier.
                        PayMethod method = PayMethod.values()[Preferences.getPreference(SlitteApp.getAppContext(),
                                "PREF_PAY_METHOD", PayMethod.DEBIT.ordinal())];
                        
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ORDER_NOSUFFICIENT",
                                orderNoSufficient + 1);
                        
                        switch (method) {
                            case PAYPAL:
                                Intent intent = new Intent(_activity, PayPalWebDialogActivity.class);
                                intent.putExtra("INTENT_EXTRA_AMOUNT",
                                        StaticMethods.createPriceString(_amount / 100.0, false));
                                intent.putExtra("INTENT_EXTRA_PERSON_ID",
                                        accountData.getPersonId());
                                _activity.startActivityForResult(intent, 1);
                                break;
                
                            default:
                                Intent intentSetupDebit = new Intent(_activity, AccountSetupDebitActivity.class);
                                intentSetupDebit.putExtra(AccountSetupDebitActivity.INTENT_PERSONID,
                                        accountData.getPersonId());
                                intentSetupDebit.putExtra(AccountSetupDebitActivity.INTENT_SETUP_DEBIT, _amount);
                                _activity.startActivityForResult(intentSetupDebit, 1);
                                break;
                        }
                        dialog1.cancel();
                    }
                });
                break;
            }
            default: {
                // Third and later steps: the user picks how much to load, and the chosen amount in
                // cents travels in the radio group's tag.
                tvDialogLoadAccount.setText(SlitteApp.getAppContext().getString(R.string.order_nosufficient_account,
                        StaticMethods.createPriceString(_amount/100.0,true)) + " " + SlitteApp.getAppContext().getString(R.string.order_nosufficient_account_second));
                
                btDialogLoadAccountLoad.setText(R.string.order_nosufficient_account_button);
                btDialogLoadAccountLoad.setEnabled(false);
                
                final RadioGroup rgDialogLoadAccountLoadOption = (RadioGroup) view.findViewById(R.id.rgDialogLoadAccountLoadOption);
                rgDialogLoadAccountLoadOption.setVisibility(View.VISIBLE);
                rgDialogLoadAccountLoadOption.clearCheck();
                // The tag starts as the exact amount. The button stays disabled until an option is
                // checked, and checking one overwrites the tag.
                rgDialogLoadAccountLoadOption.setTag(_amount);
                
                rgDialogLoadAccountLoadOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The fixed choices are 10, 25, 50 and 100 currency units, stored as 1000,
                        // 2500, 5000 and 10000 cents.
                        if (checkedId == R.id.rbDialogLoadAccountExact) {
                            rgDialogLoadAccountLoadOption.setTag(_amount);
                            btDialogLoadAccountLoad.setEnabled(true);
                        } else if (checkedId == R.id.rbDialogLoadAccount10) {
                            rgDialogLoadAccountLoadOption.setTag(1000);
                            btDialogLoadAccountLoad.setEnabled(true);
                        } else if (checkedId == R.id.rbDialogLoadAccount25) {
                            rgDialogLoadAccountLoadOption.setTag(2500);
                            btDialogLoadAccountLoad.setEnabled(true);
                        } else if (checkedId == R.id.rbDialogLoadAccount50) {
                            rgDialogLoadAccountLoadOption.setTag(5000);
                            btDialogLoadAccountLoad.setEnabled(true);
                        } else if (checkedId == R.id.rbDialogLoadAccount100) {
                            rgDialogLoadAccountLoadOption.setTag(10000);
                            btDialogLoadAccountLoad.setEnabled(true);
                        }
                    }
                });
                
                // The exact option shows the required amount, formatted without the currency flag
                // that the message text uses.
                RadioButton rbDialogLoadAccountExact = (RadioButton) view.findViewById(R.id.rbDialogLoadAccountExact);
                rbDialogLoadAccountExact.setText("  " + StaticMethods.createPriceString(_amount/100.0,false));
                
                // Fixed options below the needed amount are hidden. For 3000 cents the 10 and 25
                // options go; for 7000 cents the 50 option goes as well.
                if (_amount > 1000) {
                    RadioButton rbDialogLoadAccount10 = (RadioButton) view.findViewById(R.id.rbDialogLoadAccount10);
                    rbDialogLoadAccount10.setVisibility(View.GONE);
                }
                
                if (_amount > 2500) {
                    RadioButton rbDialogLoadAccount25 = (RadioButton) view.findViewById(R.id.rbDialogLoadAccount25);
                    rbDialogLoadAccount25.setVisibility(View.GONE);
                }
                
                if (_amount > 5000) {
                    RadioButton rbDialogLoadAccount50 = (RadioButton) view.findViewById(R.id.rbDialogLoadAccount50);
                    rbDialogLoadAccount50.setVisibility(View.GONE);
                    
                    // The 100 option is forced visible only when the amount lies above 5000 and
                    // below 10000 cents, for example 7000. Outside that range it keeps the
                    // layout's visibility.
                    if (_amount < 10000) {
                        RadioButton rbDialogLoadAccount100 = (RadioButton) view.findViewById(R.id.rbDialogLoadAccount100);
                        rbDialogLoadAccount100.setVisibility(View.VISIBLE);
                    }
                }
                
                btDialogLoadAccountLoad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is always set to an Integer above, so this check only guards the
                        // cast. The dialog is cancelled either way.
                        if (rgDialogLoadAccountLoadOption.getTag() instanceof Integer) {
                            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ORDER_NOSUFFICIENT",
                                    orderNoSufficient + 1);
                            
                            // Uses the selected amount rather than the original one. Choosing 2500
                            // for an 1800 shortfall sends 2500 to PayPal or to debit setup.
                            int amount = (Integer) rgDialogLoadAccountLoadOption.getTag();
                            
                            PayMethod method = PayMethod.values()[Preferences.getPreference(SlitteApp.getAppContext(),
                                    "PREF_PAY_METHOD", PayMethod.DEBIT.ordinal())];
                            
                            switch (method) {
                                case PAYPAL:
                                    Intent intent = new Intent(_activity, PayPalWebDialogActivity.class);
                                    intent.putExtra("INTENT_EXTRA_AMOUNT",
                                            StaticMethods.createPriceString(amount / 100.0, false));
                                    intent.putExtra("INTENT_EXTRA_PERSON_ID",
                                            accountData.getPersonId());
                                    _activity.startActivityForResult(intent, 1);
                                    break;
                    
                                default:
                                    Intent intentSetupDebit = new Intent(_activity, AccountSetupDebitActivity.class);
                                    intentSetupDebit.putExtra(AccountSetupDebitActivity.INTENT_PERSONID,
                                            accountData.getPersonId());
                                    intentSetupDebit.putExtra(AccountSetupDebitActivity.INTENT_SETUP_DEBIT, amount);
                                    _activity.startActivityForResult(intentSetupDebit, 1);
                                    break;
                            }
                        }
                        dialog1.cancel();
                    }
                });
            }
        }
        
        // Cancel closes the dialog without touching the step counter or the stored pay method.
        btDialogLoadAccountCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.cancel();
            }
        });
        
        // The dialog is already showing, so the caller does not need to call show.
        return dialog;
    }
    
    /**
     * Methode um einen {@link Dialog}s zum koppeln der Chayn's Card anzuzeigen
     *
     * @param _activity
     *            {@link Activity} die den {@link Dialog} anzeigt
     * @param _iDialogTextStringId
     *            Resource-ID um den Text des {@link Dialog}s ueber einen String zu setzen
     */
    public static void showTobitCardAssignDialog(final Activity _activity, final int _iDialogTextStringId,
                                                 final IValueCallback<TobitCardAssign> _callback) {
        // Posts to the UI thread so that worker threads can call this, and the dialog is built
        // inside the runnable on that thread. The activity must be non-null.
        Logger.enter();
        _activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                DialogTobitCard dialog = new DialogTobitCard(_activity);
                dialog.show(_iDialogTextStringId, null, _callback);
            }
        });
    }
    
    /**
     * Dismisses only if the dialog is still showing, then drops the static reference so later
     * calls do nothing.
     */
    public static void hideNoConnectionDialog() {
        Logger.enter();
        if (m_NoConnectionDialog != null) {
            if (m_NoConnectionDialog.isShowing()) {
                m_NoConnectionDialog.dismiss();
            }
            m_NoConnectionDialog = null;
        }
    }
    
    /**
     * DIalog beim ersten Einkauf bestätigen.
     *
     * @param _activity
     * @param _oclOk
     * @param _oclCancel
     */
    public static void showFirstOrderDialog(final Activity _activity, final OnClickListener _oclOk,
                                            final OnClickListener _oclCancel) {
        // Not cancelable, so the user must press one of the two buttons. Because it uses the
        // shared create path, it is not shown while another message dialog from this class is
        // visible.
        Logger.enter();
        DialogManager.show(_activity, SlitteApp.getAppContext().getString(R.string.first_order_notification_title),
                SlitteApp.getAppContext().getString(R.string.first_order_notification_text),
                SlitteApp.getAppContext().getString(R.string.ok), _oclOk,
                SlitteApp.getAppContext().getString(R.string.cancel), _oclCancel, false);
        
    }
    
    public static Dialog showYesNoDialog(final Activity _activity, final int _iTitleStringId, final String _strText,
                                         final OnClickListener _onClickListenerYes, final OnClickListener _onClickListenerNo,
                                         final boolean _bIsCancelable) {
        // A title id of -1 means no title. Any other value must be a valid string resource, or
        // getString throws.
        Logger.enter();
        String strTitle = null;
        if (_iTitleStringId != -1) {
            strTitle = SlitteApp.getAppContext().getString(_iTitleStringId);
        }
        return DialogManager.show(_activity, strTitle, _strText,
                SlitteApp.getAppContext().getString(R.string.yes), _onClickListenerYes,
                SlitteApp.getAppContext().getString(R.string.no), _onClickListenerNo, _bIsCancelable);
    }
    
    /**
     * Methode eine Dialogbox anzuzeigen und die Nachricht an die Dialogbox zu übergeben
     *
     * @param _acActivity
     * @param _title
     * @param _message
     * @return
     */
    public static ProgressDialog showProgressDialog(Activity _acActivity, String _title, String _message) {
        ProgressDialog dlg;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            dlg = new ProgressDialog(_acActivity, AlertDialog.THEME_HOLO_DARK);
        else
            dlg = new ProgressDialog(_acActivity);
        // Not cancelable, so the caller must dismiss the returned dialog itself. It is already
        // shown when returned.
        dlg.setCancelable(false);
        dlg.setProgress(0);
        dlg.setMessage(_message);
        dlg.show();
        return dlg;
    }
    
    /**
     * Dialog mit Checkboxen
     * 
     * @param _activity
     * @param _adapter
     * @param _onchange
     */
    public static void showComboBoxDialogNew(final Activity _activity,final DialogCheckBoxAdapter _adapter, final IPushPreferenceChange _onchange){
    	
    	// Item 0 works as a master switch over items 1 and 2. The adapter must therefore hold at
    	// least three items whenever item 0 can be turned off.
    	Logger.enter();
    	ListView listView = new ListView(_activity);
    	// Uses the platform's dark horizontal divider between rows.
    	listView.setDivider(SlitteApp.getAppContext().getResources().getDrawable(android.R.drawable.divider_horizontal_dark));
    	listView.setAdapter(_adapter);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> listView, View itemView, int position, long itemId) {
			    // The clicked item is flipped first. The branches below then adjust the dependent
			    // items and report each change through the callback, and the clicked item is
			    // reported last.
			    _adapter.getItem(position).setActive(!_adapter.getItem(position).getActive());
			    // Turning item 0 off also turns items 1 and 2 off and reports both as inactive.
			    // Example: all three on, tap item 0, and the callbacks are item 1 false, item 2
			    // false, then item 0 false.
			    if(position == 0 && !_adapter.getItem(0).getActive()){
			        _adapter.getItem(1).setActive(false);
			        _onchange.callback(_adapter.getItem(1).getTitle(), _adapter.getItem(1).getActive());
			        _adapter.getItem(2).setActive(false);
                    _onchange.callback(_adapter.getItem(2).getTitle(), _adapter.getItem(1).getActive());
			    }else if(position != 0 && _adapter.getItem(position).getActive()){
			        _adapter.getItem(0).setActive(true);
			        _onchange.callback(_adapter.getItem(0).getTitle(), _adapter.getItem(0).getActive());
			        
			    }
			    
			    _onchange.callback(_adapter.getItem(position).getTitle(),  _adapter.getItem(position).getActive());
			    // Redraws the list so the new active states show.
			    _adapter.notifyDataSetChanged();
			}
		});
    	
    	//Set OnChangeListener
    	
        _adapter.setOnChangeListener(_onchange);

    	
    	//Show Dialog
        
        AlertDialog b;
        // The OK listener is empty, because AlertDialog closes itself when one of its buttons is
        // pressed. Back press and outside touches can also close it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            b = new AlertDialog.Builder(_activity,AlertDialog.THEME_HOLO_DARK).setCancelable(true).setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
            	
            	@Override
                public void onClick(DialogInterface dialogInterface,int which) {    
            		
                }
            }).setView(listView).create();
        else
            b = new AlertDialog.Builder(_activity).setCancelable(true).setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialogInterface,int which) {
            		
                }
            }).setView(listView).create();
        // Shown immediately. Nothing is returned, so state changes reach the caller only through
        // _onchange.
        b.show();
        
    }
    
    /**
     * 
     * @param _activity
     * @param _title
     * @param _message
     * @param _button1Text
     * @param _button1Callback
     * @param _button2Text
     * @param _button2Callback
     * @param _button3Text
     * @param _button3Callback
     * @param _cancelCallback
     */
    public static void showCustomDialog(final Activity _activity, String _title, String _message, String _button1Text,
                                        final ICallback _button1Callback, String _button2Text, final ICallback _button2Callback, String _button3Text,
                                        final ICallback _button3Callback, final ICallback _cancelCallback) {
        // Shows nothing when the message is empty or when none of the three buttons has a label.
        if (TextUtils.isEmpty(_message)
                || (TextUtils.isEmpty(_button1Text) && TextUtils.isEmpty(_button2Text) && TextUtils.isEmpty(_button3Text)))
            return;
        
        // Inflated with the application context, so the views take that context's theme rather
        // than the activity's.
        View view = LayoutInflater.from(_activity.getApplicationContext()).inflate(R.layout.dialog_chaynscall, null);
        TextView title = (TextView) view.findViewById(R.id.tvDialogChaynsTitle);
        TextView message = (TextView) view.findViewById(R.id.tvDialogChaynsMessage);
        TextView buttonleft = (TextView) view.findViewById(R.id.bDialogChaynsLeft);
        TextView buttonmiddle = (TextView) view.findViewById(R.id.bDialogChaynsMiddle);
        TextView buttonright = (TextView) view.findViewById(R.id.bDialogChaynsRight);
        View leftDivider = view.findViewById(R.id.tvDialogChaynsLeftDivider);
        View rightDivider = view.findViewById(R.id.tvDialogChaynsRightDivider);
        
        AlertDialog dialogBuild;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Shown right away; the views below are filled in afterwards on the same objects the
            // dialog displays.
            dialogBuild = new AlertDialog.Builder(_activity,AlertDialog.THEME_HOLO_DARK).setView(view).show();
        } else {
            dialogBuild = new AlertDialog.Builder(_activity).setView(view).show();
        }
        
        // Setze Cancel Listener
        if (_cancelCallback != null) {
            // Only back press or an outside touch runs this. The button handlers close with
            // dismiss, which does not call the cancel listener.
            dialogBuild.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    _cancelCallback.callback();
                }
            });
            
        }
        // Setze Title
        if (!TextUtils.isEmpty(_title)) {
            title.setText(_title);
        } else {
            title.setVisibility(View.GONE);
        }
        // Setze Message
        if (!TextUtils.isEmpty(_message)) {
            message.setText(_message);
        } else {
            message.setVisibility(View.GONE);
        }
        // Setze linken Button
        if (!TextUtils.isEmpty(_button1Text)) {
            // Below API 11, where the dark holo theme is not applied, the label color is set to
            // white.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                buttonleft.setTextColor(Color.WHITE);
            buttonleft.setText(_button1Text);
            final AlertDialog dialog1 = dialogBuild;
            // Runs the optional callback, then closes the dialog. A null callback still closes it.
            buttonleft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_button1Callback != null) {
                        _button1Callback.callback();
                    }
                    dialog1.dismiss();
                }
            });
            ;
        } else {
            buttonleft.setVisibility(View.GONE);
        }
        // Setze mittleren Button
        if (!TextUtils.isEmpty(_button2Text)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                buttonmiddle.setTextColor(Color.WHITE);
            buttonmiddle.setText(_button2Text);
            final AlertDialog dialog1 = dialogBuild;
            buttonmiddle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_button2Callback != null) {
                        _button2Callback.callback();
                    }
                    dialog1.dismiss();
                }
            });
            ;
            
        } else {
            buttonmiddle.setVisibility(View.GONE);
        }
        // Setze Rechten Button
        if (!TextUtils.isEmpty(_button3Text)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                buttonright.setTextColor(Color.WHITE);
            buttonright.setText(_button3Text);
            final AlertDialog dialog1 = dialogBuild;
            buttonright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_button3Callback != null) {
                        _button3Callback.callback();
                    }
                    dialog1.dismiss();
                }
            });
            
        } else {
            buttonright.setVisibility(View.GONE);
        }
        
        // Dividers follow the visible buttons: the left divider needs the left button, and the
        // right divider needs both the middle and the right button. Example: only buttons 1 and 3
        // set hides the right divider and keeps the left one.
        if (buttonleft.getVisibility() == View.GONE) {
            leftDivider.setVisibility(View.GONE);
        }
        if (buttonright.getVisibility() == View.GONE) {
            rightDivider.setVisibility(View.GONE);
        }
        if (buttonmiddle.getVisibility() == View.GONE) {
            rightDivider.setVisibility(View.GONE);
        }
        
    }
    
    public static void showOptionDialog(Context _context, final ArrayList<OptionDialogItem<String>> _items) {
        // A null or empty list shows nothing.
        if (_items == null || _items.size() <= 0)
            return;
        
        AlertDialog.Builder dialogBuild;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Uses the device-default light theme, unlike the other helpers' dark theme, and needs
            // only a Context.
            dialogBuild = new AlertDialog.Builder(_context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        } else {
            dialogBuild = new AlertDialog.Builder(_context);
        }
        
        // A title is set only when there is exactly one option.
        if (_items.size() == 1) {
            dialogBuild.setTitle(R.string.dialog_option_title);
        }
        
        // Titles are copied in list order, so the clicked index maps straight back to the same
        // entry in _items.
        String[] items = new String[_items.size()];
        for (int i = 0; i < _items.size(); i++) {
            items[i] = _items.get(i).getTitle();
        }
        
        dialogBuild.setItems(items, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog,int which) {
                // WICHTIG:the which argument contains the index position of the selected item
                if (_items.get(which).getCallback() != null) {
                    // Choosing an option closes the list. Options without a callback do nothing
                    // more; otherwise the callback gets the item's value.
                    _items.get(which).getCallback().callback(_items.get(which).getValue());
                }
            }
        });
        dialogBuild.create().show();
    }

    /**
     * Zeigt einen Dialog mit den von aussen konfigurierten Parametern
     * für den Text und die Buttons an. Der Dialog wird nach dem Close bzw. 
     * Cancel automatisch geschlossen.
     * @param _activity
     * @param _customView
     * @param _positiveText
     * @param _positive
     * @param _negativeText
     * @param _negative
     */
    public static AlertDialog showCustomViewDialog(final Activity _activity, View _customView,
            String _positiveText,final ICallback _positive,
            String _negativeText,final ICallback _negative) {
        // A button is added only for non-null text, so an empty string still adds a button.
        // Callbacks are optional, and AlertDialog closes the dialog on any button press.
        AlertDialog.Builder dialogBuild;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            dialogBuild = new AlertDialog.Builder(_activity, AlertDialog.THEME_HOLO_DARK);
        } else {
            dialogBuild = new AlertDialog.Builder(_activity);
        }
        dialogBuild.setView(_customView);
        if (_positiveText != null) {
            dialogBuild.setNegativeButton(_positiveText,new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog,int which) {
                    if (_positive != null) {
                        _positive.callback();
                    }
                }
            });
        }
        if (_negativeText != null) {
            dialogBuild.setPositiveButton(_negativeText,new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog,int which) {
                    if (_negative != null ) {
                        _negative.callback();
                    }
                }
            });
        }
        // Created and shown before returning, so the caller gets a visible dialog it can dismiss
        // later.
        AlertDialog dialog = dialogBuild.create();
        dialog.show();
        return dialog;
    }
}
