/*
 * Shows the signed-in user's account screen: a header with the balance and account text, an
 * expandable list of account functions, and a footer link to the account movements. init() reads
 * the current AccountData from ActiveCardResManager, decides whether it is the location's account,
 * builds the function groups and hands them to NewAccountFunctionsAdapter, which calls back into
 * the public ...OCL and can... methods. Those methods either start a child activity with
 * REQUEST_CODE_ACCOUNT or run a server call in the background. On success or on return, initData()
 * asks SlitteActivity to refresh the account state, and a later OnAccountDataLoaded event rebuilds
 * the screen. Card assignment by NFC goes through prepareNFCRead(), then SlitteActivity delivering
 * the tag to onNFCReceivedFromService(), then setPersonRFID().
 */
package com.Renrivo.android.slitte.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.MyLeadingMarginSpan2;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.slitte.AccountCashCodeChargeActivity;
import com.Renrivo.android.slitte.AccountMovementActivity;
import com.Renrivo.android.slitte.AccountSetupDebitActivity;
import com.Renrivo.android.slitte.AccountTransferMoneyWebActivity;
import com.Renrivo.android.slitte.PayPalWebDialogActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.adapters.NewAccountFunctionsAdapter;
import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.data.model.AccountResult;
import com.Renrivo.android.slitte.data.model.ExpandableGroup;
import com.Renrivo.android.slitte.data.model.TobitCardAssign;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.AccountDataConnector;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.data.ResponseStatusType;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.AnimatedExpandableListView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class NewAccountFragment extends BaseFragment
{
  /**
   * Preset charge amounts as whole-unit strings; debitOCL() and payPalOCL() expect amounts like
   * these as the clicked view's String tag.
   */
  public static final String AMOUNT_10 = "10";
  public static final String AMOUNT_25 = "25";
  public static final String AMOUNT_50 = "50";

  /**
   * Request code used only when opening the wireless settings so the user can switch NFC on.
   */
  private final int REQEST_CODE_NFC = 2442;

  /**
   * Every child activity started from this fragment uses this code, so onActivityResult() can
   * refresh the account after any of them returns.
   */
  public static final int REQUEST_CODE_ACCOUNT = 4224;
  private TextView m_tvHintText = null;
  private TextView m_tvHeadline = null;
  private TextView m_tvAccountInformation = null;
  private TextView m_tvAccountNoData = null;
  private TextView m_tvQRAccountSaldo = null;
  private AnimatedExpandableListView m_elvAccountFunctions = null;
  private LinearLayout m_llQRCodeLayout = null;

  private AccountData m_accountData = null;
  private AccountDataConnector m_adc;
  private PayBitSystemConnector m_pbsc;
  private NewAccountFunctionsAdapter m_functionAdapter = null;
  /**
   * Set when a tag is accepted in onNFCReceivedFromService() and cleared only when the user
   * answers the confirm dialog, so further tag intents are ignored while that dialog is open.
   */
  private boolean m_bCardScanned = false;
  /**
   * Recomputed on each init(): true when the app's location person ID matches the account's person
   * ID, which changes the balance shown and hides the pay and card groups.
   */
  private boolean m_isLocationAccount = false;

  /**
   * Kept so the adapter created in init() gets this fragment as its callback target.
   */
  private NewAccountFragment m_thisFragment = null;

  /**
   * The "hold card" dialog from prepareNFCRead(); onNFCReceivedFromService() dismisses it once a
   * tag arrives.
   */
  private Dialog m_AssignCardDialog = null;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The instance survives configuration changes, so the connectors and loaded account data are
    // not recreated on rotation.
    setRetainInstance(true);
    m_thisFragment = this;
    m_adc = new AccountDataConnector();
    m_pbsc = PayBitSystemConnector.getInstance();
    // Registration must stay paired with the unregister in onDestroy(), otherwise the bus keeps
    // delivering OnAccountDataLoaded to a dead fragment.
    EventBus.getInstance().register(this);
  }

  @Override
  public void onDestroy()
  {
    Logger.enter();
    EventBus.getInstance().unregister(this);
    super.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Logger.enter();
    super.onActivityResult(requestCode, resultCode, data);
    // nach Aufladen, Überweisen oder Auszahlen das Guthaben neu laden
    if (requestCode == REQUEST_CODE_ACCOUNT)
    {
      // The result code is ignored, so the account is refreshed even when the user cancelled the
      // child activity.
      initData(m_isLocationAccount);
    }
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Logger.enter();
    // Layouts are inflated without a parent, so this view gets no layout params from the container
    // at inflate time.
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_account_new, null);
    m_tvAccountNoData = (TextView) view.findViewById(R.id.tvAccountNoData);
    View header = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_account_header, null);
    m_llQRCodeLayout = (LinearLayout) header.findViewById(R.id.llQRCodeLayout);
    m_tvQRAccountSaldo = (TextView) header.findViewById(R.id.tvQRAccountSaldo);
    m_tvAccountInformation = (TextView) header.findViewById(R.id.tvAccountInformation);
    // Needed so the ClickableSpan set by FlowTextHelper in the account text reacts to taps.
    m_tvAccountInformation.setMovementMethod(LinkMovementMethod.getInstance());
    m_tvHintText = (TextView) header.findViewById(R.id.tvText);
    m_tvHeadline = (TextView) header.findViewById(R.id.tvHeadline);
    m_tvHeadline.setVisibility(View.VISIBLE);
    m_elvAccountFunctions = (AnimatedExpandableListView) view.findViewById(R.id.elvAccountFunctions);
    m_tvHintText.setText(R.string.account_hint_pay_by_app);
    // The header and footer are added before any adapter is set, because list views expect headers
    // before setAdapter().
    m_elvAccountFunctions.addHeaderView(header);
    View footer = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_account_footer, null);
    TextView tvAccountMovements = (TextView) footer.findViewById(R.id.tvAccountMovements);
    tvAccountMovements.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        accountMovementOCL();
      }
    });
    m_elvAccountFunctions.addFooterView(footer);
    m_elvAccountFunctions.setGroupIndicator(null);
    m_elvAccountFunctions.setDividerHeight(0);

    return view;
  }

  @Override
  public void onResume()
  {
    Logger.enter();
    super.onResume();
    // A non-null adapter means init() has already run once; the adapter is dropped so init()
    // builds a fresh one instead of reusing the old group list.
    if (m_elvAccountFunctions != null && m_functionAdapter != null)
    {
      m_functionAdapter = null;
      init(true);
    }
  }

  @Override
  public void onPause()
  {
    Logger.enter();
    super.onPause();
  }

  @Subscribe
  public void onAccountDataLoaded(OnAccountDataLoaded _event)
  {
    Logger.enter();
    // Only rebuilds while no account data has been loaded yet; the UI-thread hop is needed because
    // initFragment() touches views.
    if (m_accountData == null && getActivity() != null)
    {
      getActivity().runOnUiThread(new Runnable()
      {
        public void run()
        {
          initFragment();
        }
      });
    }
  }

  public void initFragment()
  {
    Logger.enter();
    init(true);
  }


  /**
   * Fills the whole screen from ActiveCardResManager. With _init true, an existing adapter with
   * the same group count is also set on the list again; with a different count a new adapter is
   * always created and set.
   */
  public void init(boolean _init)
  {
    Logger.enter();
    if (getActivity() != null)
    {
      ((SlitteActivity) getActivity()).hideProgressBar();
      // With no account data, only the "no data" text is shown and the function list is hidden.
      m_accountData = ActiveCardResManager.getInstance().getAccountData();
      if (m_accountData == null)
      {
        m_tvAccountNoData.setVisibility(View.VISIBLE);
        m_elvAccountFunctions.setVisibility(View.GONE);
      }
      else
      {
        m_tvAccountNoData.setVisibility(View.GONE);
        m_elvAccountFunctions.setVisibility(View.VISIBLE);
        m_llQRCodeLayout.setVisibility(View.GONE);
        String hinttext;
        // The "no pay by app" hint is shown only when the settings accept no card (value 0 or
        // less) and the account has used pay by app; otherwise the normal hint is kept.
        if (SlitteApp.getSettings() != null && SlitteApp.getSettings().getAcceptsTobitCard() <= 0 && ActiveCardResManager.getInstance().getAccountData().isPayByAppUsed())
        {
          hinttext = getString(R.string.account_hint_no_pay_by_app, "\"" + getString(R.string.location_name) + "\"");
        }
        else
        {
          hinttext = getString(R.string.account_hint_pay_by_app);
        }
        m_tvHintText.setText(hinttext);
        String headline;
        // The person ID comparison ignores case; missing settings or a missing location person ID
        // both make this a personal account.
        if (SlitteApp.getSettings() != null && SlitteApp.getSettings().getLocationPersonID() != null &&SlitteApp.getSettings().getLocationPersonID().equalsIgnoreCase(m_accountData.getPersonId()))
        {
          m_isLocationAccount = true;
          headline = getString(R.string.account_change_account_location);

        }
        else
        {
          headline = getString(R.string.account_change_account);
          m_isLocationAccount = false;
        }

        m_tvHeadline.setText(headline);
        // Falls back to "Konto" plus an empty last name when no name preferences are stored,
        // leaving a trailing space.
        String name = Preferences.getPreference(SlitteApp.getAppContext(), "facebook_firstname", "Konto") + " " + Preferences.getPreference(SlitteApp.getAppContext(), "facebook_lastname", "");
        String accountAmount;
        // The location account shows getKontostand() while a personal account shows
        // getVerfuegbar(); the chosen string is reused in the account information text below.
        if (m_isLocationAccount)
        {
          accountAmount = StaticMethods.createPriceString(m_accountData.getKontostand(), false);
          m_tvQRAccountSaldo.setText(getString(R.string.account_qrCodeSaldo, accountAmount));
        }
        else
        {
          accountAmount = StaticMethods.createPriceString(m_accountData.getVerfuegbar(), false);
          m_tvQRAccountSaldo.setText(getString(R.string.account_qrCodeSaldo, accountAmount));
        }

        // Group order is fixed: pay, transfer, charging, uncharging, card. For example a personal
        // account with card acceptance 1, pay by app enabled and no Accounting group membership
        // gets four groups (pay, transfer, charging, card), while a location account in the
        // Accounting group gets three (transfer, charging, uncharging).
        ArrayList<ExpandableGroup> m_headers = new ArrayList<ExpandableGroup>();
        if (SlitteApp.getSettings() != null && SlitteApp.getSettings().getAcceptsTobitCard() == 1 && !SlitteApp.getSettings().hasDisablePayByApp() && !m_isLocationAccount)
        {
          m_headers.add(new ExpandableGroup(R.string.pay));
        }
        m_headers.add(new ExpandableGroup(R.string.transfer_money));
        m_headers.add(new ExpandableGroup(R.string.account_charging));
        if (SlitteApp.getSettings() != null && SlitteApp.getSettings().isInUACGroup(-1, "Accounting"))
        {
          m_headers.add(new ExpandableGroup(R.string.account_uncharging));
        }
        if (!m_isLocationAccount)
        {
          m_headers.add(new ExpandableGroup(R.string.account_group_rfid));
        }
        // Reuse is decided only by group count, so a list with the same count but different groups
        // keeps the old adapter's groups.
        if (m_functionAdapter != null && m_functionAdapter.getGroupCount() == m_headers.size())
        {
          m_functionAdapter.notifyDataSetChanged();
          if (_init)
          {
            m_elvAccountFunctions.setAdapter(m_functionAdapter);
          }
        }
        else
        {
          m_functionAdapter = new NewAccountFunctionsAdapter(getActivity(), m_headers, m_thisFragment, m_elvAccountFunctions);
          m_elvAccountFunctions.setAdapter(m_functionAdapter);
        }

        String infoText;
        if (m_accountData.hasSetupDebit())
        {
          infoText = getString(R.string.account_account_information, name, accountAmount, m_accountData.getDebitBank());
        }
        else
        {
          infoText = getString(R.string.account_account_information_no_bank, name, accountAmount);
        }

        Drawable icon = getResources().getDrawable(R.drawable.pba_icon);
        // The left margin is the icon width plus 20 pixels, so the text lines next to the icon
        // start to its right.
        int leftMargin = icon.getIntrinsicWidth() + 20;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // The text uses [ ] around bold text and { } around the link that opens the debit setup;
        // FlowTextHelper strips these markers.
        FlowTextHelper.tryFlowText(infoText, leftMargin, m_tvAccountInformation, display, this);
      }
    }
  }

  /**
   * Does not reload anything here; it asks the hosting SlitteActivity to recheck the account for
   * the given account type.
   */
  private void initData(boolean _location)
  {
    if (getActivity() != null)
    {
      ((SlitteActivity) getActivity()).checkAccountButtonState(_location);
    }
  }

  /**
   * Asks for confirmation only when the account has a card; without one the call does nothing.
   */
  public void blockCardOCL()
  {
    if (m_accountData.hasRFID())
    {
      DialogManager.show(getActivity(), SlitteApp.getAppContext().getString(R.string.account_block_card_dialog_title), SlitteApp.getAppContext().getString(R.string.account_block_card_dialog_text), SlitteApp.getAppContext().getString(R.string.yes), new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          blockCard();
          dialog.dismiss();
        }
      }, SlitteApp.getAppContext().getString(R.string.no), null, false);
    }
  }

  /**
   * The person ID is passed as the task parameter; it is null when no account data is loaded.
   */
  private void blockCard()
  {
    String personID = null;
    if (m_accountData != null)
    {
      personID = m_accountData.getPersonId();
    }
    final ProgressDialog prDialog = DialogManager.showProgressDialog(getActivity(), null, SlitteApp.getAppContext().getString(R.string.account_block_card_load_text));
    @SuppressWarnings("unchecked")
    AsyncTask<String, Void, AccountResult> blockCard = new AsyncTask<String, Void, AccountResult>()
    {
      @Override
      protected AccountResult doInBackground(String... params)
      {
        SlitteDataConnector connector = new SlitteDataConnector();
        // Runs on a background thread; the returned AccountResult carries a status code and a text
        // for the user.
        return connector.lockCard(params[0]);
      }

      @Override
      protected void onPostExecute(AccountResult _value)
      {
        // The progress dialog is closed before the server's status text is shown, whatever the
        // status.
        prDialog.dismiss();
        DialogManager.showOkDialog(getActivity(), _value.getStatusText(), null, false);
        // Status code 0 is treated as success and triggers the account refresh.
        if (_value.getStatusCode() == 0)
        {
          initData(m_isLocationAccount);
        }
      }
    };

    TaskExecutor.executeAsyncTask(blockCard, personID);
  }

  /**
   * Starts card assignment by scanning; assignCardEnterOCL() is the manual alternative with card
   * ID and password.
   */
  public void assignCardOCL()
  {
    Logger.enter();
    prepareNFCRead(false);
  }

  /**
   * The dialog hands back the entered card ID and password, which go to the server unchanged.
   */
  public void assignCardEnterOCL()
  {
    Logger.enter();
    DialogManager.showTobitCardAssignDialog(getActivity(), R.string.account_assign_card_text, new IValueCallback<TobitCardAssign>()
    {
      @Override
      public void callback(TobitCardAssign Value)
      {
        setPersonRFID(Value.getCardID(), Value.getPassword());
      }
    });
  }

  /**
   * Does nothing on devices without NFC. The cancel button stops reading again so tags are no
   * longer routed here.
   */
  private void prepareNFCRead(boolean _btnNewCardClicked)
  {
    Logger.enter();
    if (StaticMethods.isNFCCompatible(SlitteApp.getAppContext()))
    {
      enableNFC();
      m_AssignCardDialog = DialogManager.show(getActivity(), SlitteApp.getAppContext().getString(R.string.account_assign_card_dialog_title), SlitteApp.getAppContext().getString(R.string.account_assign_card_dialog_holdcard), "Abbrechen", new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          disableNFC();
          dialog.dismiss();
        }
      }, false);
    }
  }

  /**
   * enables NFC reading for card assignment, asks the user to switch NFC on if it is off
   */
  private void enableNFC()
  {
    Logger.enter();
    // Marks incoming NFC intents as meant for card assignment; disableNFC() clears the flag.
    SlitteApp.setNfcIntentFromAccount(true);
    try
    {
      NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
      // When NFC is switched off, the user is only offered the wireless settings; reading is not
      // enabled in that case.
      if (!nfcAdapter.isEnabled())
      {
        DialogManager.show(getActivity(), null, SlitteApp.getAppContext().getString(R.string.account_nfc_not_activated_text), SlitteApp.getAppContext().getString(R.string.settings), new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            dialog.dismiss();
            Intent setnfc = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startActivityForResult(setnfc, REQEST_CODE_NFC);
          }
        }, true);
      }
      else
      {
        ((SlitteActivity) getActivity()).enableNFC();
      }
    }
    catch (Exception e)
    {
      // Failures while reaching the NFC adapter are only logged, so the hold-card dialog still
      // appears.
      e.printStackTrace();
      Logger.e(e.getMessage());
    }
  }

  /**
   * stops NFC reading for card assignment
   */
  private void disableNFC()
  {
    // The flag is cleared before the activity stops NFC dispatch.
    Logger.enter();
    SlitteApp.setNfcIntentFromAccount(false);
    ((SlitteActivity) getActivity()).disableNFC();
  }

  /**
   * Called by the hosting activity with an NFC intent. Only tech, tag and NDEF discovery actions
   * are handled, and only while no earlier scan is waiting for confirmation.
   */
  public void onNFCReceivedFromService(Intent _intent)
  {
    Logger.enter();
    if (_intent != null && !m_bCardScanned)
    {
      String strIntentAction = _intent.getAction();
      if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(strIntentAction) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(strIntentAction) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(strIntentAction))
      {
        // Set right away so a second tag intent arriving before the confirm dialog appears is
        // ignored.
        m_bCardScanned = true;
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern =
        { 0, 150, 100, 150, 100 };
        // The pattern alternates off and on durations in milliseconds starting with a 0 ms wait;
        // repeat index -1 plays it once.
        v.vibrate(pattern, -1);
        NFCReader nfcReader = new NFCReader();
        final String strRfId = nfcReader.getDataFromIntent(_intent);
        Logger.e("NFC ID:" + strRfId);
        // The hold-card dialog is closed and reading stopped on the UI thread, because this method
        // touches dialogs.
        if (m_AssignCardDialog != null)
        {
          getActivity().runOnUiThread(new Runnable()
          {
            public void run()
            {
              m_AssignCardDialog.dismiss();
              disableNFC();
            }
          });
        }
        getActivity().runOnUiThread(new Runnable()
        {
          public void run()
          {
            DialogManager.show(getActivity(), SlitteApp.getAppContext().getString(R.string.account_assign_card_dialog_title), SlitteApp.getAppContext().getString(R.string.account_assing_card_confirm_dialog_text), SlitteApp.getAppContext().getString(R.string.yes), new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                dialog.dismiss();
                // Both answers clear the guard flag, so a new scan is accepted again.
                m_bCardScanned = false;
                // A scanned card is assigned without a password, unlike the manual entry path.
                setPersonRFID(strRfId, null);
              }
            }, SlitteApp.getAppContext().getString(R.string.no), new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                dialog.dismiss();
                // Answering no restarts reading and shows the hold-card dialog again.
                m_bCardScanned = false;
                assignCardOCL();
              }
            }, false);
          }
        });
      }
    }
  }

  /**
   * Sends the card ID, the account's person ID and an optional password; on status 0 the account
   * is refreshed as in blockCard().
   */
  private void setPersonRFID(final String _rfid, final String _password)
  {
    String personID = null;
    if (m_accountData != null)
    {
      personID = m_accountData.getPersonId();
    }
    final ProgressDialog prDialog = DialogManager.showProgressDialog(getActivity(), null, SlitteApp.getAppContext().getString(R.string.account_assign_card_load_text));
    @SuppressWarnings("unchecked")
    AsyncTask<String, Void, AccountResult> setPersonRFID = new AsyncTask<String, Void, AccountResult>()
    {
      @Override
      protected AccountResult doInBackground(String... params)
      {
        SlitteDataConnector connector = new SlitteDataConnector();
        // The card ID and password come from the enclosing method, the person ID from the task
        // parameter.
        return connector.setPersonRFID(_rfid, params[0], _password);
      }

      @Override
      protected void onPostExecute(AccountResult _value)
      {
        prDialog.dismiss();
        DialogManager.showOkDialog(getActivity(), _value.getStatusText(), null, false);
        if (_value.getStatusCode() == 0)
        {
          initData(m_isLocationAccount);
        }
      }
    };

    TaskExecutor.executeAsyncTask(setPersonRFID, personID);
  }

  /**
   * Opens the debit setup activity in unload mode for this account.
   */
  public void unLoadOCL()
  {
    Logger.enter();
    Intent intentSetupDebit = new Intent(SlitteApp.getAppContext(), AccountSetupDebitActivity.class);
    intentSetupDebit.putExtra(AccountSetupDebitActivity.INTENT_PERSONID, m_accountData.getPersonId());
    // The flag value 1 tells the setup activity to pay out instead of charging.
    intentSetupDebit.putExtra(AccountSetupDebitActivity.INTENT_UNLOAD_ACCOUNT, 1);

    startActivityForResult(intentSetupDebit, REQUEST_CODE_ACCOUNT);

  }

  /**
   * True only for a strictly positive balance, so a balance of exactly 0 cannot be unloaded.
   */
  public boolean canUnload()
  {
    return m_accountData.getKontostand() > 0f;
  }

  public void showPayByMoneyActivity()
  {
    Logger.enter();
    Intent m_acTransferMoney = new Intent(getActivity(), AccountTransferMoneyWebActivity.class);
    m_acTransferMoney.putExtra(AccountTransferMoneyWebActivity.INTENT_EXTRA_PAYBYAPP, "1");
    m_acTransferMoney.putExtra(AccountTransferMoneyWebActivity.INTENT_PERSONID, m_accountData.getPersonId());
    startActivityForResult(m_acTransferMoney, REQUEST_CODE_ACCOUNT);
  }

  /**
   * True when the balance plus the overdraft limit is above 0. For example -5 + 10 = 5 allows a
   * transfer, while -10 + 10 = 0 does not.
   */
  public boolean canTransferMoney()
  {
    return !(m_accountData.getKontostand() + m_accountData.getDispo() <= 0f);
  }

  public void showTransferMoneyActivity()
  {
    Logger.enter();
    Intent m_acTransferMoney = new Intent(getActivity(), AccountTransferMoneyWebActivity.class);
    m_acTransferMoney.putExtra(AccountTransferMoneyWebActivity.INTENT_PERSONID, m_accountData.getPersonId());
    startActivityForResult(m_acTransferMoney, REQUEST_CODE_ACCOUNT);
  }

  public void cashCodeOCL()
  {
    Logger.enter();
    Intent intentCashCode = new Intent(getActivity(), AccountCashCodeChargeActivity.class);
    intentCashCode.putExtra(AccountCashCodeChargeActivity.INTENT_PERSONID, m_accountData.getPersonId());
    startActivityForResult(intentCashCode, REQUEST_CODE_ACCOUNT);
  }

  public void setupDebitOCL()
  {
    Logger.enter();
    Intent intentSetupDebit = new Intent(SlitteApp.getAppContext(), AccountSetupDebitActivity.class);
    intentSetupDebit.putExtra(AccountSetupDebitActivity.INTENT_PERSONID, m_accountData.getPersonId());
    startActivityForResult(intentSetupDebit, REQUEST_CODE_ACCOUNT);
  }


  /**
   * The amount comes from the clicked view's String tag. With a debit already set up it asks for
   * confirmation and sends the debit; otherwise it opens the debit setup with the amount.
   */
  public void debitOCL(View _view)
  {
    Logger.enter();
    if (_view.getTag() instanceof String)
    {
      if (m_accountData.hasSetupDebit())
      {
        final String amount = (String) _view.getTag();
        final String personID = m_accountData.getPersonId();

        String dialogText = SlitteApp.getAppContext().getString(R.string.account_debbit_confirm, amount, m_accountData.getDebitBank());
        // The format arguments are swapped for English because that text expects the bank first
        // and the amount second.
        if (SlitteApp.getDeviceLanguage().equalsIgnoreCase("English"))
        {
          dialogText = SlitteApp.getAppContext().getString(R.string.account_debbit_confirm, m_accountData.getDebitBank(), amount);
        }

        DialogManager.showYesNoDialog(getActivity(), R.string.charging, dialogText, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            sendDebit(personID, amount);
          }
        }, null, false);
      }
      else
      {
        Intent intentSetupDebit = new Intent(SlitteApp.getAppContext(), AccountSetupDebitActivity.class);
        final String amount = (String) _view.getTag();
        // The whole-unit amount is turned into hundredths before setup, e.g. tag "25" becomes
        // 2500; a non-numeric tag throws NumberFormatException here.
        int tmpAmount = Integer.valueOf(amount) * 100;
        intentSetupDebit.putExtra(AccountSetupDebitActivity.INTENT_PERSONID, m_accountData.getPersonId());
        intentSetupDebit.putExtra(AccountSetupDebitActivity.INTENT_SETUP_DEBIT, tmpAmount);
        startActivityForResult(intentSetupDebit, REQUEST_CODE_ACCOUNT);
      }

    }
    else
    {
      Logger.d("Sollte ein String sein!");
    }
  }

  /**
   * Sends the debit in the background; an empty status text is not shown, and status 0 triggers
   * the account refresh.
   */
  private void sendDebit(final String _personID, final String _amount)
  {
    @SuppressWarnings("unchecked")
    AsyncTask<String, Void, AccountResult> debit = new AsyncTask<String, Void, AccountResult>()
    {
      @Override
      protected AccountResult doInBackground(String... params)
      {
        return m_adc.sendDebitPayment(_personID, _amount);
      }

      @Override
      protected void onPostExecute(AccountResult _value)
      {
        if (!TextUtils.isEmpty(_value.getStatusText()))
        {
          DialogManager.showOkDialog(getActivity(), _value.getStatusText(), null, false);
        }

        if (_value.getStatusCode() == 0)
        {
          initData(m_isLocationAccount);
        }
      }
    };
    TaskExecutor.executeAsyncTask(debit, _personID);
  }

  /**
   * Redeems the code typed in _input on a background thread. Activity, person ID and code are read
   * on the calling thread first, so the worker never touches the views directly.
   */
  public void sendCouponCodeOCL(final EditText _input)
  {
    Logger.enter();
    final Activity activity = getActivity();
    final String personId = m_accountData.getPersonId();
    final String code = _input.getText().toString();
    TaskExecutor.executeAsynchronous(new Runnable()
    {
      @Override
      public void run()
      {
        Logger.enter();
        final AccountResult result = m_adc.useVoucher(activity, personId, code);
        // Success is compared with the ordinal of ResponseStatusType.OK, unlike the plain 0 checks
        // in the other server calls.
        if (result.getStatusCode() == ResponseStatusType.OK.ordinal())
        {
          // The account data is read from ActiveCardResManager right after this call; both run on
          // the worker thread.
          m_pbsc.getAccountData(0, 0, false, null, m_isLocationAccount);
          final AccountData accountData = ActiveCardResManager.getInstance().getAccountData();
          activity.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              Logger.enter();
              // Fields and views are updated only on the UI thread; the input is cleared only
              // after a successful redemption.
              m_accountData = accountData;
              initData(m_isLocationAccount);
              _input.setText("");
            }
          });
        }
        else
        {
          activity.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              DialogManager.showOkDialog(activity, result.getStatusText(), null, false);
            }
          });
        }
      }
    });
  }

  /**
   * Starts the web payment dialog with the amount tag as a string and the person ID; a non-String
   * tag is only logged.
   */
  public void payPalOCL(View _view)
  {
    Logger.enter();
    if (_view.getTag() instanceof String)
    {
      Intent intent = new Intent(getActivity(), PayPalWebDialogActivity.class);
      intent.putExtra("INTENT_EXTRA_AMOUNT", (String)_view.getTag());
      intent.putExtra("INTENT_EXTRA_PERSON_ID", m_accountData.getPersonId());
      startActivityForResult(intent, REQUEST_CODE_ACCOUNT);
    }
    else
    {
      Logger.d("Sollte ein String sein!");
    }
  }

  /**
   * Started without a request code, so returning from the movements list does not refresh the
   * account.
   */
  private void accountMovementOCL()
  {
    Logger.enter();
    startActivity(new Intent(getActivity(), AccountMovementActivity.class));
  }

  /**
   * Sets the account text with bold and clickable parts and a leading margin around the icon; on
   * older platforms it leaves the text view unchanged.
   */
  static class FlowTextHelper
  {
    /**
     * Decided once when the class loads from the platform SDK level.
     */
    private static boolean mNewClassAvailable = false;

    static
    { // check if new Flow class is available (Android >= 2.2)

      if (Integer.valueOf(Build.VERSION.SDK) >= 8)
      {

        mNewClassAvailable = true;

      }

    }

    public static void tryFlowText(String text, int margin, TextView messageView, Display display, final NewAccountFragment _fragment)
    {

      if (mNewClassAvailable)
      {

        // The HTML is turned into plain text first, so any HTML styling is lost and only the
        // marker-based spans remain.
        String s = Html.fromHtml(text).toString();
        int firstIndex = s.indexOf("[");
        int lastIndex = s.indexOf("]");
        String s1 = s.replace("[", "").replace("]", "");
        // Click positions are taken after the brackets are removed. For example in "ab{cd}" the
        // brace is at 2 and the closing brace at 5; once both are removed "cd" runs from 2 up to 5
        // - 1 = 4, which is the span below.
        int firstIndexClick = s1.indexOf("{");
        int lastIndexClick = s1.indexOf("}");
        String s2 = s1.replace("{", "").replace("}", "");
        SpannableString ss = new SpannableString(s2);
        ClickableSpan myClickableSpan = new ClickableSpan()
        {
          @Override
          public void onClick(View widget)
          {
            _fragment.setupDebitOCL();
          }

          @Override
          public void updateDrawState(TextPaint ds)
          {
            ds.setColor(Color.parseColor("#545454"));
            ds.setUnderlineText(true);
          }
        };
        // The clickable part opens the debit setup on the given fragment.
        ss.setSpan(myClickableSpan, firstIndexClick, lastIndexClick - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The bold span uses the bracket positions found in the text before any markers were
        // removed.
        ss.setSpan(new StyleSpan(Typeface.BOLD), firstIndex, lastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The margin span runs over the whole text and is built with 4 and the icon margin.
        ss.setSpan(new MyLeadingMarginSpan2(4, margin), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(ss);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageView.getLayoutParams();

        // Clears the RIGHT_OF rule so the text view is no longer placed beside another view and
        // can wrap under the icon.
        params.getRules()[RelativeLayout.RIGHT_OF] = 0;

      }

    }

  }

  /**
   * Click handler that switches between the personal and the location account. It changes state
   * only when the requested type differs from the current one, then asks the activity to recheck
   * the account and shows its progress bar until init() hides it.
   */
  private class ChangeToLocationAccountOCL implements View.OnClickListener
  {
    private boolean m_business = false;

    protected ChangeToLocationAccountOCL(boolean _business)
    {
      m_business = _business;
    }

    @Override
    public void onClick(View v)
    {
      Logger.enter();
      if (m_isLocationAccount != m_business)
      {
        m_isLocationAccount = m_business;
        initData(m_isLocationAccount);
        ((SlitteActivity) getActivity()).showProgressBar();
      }
    }
  }
}
