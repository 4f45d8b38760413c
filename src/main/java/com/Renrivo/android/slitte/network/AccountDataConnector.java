/*
 * Talks to account web services: it redeems vouchers, loads the account by direct debit, fetches a
 * month's account data and sends money transfers. The voucher and debit calls build JSON requests
 * through the inherited sendRequest and map the ResponseStatus into an AccountResult, using -1 and
 * a localized message for no network or failure. The account-data and transfer calls build HTTP
 * requests directly with credentials from preferences, read a gzip-compressed XML body and parse
 * it with the SAX feed parser. They return null on a non-200 status or an exception.
 */
package com.Renrivo.android.slitte.network;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.SAXParser.AndroidSaxFeedParser;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.AccountData;
import com.Renrivo.android.slitte.data.model.AccountResult;
import com.Renrivo.android.slitte.data.model.TransferMoneyStatus;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AccountDataConnector extends NetworkConnectorInterface
{
    /**
     * Guards the transfer parse so that an overlapping call on this instance skips parsing and
     * returns null.
     */
    private boolean m_fTransferMoneyIsRunning = false;

    // region Public Methods

    public AccountResult useVoucher(Activity _activity, String _strPersonId, String _strVoucherCode)
    {
        Logger.enter();
        AccountResult retval = new AccountResult();
        // Without a connection, no request is made and the downloading flag is not touched.
        if (!StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
        {
            retval.setStatusCode(-1);
            retval.setStatusMessage(SlitteApp.getAppContext().getString(R.string.no_connection_dialog_text));
        }
        else
        {
            setIsDownloading(true);
            try
            {
                JSONObject jsonRequest = new JSONObject();
                // The two request methods differ only in the first argument to getRequestData, the
                // service type and the method name.
                jsonRequest.put("ReqData", getRequestData(false, Globals.eDataTypes.None));
                // A null person id or voucher code is sent as an empty string instead of being
                // omitted.
                jsonRequest.put("PersonID", (_strPersonId == null) ? "" : _strPersonId);
                jsonRequest.put("VoucherCode", (_strVoucherCode == null) ? "" : _strVoucherCode);

                JSONObject jsonResponse = sendRequest(eWebServiceType.BARFORCE_ORDER, "UseVoucher", jsonRequest, true);

                if (jsonResponse != null && jsonResponse.has("ResponseStatus"))
                {
                    JSONObject jsonResponseStatus = jsonResponse.getJSONObject("ResponseStatus");
                    ResponseStatus responseStatus = new ResponseStatus(jsonResponseStatus);

                    retval.setStatusCode(responseStatus.getStatusCode());
                    retval.setStatusMessage(responseStatus.getStatusMessage());

                    // Returns any server status unchanged, including error codes, so the caller
                    // must check the status code and not only for -1.
                    return retval;
                }
                else
                {
                    if (!isDataTransferStoped())
                    {
                        Logger.w("UseVoucher-Response == null");
                    }
                }
            }
            catch (Throwable e)
            {
                Logger.e(ExceptionUtils.getStackTrace(e));
                AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(
                        ExceptionUtils.getStackTrace(e), false);
            }

            // Reached on a missing ResponseStatus or an exception; either way the caller gets -1
            // and the coupon failure text.
            setIsDownloading(false);
            retval.setStatusCode(-1);
            retval.setStatusMessage(SlitteApp.getAppContext().getString(R.string.account_coupon_code_failure));
        }

        return retval;
    }

    public AccountResult sendDebitPayment(String _strPersonId, String _amount)
    {
        Logger.enter();
        AccountResult retval = new AccountResult();
        if (!StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()))
        {
            retval.setStatusCode(-1);
            retval.setStatusMessage(SlitteApp.getAppContext().getString(R.string.no_connection_dialog_text));
        }
        else
        {
            setIsDownloading(true);
            try
            {
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("ReqData", getRequestData(true, Globals.eDataTypes.None));
                jsonRequest.put("PersonID", (_strPersonId == null) ? "" : _strPersonId);
                // The amount is passed as the caller's string, with no null replacement, unlike
                // the person id.
                jsonRequest.put("Amount", _amount);

                JSONObject jsonResponse = sendRequest(eWebServiceType.BARFORCE, "LoadAccount", jsonRequest, true);

                if (jsonResponse != null && jsonResponse.has("ResponseStatus"))
                {
                    JSONObject jsonResponseStatus = jsonResponse.getJSONObject("ResponseStatus");
                    ResponseStatus responseStatus = new ResponseStatus(jsonResponseStatus);

                    retval.setStatusCode(responseStatus.getStatusCode());
                    retval.setStatusMessage(responseStatus.getStatusMessage());

                    return retval;
                }
                else
                {
                    if (!isDataTransferStoped())
                    {
                        Logger.w("sendDebitPayment-Response == null");
                    }
                }
            }
            catch (Throwable e)
            {
                Logger.e(ExceptionUtils.getStackTrace(e));
                AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(
                        ExceptionUtils.getStackTrace(e), false);
            }

            setIsDownloading(false);
            retval.setStatusCode(-1);
            // Same fallback as useVoucher, but with the debit failure text.
            retval.setStatusMessage(SlitteApp.getAppContext().getString(R.string.account_debit_failure));
        }
        return retval;
    }

    /**
     * Returns the parsed account data for the given month and year, or null on an HTTP error, a
     * non-200 status or a parse failure. With _locationAccount set, the location's person id from
     * the settings is added when settings exist.
     */
    public AccountData loadAccountDataForDate(int _iMonth, int _iYear, boolean _locationAccount)
    {
        Logger.enter();

        AccountData newAccountData = null;

        String strFBAccessToken = Preferences.getPreference(
                SlitteApp.getAppContext(),
                "facebook_access_token", null);
        String strFBUserId = Preferences.getPreference(SlitteApp.getAppContext(),
                "facebook_id", "");
        String strUserName = Preferences.getPreference(SlitteApp.getAppContext(),
                "user_name", "");
        String strPassword = Preferences.getPreference(SlitteApp.getAppContext(),
                "password", "");

        String locationPersonID = null;
        if (_locationAccount)
        {
            if (SlitteApp.getSettings() != null)
            {
                locationPersonID = SlitteApp.getSettings().getLocationPersonID();
            }
        }

        List<NameValuePair> nameValuePairs = new ArrayList<>();

        // Username and password take precedence over the social login token here;
        // getTransferMoneyResponse checks them in the opposite order.
        if (!TextUtils.isEmpty(strUserName) && !TextUtils.isEmpty(strPassword))
        {
            String strMD5Password = StaticMethods.createMD5Password(strPassword);
            nameValuePairs.add(new BasicNameValuePair("nickname", strUserName));
            nameValuePairs.add(new BasicNameValuePair("password", strMD5Password));
        }
        else if (!TextUtils.isEmpty(strFBAccessToken) && !TextUtils.isEmpty(strFBUserId))
        {
            nameValuePairs.add(new BasicNameValuePair("accessToken", strFBAccessToken));
            nameValuePairs.add(new BasicNameValuePair("FacebookID", strFBUserId));
        }

        // The null check comes first because TextUtils.isEmpty alone would also be true for null.
        if (locationPersonID != null && !TextUtils.isEmpty(locationPersonID))
        {
            nameValuePairs.add(new BasicNameValuePair("LocationPersonID", locationPersonID));
        }

        // The version code, device id and app name are always sent, even when no credential pair
        // was added.
        nameValuePairs.add(new BasicNameValuePair("vintern", Integer.toString(StaticMethods.getVersionCode(SlitteApp
                .getAppContext()))));

        nameValuePairs.add(new BasicNameValuePair("id", DeviceIdentifier
                .getDeviceIdentifier(SlitteApp
                        .getAppContext())));
        nameValuePairs.add(new BasicNameValuePair("appname", SlitteApp.getAppName()));

        // Month and year are forwarded as given, without range checks.
        int iMonth = _iMonth;
        int iYear = _iYear;

        nameValuePairs.add(new BasicNameValuePair("month", Integer.toString(iMonth)));
        nameValuePairs.add(new BasicNameValuePair("year", Integer.toString(iYear)));

        HttpPost postRequest;
        postRequest = new HttpPost("https://club.example/login/TobitNETApp/GetAccountData.aspx?");

        try
        {
            // If encoding fails, the request is still sent without a body.
            postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        }
        catch (UnsupportedEncodingException e)
        {
            // writing error to Log
            e.printStackTrace();
        }

        DefaultHttpClient client = new DefaultHttpClient();

        // prepare the http connection
        try
        {
            HttpResponse response;
            response = client.execute(postRequest);
            int iStatusCode = response.getStatusLine().getStatusCode();
            if (iStatusCode == HttpStatus.SC_OK)
            {
                // The body is always read as gzip; a plain response makes GZIPInputStream throw,
                // which the catch below turns into null.
                InputStream input = new GZIPInputStream(response.getEntity()
                        .getContent());

                newAccountData = new AndroidSaxFeedParser(input).parseAccountData();
            }
        }
        catch (Throwable t)
        {
            Logger.e(ExceptionUtils.getStackTrace(t));
            AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(
                    ExceptionUtils.getStackTrace(t), false);
        }

        return newAccountData;
    }

    /**
     * Sends a transfer of the given amount in cents to the receiver with a subject, as GET query
     * parameters, and returns the parsed status. It returns null on a non-200 status or an I/O
     * error.
     */
    public TransferMoneyStatus getTransferMoneyResponse(int _iTransferValueInCent, String _strReceiver,
                                                        String _strSubject)
    {
        Logger.enter();

        String strFBAccessToken = Preferences.getPreference(SlitteApp.getAppContext(),
                "facebook_access_token", "");
        String strFBUserId = Preferences.getPreference(SlitteApp.getAppContext(),
                "facebook_id",
                "");
        String strUserName = Preferences.getPreference(SlitteApp.getAppContext(),
                "user_name", "");
        String strPassword = Preferences.getPreference(SlitteApp.getAppContext(),
                "password", "");

        String strURL = "https://club.example/login/TobitNETApp/Ueberweisung.aspx";
        // The token and id go into the URL as they are, while the nickname and hashed password go
        // through Uri.encode.
        if (!TextUtils.isEmpty(strFBAccessToken) && !TextUtils.isEmpty(strFBUserId))
        {
            strURL += "?accessToken=" + strFBAccessToken;
            strURL += "&FacebookID=" + strFBUserId;
        }
        else if (!TextUtils.isEmpty(strUserName) && !TextUtils.isEmpty(strPassword))
        {
            String strMD5Password = StaticMethods.createMD5Password(strPassword);
            strURL += "?nickname=" + Uri.encode(strUserName);
            strURL += "&password=" + Uri.encode(strMD5Password);
        }
        // Appended with "&" on the assumption that one of the credential branches above has
        // already added the "?".
        strURL += "&AmountCent=" + _iTransferValueInCent;
        // The receiver and subject go through the app's own text conversion instead of Uri.encode.
        strURL += "&Empfaenger=" + StaticMethods.convertTextForTransferMoney(_strReceiver);
        strURL += "&Verwendungszweck=" + StaticMethods.convertTextForTransferMoney(_strSubject);
        HttpGet getRequest = new HttpGet(strURL);

        getRequest.setHeader("Content-Type", "text/xml; charset=utf-8");

        DefaultHttpClient httpClient = new DefaultHttpClient();

        TransferMoneyStatus ueberweisungStatus = null;

        try
        {
            HttpResponse response = httpClient.execute(getRequest);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                InputStream inputStream = new GZIPInputStream(response.getEntity()
                        .getContent());

                AndroidSaxFeedParser androidSaxFeedParser = new AndroidSaxFeedParser(
                        inputStream);

                // If the flag is already set, ueberweisungStatus stays null and that null is
                // returned after the flag is cleared.
                if (!m_fTransferMoneyIsRunning)
                {
                    m_fTransferMoneyIsRunning = true;
                    ueberweisungStatus = androidSaxFeedParser.parseTransferMoneyStatus();
                }
                m_fTransferMoneyIsRunning = false;

                return ueberweisungStatus;
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Non-200 responses and caught exceptions both end here; other exceptions, such as parser
        // runtime errors, propagate to the caller.
        return null;
    }

    // endregion
}
