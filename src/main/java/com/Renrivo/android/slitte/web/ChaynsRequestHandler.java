/*
 * Receives encoded command strings from the embedded web page, parses each into a numeric command
 * and a list of raw arguments, and dispatches it to a handler. The handlers drive native features:
 * tab and album navigation, dialogs, media, geolocation, calendar events, pickers, QR codes, NFC,
 * Bluetooth, beacons and permissions. chaynsCall is the single entry point, and it maps the
 * leading number to a ChaynsCommands constant by ordinal. Handlers strip quotes, spaces or
 * parentheses from their arguments, and many report back by loading a javascript: URL that calls a
 * page function named by the caller. Some handlers instead store the callback name on the
 * HTML5WebView and start an activity or manager whose result arrives later. The only state held is
 * the activity, context, web-view and progress-bar references set by whichever constructor was
 * used.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.barcode.core.BarcodeUtils;
import com.Renrivo.android.database.manager.DBBeaconHistoryManager;
import com.Renrivo.android.database.manager.DBBeaconManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.BarcodeActivity;
import com.Renrivo.android.slitte.FullScreenImageActivity;
import com.Renrivo.android.slitte.FullScreenVideoActivity;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.BeaconModel;
import com.Renrivo.android.slitte.data.model.Event;
import com.Renrivo.android.slitte.data.model.GlobalInformation;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.dialog.SlitteDatePicker;
import com.Renrivo.android.slitte.dialog.SlitteTimePicker;
import com.Renrivo.android.slitte.events.OnHideInterComMenuBtnEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.fragments.URLFragement;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one screen, and the constructor used decides which references are set. Many
 * handlers test the web-view field for null and then do nothing when it is unset.
 */
public class ChaynsRequestHandler {

    /**
     * LOG TAG
     */
    private static final String   TAG                  = ChaynsRequestHandler.class.getSimpleName();
    /**
     * Request code that fileChooser passes to startActivityForResult. The activity's
     * onActivityResult sees this value when the picked or captured image comes back, so it must
     * differ from the other request codes that activity handles.
     */
    public static final int       INTENT_IMAGE_CHOOSER = 8247;
    /**
     * Analytics label that chaynsCall sends when the command number has no matching ChaynsCommands
     * constant.
     */
    private static final String   LABEL_UNKNOWN_CMD    = "LABEL_UNKNOWN_CMD";
    /**
     * Pull-to-refresh wrapper around the page. Most javascript: replies are loaded through it, and
     * callback names for later results are stored on it.
     */
    private HTML5WebView          m_html5WebView       = null;
    /**
     * Fallback wait indicator for showWaitcursor when the activity is not a SlitteActivity; only
     * the third constructor sets it.
     */
    private ProgressBar           m_pbWaiting          = null;
    private Context               m_context            = null;
    private Activity              m_Activity           = null;
    /**
     * Inner WebView taken from the wrapper. Only dateTimePicker loads its replies through this
     * field rather than through m_html5WebView.
     */
    private WebView               m_webView            = null;

    /**
     * Activity-only form: both web-view fields stay null. Handlers that check the wrapper then do
     * nothing, and commands that answer the page need one of the other constructors.
     */
    public ChaynsRequestHandler(Activity _activity)
    {
        super();
        Logger.enter();
        m_Activity = _activity;
        m_context = _activity;
    }

    /**
     * Takes the activity and the wrapper separately and sets no progress bar, so showWaitcursor
     * only has an effect when the activity is a SlitteActivity.
     */
    public ChaynsRequestHandler(Activity _activity, HTML5WebView _html5WebView)
    {
        super();
        m_context = _activity;
        m_Activity = _activity;
        m_html5WebView = _html5WebView;
        m_webView = m_html5WebView.getRefreshableView();
    }

    /**
     * Takes the activity from the web view's context, which must therefore be an Activity; any
     * other context makes the cast throw ClassCastException.
     */
    public ChaynsRequestHandler(HTML5WebView _html5WebView, ProgressBar _pbWaiting)
    {
        super();
        Logger.enter();
        m_html5WebView = _html5WebView;
        m_pbWaiting = _pbWaiting;

        m_context = m_html5WebView.getContext();
        m_Activity = (Activity) m_context;
        m_webView = m_html5WebView.getRefreshableView();
    }

    public void chaynsCall(String _strCall)
    {
        Logger.enter();
        if (TextUtils.isEmpty(_strCall) == false)
        {
            String[] straSplit;
            ArrayList<String> alParams = new ArrayList<String>();
            ChaynsCommands eCommand;
            String strTemp = _strCall;
            int cmdId;

            // Uri.decode runs first, so percent-encoded prefixes and commas are recognised. Each
            // replace removes every occurrence of its text, not only a leading one.
            strTemp = Uri.decode(strTemp).replace("slitte://", "").replace("chayns://", "").replace("chaynsCall(", "");

            // Drops the last character, which is expected to be the closing parenthesis. The
            // remainder must not be empty here, or substring throws
            // StringIndexOutOfBoundsException.
            strTemp = strTemp.substring(0, strTemp.length() - 1);

            // split on commas outside of double or single quotes, whichever yields fewer parts
            String[] straSplitDoubleQuotes = strTemp.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
            String[] straSplitSingleQuotes = strTemp.split(",(?=([^']*'[^']*')*[^']*$)");

            // Example: for 5,'a,b' the double-quote pattern gives three parts, because no double
            // quotes protect the inner comma. The single-quote pattern gives two parts, so the
            // single-quote result is used. When both give the same count, the single-quote result
            // wins.
            if (straSplitDoubleQuotes.length < straSplitSingleQuotes.length){
                straSplit = straSplitDoubleQuotes;
            } else {
                straSplit = straSplitSingleQuotes;
            }

            if (straSplit.length > 0)
            {
                // The first part must be a plain integer. Text such as ' 3' or 'x' makes
                // Integer.valueOf throw NumberFormatException out of this method.
                cmdId = Integer.valueOf(straSplit[0]);
                // Valid ids run from 0 through values().length - 1. Any other id is only reported
                // to analytics, with the id as the event value, and the call is otherwise ignored.
                if (cmdId < 0 || cmdId > ChaynsCommands.values().length -1 )
                {
                    AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendEvent("CAT_EVENT", "ChaynsRequestHandler", LABEL_UNKNOWN_CMD, cmdId);
                }
                else
                {

                    // The lookup is by ordinal, so the numbers the page sends depend on the
                    // declaration order of ChaynsCommands.
                    eCommand = ChaynsCommands.values()[cmdId];
                    // Arguments are the remaining parts in order, still raw. Surrounding quotes,
                    // leading spaces and parentheses are left for each handler to remove.
                    for (int i = 1; i < straSplit.length; i++)
                    {
                        alParams.add(straSplit[i]);
                    }

                    // Most cases need at least one argument and ignore the call otherwise.
                    // SELECT_INTERCOM, HIDE_CAPTIONBUTTON, HIDE_BACKBUTTON, FACEBOOK_CONNECT,
                    // VIBRATE and NAVIGATEBACK run without arguments. SHOW_CAPTIONBUTTON and
                    // SELECT_TAB_WITH_PARAMS need at least two.
                    switch (eCommand)
                    {
                    case ENABLE_PTR: {
                        if(alParams.isEmpty() == false) {
                            // Boolean.parseBoolean ignores case but yields false for anything
                            // other than true. A quoted 'true', or one with a leading space,
                            // therefore turns pull-to-refresh off.
                            enablePTR(Boolean.parseBoolean(alParams.get(0)));
                        }
                        break;
                    }
                    case SHOW_WAITCURSOR: {
                        // Spaces are removed before parsing, so ' true' works, but quotes are not,
                        // so 'true' in quotes reads as false.
                        if(alParams.isEmpty() == false)
                            showWaitcursor(Boolean.parseBoolean(alParams.get(0).replace(" ", "")));
                        break;
                    }
                    case SELECT_TAB: {
                        if(alParams.isEmpty() == false)
                            selectTab(alParams.get(0), null);

                        break;
                    }
                    case SELECT_ALBUM: {
                        if(alParams.isEmpty() == false)
                            selectAlbum(alParams.get(0));
                        break;
                    }
                    case SHOW_PICTURE: {
                        if(alParams.isEmpty() == false)
                            selectPicture(alParams.get(0));

                        break;
                    }
                    case EXTERNAL_LINK: {
                        if(alParams.isEmpty() == false)
                            startExternalLink(alParams.get(0));
                        break;
                    }
                    case REQUEST_GEO_LOCATION: {
                        if(alParams.isEmpty() == false) {
                            requestLiveGeolocation(alParams.get(0));
                        }
                        break;
                    }
                    case SELECT_INTERCOM: {
                        // Needs no argument. It reuses selectTab with a fixed name, which also
                        // posts the event that hides the intercom menu button.
                        selectTab("intercom", null);

                        break;
                    }
                    case SHOW_CAPTIONBUTTON: {
                        if (alParams.size() > 1)
                            ShowOrHideCaptionButton(true, alParams.get(0), alParams.get(1));
                        break;
                    }
                    case HIDE_CAPTIONBUTTON: {
                        ShowOrHideCaptionButton(false, null, null);
                        break;
                    }
                    case SHOW_BACKBUTTON: {
                        if(alParams.isEmpty() == false)
                        {
                            ShowOrHideBackButton(true, alParams.get(0));
                        }
                        break;
                    }
                    case HIDE_BACKBUTTON: {
                        ShowOrHideBackButton(false, null);
                        break;
                    }
                    case SELECT_TAB_WITH_PARAMS: {
                        if (alParams.size() > 1)
                            selectTab(alParams.get(0), alParams.get(1));
                        break;
                    }
                    case FACEBOOK_CONNECT: {
                        // Login starts only when SlitteApp.isSlittePro() and isKioskMode() are
                        // both false and the kiosk net-payment preference is off. Otherwise the
                        // command is dropped and the page gets no reply.
                        boolean bNetPaymentActivatedForKioskMode = Preferences.getPreference(SlitteApp.getAppContext(), "net_payment_activated_for_kiosk_mode", false);
                        if (!SlitteApp.isSlittePro() && !SlitteApp.isKioskMode()
                            && !bNetPaymentActivatedForKioskMode)
                            facebookConnect();
                        break;
                    }
                    case REQUEST_PERMISSIONS: {
                        if(alParams.isEmpty() == false) {
                            // Same gate as FACEBOOK_CONNECT. REQUEST_PERMISSIONS_SILENT below has
                            // no such gate.
                            boolean bNetPaymentActivatedForKioskMode = Preferences.getPreference(SlitteApp.getAppContext(), "net_payment_activated_for_kiosk_mode", false);
                            if (!SlitteApp.isSlittePro() && !SlitteApp.isKioskMode()
                                && !bNetPaymentActivatedForKioskMode)
                                requestPermissions(alParams);
                        }
                        break;
                    }
                    case REQUEST_PERMISSIONS_SILENT:
                    {
                        if(!alParams.isEmpty())
                        {
                            requestPermissionSilent(alParams);
                        }
                        break;
                    }
                    case SHOW_VIDEO: {
                        if (alParams.isEmpty() == false)
                            showVideo(alParams.get(0));
                        break;
                    }
                    case SHOW_DIALOG: {
                        if (alParams.isEmpty() == false)
                            showDialog(alParams);
                        break;
                    }
                    case IS_UACMEMBER: {
                        if (alParams.isEmpty() == false)
                            isUACMember(alParams);
                        break;
                    }
                    case GET_GLOBAL_INFORMATION: {
                        if (alParams.isEmpty() == false)
                            getGlobalInformation(alParams);
                        break;
                    }
                    case VIBRATE: {
                        // Runs even with no arguments, in which case vibrate uses its 200 ms
                        // default.
                        vibrate(alParams);
                        break;
                    }
                    case NAVIGATEBACK: {
                        navigateBack();
                        break;
                    }
                    case FILE_CHOOSER:{
                        if(alParams.isEmpty() == false)
                            fileChooser(alParams);
                        break;
                    }
                    case PLAYBACK_CONTROL_SET_STREAMURL:{
                        if(alParams.isEmpty() == false)
                            setStreamURL(alParams);
                        break;
                    }
                    case PLAYBACK_CONTROL_SHOW_PLAY_ICON:{
                        if(alParams.isEmpty() == false)
                            setPlayPauseIcon(alParams);
                        break;
                    }
                    case PLAYBACK_CONTROL_PLAYPAUSE:{
                        if(alParams.isEmpty() == false)
                            setPlayPause(alParams);
                        break;
                    }
                    case SET_APP_SETTINGS: {
                        if(alParams.isEmpty() == false)
                            setSettings(alParams);
                        break;
                    }
                    case SAVE_EVENT:{
                        if(alParams.isEmpty() == false)
                            saveEvent(alParams);
                        break;
                    }
                    case DATETIME_PICKER:{
                        if(alParams.isEmpty() == false)
                            dateTimePicker(alParams);
                        break;
                    }
                    case SHOW_URL:{
                        if(alParams.isEmpty() == false)
                            showURL(alParams);
                        break;
                    }
                    case GET_SLITTE_DATA:{
                        if(alParams.isEmpty() == false)
                            getSlitteData(alParams);
                        break;
                    }
                    case CREATE_QR_CODE:{
                        if(alParams.isEmpty() == false)
                            createQRCode(alParams);
                        break;
                    }
                    case SCAN_QR_CODE:{
                        if(alParams.isEmpty() == false)
                            scanQRCode(alParams);
                        break;
                    }
                    case GET_BEACONHISTORY:{
                        if(alParams.isEmpty() == false)
                            getBeaconHistory(alParams);
                        break;
                    }
                    case NFC_CALLBACK_PERSONID: {
                        if(alParams.isEmpty() == false)
                            setNFCCallbackPersonID(alParams);
                        break;
                    }
                    case NFC_CALLBACK_RFID: {
                        if(alParams.isEmpty() == false)
                            setNFCCallbackRfid(alParams);
                        break;
                    }
                    case GET_BEACONS: {
                        if(alParams.isEmpty() == false)
                            getBeacons(alParams);
                        break;
                    }
                    case BLUETOOTH_SEARCH: {
                        if(alParams.isEmpty() == false)
                            bluetoothSearch(alParams);
                        break;
                    }
                    case BLUETOOTH_CONNECT: {
                        if(alParams.isEmpty() == false)
                            bluetoothConnect(alParams);
                        break;
                    }
                    case BLUETOOTH_WRITE: {
                        if(alParams.isEmpty() == false)
                            bluetoothWrite(alParams);
                        break;
                    }
                    case BLUETOOTH_ENABLE: {
                        if(alParams.isEmpty() == false)
                            enableBluetooth(alParams);
                        break;
                    }
                    case BLUETOOTH_ENABLED: {
                        if(alParams.isEmpty() == false)
                            bluetoothEnabled(alParams);
                        break;
                    }
                    case BEACON_MONITORING_STATUS: {
                        if(alParams.isEmpty() == false)
                            getBeaconMonitoringStatus(alParams);
                        break;
                    }
                    default:
                        break;
                    }
                }
            }
        }
    }

    public void ShowOrHideBackButton(boolean _bShow, String _strFunction) {
        Logger.enter();
        if (m_html5WebView != null) {
            String strUrl = "slitte://";
            if (_bShow) {
                strUrl += "showBackButton," + _strFunction.substring(1, _strFunction.length()-1);
            } else {
                strUrl += "hideBackButton";
            }
            m_html5WebView.initURLTabBackEvent(strUrl);
        }
    }

    public void ShowOrHideCaptionButton(boolean _bShow, String _strName, String _strFunction) {
        Logger.enter();
        if (m_html5WebView != null) {
            String strUrl = "slitte://";
            if (_bShow)
                strUrl += "ShowCaptionButton="
                        + _strName.substring(1, _strName.length()-1)
                        + "," + _strFunction.substring(1, _strFunction.length()-1);
            else {
                strUrl += "HideCaptionButton";
            }
            m_html5WebView.initURLTabCaptionButton(strUrl);
        }
    }

    public void selectPicture(String _strPictureUrl) {
        Logger.enter();
        if (TextUtils.isEmpty(_strPictureUrl) == false) {
            _strPictureUrl = _strPictureUrl.replace("'", "").replace(" ", "");
            if (!_strPictureUrl.startsWith("http://") && !_strPictureUrl.startsWith("https://"))
                _strPictureUrl = "http://" + _strPictureUrl;

            Intent intent = new Intent(m_context, FullScreenImageActivity.class);
            intent.putExtra("INTENT_EXTRA_URL", Uri.parse(_strPictureUrl).toString());
            m_context.startActivity(intent);
        }
    }

    /**
     * Applies the same URL normalisation as selectPicture, then opens the full-screen video
     * activity with the URL in INTENT_EXTRA_URL.
     */
    public void showVideo(String _strVideoUrl) {
        Logger.enter();
        if (TextUtils.isEmpty(_strVideoUrl) == false) {
            _strVideoUrl = _strVideoUrl.replace("'", "").replace(" ", "");

            if (!_strVideoUrl.startsWith("http://") && !_strVideoUrl.startsWith("https://"))
                _strVideoUrl = "http://" + _strVideoUrl;

            Intent intent = new Intent(m_context, FullScreenVideoActivity.class);
            intent.putExtra("INTENT_EXTRA_URL", Uri.parse(_strVideoUrl).toString());
            m_context.startActivity(intent);
        }
    }

    /**
     * Enabled means pulling from the top only; this method offers no mode for pulling from the
     * bottom.
     */
    public void enablePTR(boolean _bEnabled) {
        Logger.enter();
        if (m_html5WebView != null) {
            if (_bEnabled)
                m_html5WebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            else
                m_html5WebView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * The SlitteActivity's own progress bar takes priority. The separate ProgressBar is used only
     * when the activity is not a SlitteActivity, and with neither available the call does nothing.
     */
    public void showWaitcursor(boolean _bShow) {
        Logger.enter();
        if (m_Activity != null && m_Activity instanceof SlitteActivity) {
            if (_bShow)
                ((SlitteActivity)m_Activity).showProgressBar();
            else
                ((SlitteActivity)m_Activity).hideProgressBar();
        }
        else if (m_pbWaiting != null){
            if (_bShow)
                m_pbWaiting.setVisibility(View.VISIBLE);
            else
                m_pbWaiting.setVisibility(View.GONE);
        }
    }

    /**
     * Both values arrive raw. The optional URL parameters lose their first and last characters,
     * which are their quotes. The tab name loses every single quote, while double quotes are kept.
     * Example: 'news' with 'id=4' posts OnSelectTapEvent(news, id=4).
     */
    public void selectTab(String _strTab, String _strUrlParams) {
        Logger.enter();
        if (TextUtils.isEmpty(_strTab) == false) {
            if (!TextUtils.isEmpty(_strUrlParams))
            {
               _strUrlParams = _strUrlParams.substring(1, _strUrlParams.length() - 1);
            }

            _strTab = _strTab.replace("'", "");

            // The name is matched ignoring case. For this name only, the hide-button event is
            // posted before the tab-selection event.
            if (_strTab.equalsIgnoreCase("intercom"))
                EventBus.getInstance().post(new OnHideInterComMenuBtnEvent());

            EventBus.getInstance().post(new OnSelectTapEvent(_strTab, _strUrlParams));
        }
    }

    /**
     * Only single quotes are stripped. The rest of the album value reaches the OnSelectAlbumEvent
     * subscribers unchanged.
     */
    public void selectAlbum(String _strAlbum) {
        Logger.enter();
        if (TextUtils.isEmpty(_strAlbum) == false) {
            _strAlbum = _strAlbum.replace("'", "");

            EventBus.getInstance().post(new OnSelectAlbumEvent(_strAlbum));
        }
    }

    public void startExternalLink(String strParams) {
        Logger.enter();
        if (TextUtils.isEmpty(strParams) == false) {
            String strURL = strParams.replaceAll("'", "");
            if (!strURL.startsWith("http://") && !strURL.startsWith("https://"))
                strURL = "http://" + strURL;
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(strURL));
            m_context.startActivity(intent);
        }
    }

    /**
     * Replies once with the stored position rather than with live updates. It first calls
     * getLastGeoLocation on the fragment, then reads the coordinate preferences, using -1.0 for
     * any coordinate never stored. Example: 'onGeo()' loses its quotes, keeps the name before the
     * parenthesis, and is called as onGeo("lon","lat"), longitude first.
     */
    public void requestGeoLocation(String _strFunction) {
        Logger.enter();
        if (m_html5WebView != null && TextUtils.isEmpty(_strFunction) == false) {
            if(m_html5WebView != null && m_html5WebView.getFragment() instanceof URLFragement){
                URLFragement ulF = (URLFragement)m_html5WebView.getFragment();
                ulF.getLastGeoLocation();
            }

            String strLong = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", "-1.0");
            String strLat = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", "-1.0");

            String s = _strFunction.substring(1, _strFunction.length() - 1);
            String strFunctionName = s.substring(0,s.indexOf("("));
            strFunctionName += "(\"" + strLong + "\",\"" + strLat + "\")";
            m_html5WebView.loadUrl("javascript:" + strFunctionName);
        }
    }

    /**
     * Starts or stops continuous location reporting through the URLFragement; if the fragment is
     * not one, nothing happens. The argument loses its quotes and spaces, and null or the text
     * null stops updates. Otherwise every update calls the page function with longitude, latitude
     * and speed. The function text must contain an opening parenthesis.
     */
    private void requestLiveGeolocation(String _strFunction){
        if(m_html5WebView != null){

            final String geoFunction = trimString(_strFunction);

            if(geoFunction == null || geoFunction.equalsIgnoreCase("null"))
            {
                if((m_html5WebView.getFragment() instanceof URLFragement))
                    ((URLFragement)m_html5WebView.getFragment()).getLiveGeoLocation(false, null);

                return;
            }


            if((m_html5WebView.getFragment() instanceof URLFragement))
            {
                ((URLFragement)m_html5WebView.getFragment()).getLiveGeoLocation(true, new IValueCallback<Float>() {
                    @Override
                    public void callback(Float _speed) {

                        // Coordinates are read from the preferences on every update; the callback
                        // itself supplies only the speed.
                        String strLong = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", "-1.0");
                        String strLat = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", "-1.0");

                        // Example: onPos() loses its last character to give onPos(. The name
                        // before the parenthesis is onPos, and the call becomes
                        // onPos("lon","lat","speed").
                        String t_strFunction = geoFunction.substring(0, geoFunction.length() - 1);
                        String strFunctionName = t_strFunction.substring(0,t_strFunction.indexOf("("));

                        strFunctionName += "(\"" + strLong + "\",\"" + strLat + "\",\""+_speed+"\")";

                        m_html5WebView.loadUrl("javascript:" + strFunctionName);
                    }
                });
            }

        }
    }

    /**
     * Acts like the back key on the bound activity. All three constructors set m_Activity, so the
     * call always has a target.
     */
    private void navigateBack(){
        m_Activity.onBackPressed();
    }

    /**
     * Shows a native dialog with up to three buttons and reports the user's choice. Argument 0 is
     * the page function. Arguments 1 to 5 are the caption, the message and the three button texts,
     * each stripped of single and double quotes. Arguments after index 5 are ignored, and at least
     * the function and the caption must be present.
     */
    public void showDialog(ArrayList<String> _arrayParams){
        if(_arrayParams.size() >= 2)
        {
            String dialogMessage = null;
            String caption = null;
            String btn1Text = null;
            String btn2Text = null;
            String btn3Text = null;

            String value = null;

            for(int i = 1; i < _arrayParams.size(); i++){
                value = _arrayParams.get(i);
                value = value.replace("'", "").replace("\"", "");
                value = value.replaceAll("/^ +/gm", "");

                boolean found = false;

                // a value consisting only of spaces counts as missing
                for (int j = 0; j < value.length(); j++) {
                    if(!value.substring(j, j+1).contentEquals(" ")){
                          found = false;
                        break;
                    }
                    else{
                        found = true;
                    }
                }

                if(found){
                    value = null;
                }

                // The argument's index decides its slot. A slot with no argument stays null and is
                // passed to DialogManager as null.
                switch (i)
                {
                    case 1:
                        caption = value;
                        break;
                    case 2:
                        dialogMessage = value;
                        break;
                    case 3:
                        btn1Text = value;
                        break;
                    case 4:
                        btn2Text = value;
                        break;
                    case 5:
                        btn3Text = value;
                        break;
                }
            }

            String jsFunction = _arrayParams.get(0);
            // Parentheses, semicolons and quotes are removed wherever they occur. 'onDlg();'
            // therefore becomes onDlg, and each button appends its own argument.
            final String strFunctionName = jsFunction.replace("(","").replace(")","").replace(";","").replace("'","").replace("\"","");

            // Button n calls the function with n, and cancelling calls it with 0. The page can
            // tell the choices apart only by this number.
            final ICallback btn1Callback = new ICallback() {
                @Override
                public void callback() {
                    m_html5WebView.loadUrl("javascript:" + strFunctionName + "(1)");
                }
            };

            final ICallback btn2Callback = new ICallback() {
                @Override
                public void callback() {
                    m_html5WebView.loadUrl("javascript:" + strFunctionName + "(2)");
                }
            };

            final ICallback btn3Callback = new ICallback() {
                @Override
                public void callback() {
                    m_html5WebView.loadUrl("javascript:" + strFunctionName + "(3)");
                }
            };

            ICallback cancelCallback = new ICallback() {
                @Override
                public void callback() {
                    m_html5WebView.loadUrl("javascript:" + strFunctionName + "(0)");
                }
            };
            // All four replies load through m_html5WebView, so this command needs a constructor
            // that set the wrapper.
            DialogManager.showCustomDialog(m_Activity, caption, dialogMessage, btn1Text, btn1Callback, btn2Text, btn2Callback, btn3Text, btn3Callback, cancelCallback);
        }
    }

    /**
     * Tells the page whether the user is in a UAC group, passing the string 'true' or 'false'. If
     * argument 1 is absent, get(1) throws IndexOutOfBoundsException, which is caught and leads to
     * 'false'. The group is also parsed as an integer, with -1 when it is not numeric. Both the
     * number and the raw text go to isInUACGroup, and missing settings give 'false'.
     */
    private void isUACMember(ArrayList<String> _arrayParams){
        if(_arrayParams.size() > 0){
            String strFunction = _arrayParams.get(0);
            String strFunctionName = strFunction.replace("(","").replace(")","").replace(";","").replace("'","").replace("\"","");

            String checkValue = null;
            try {
                checkValue = _arrayParams.get(1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(checkValue != null)
            {
                checkValue = checkValue.replace("'", "").replace("\"", "");
                int groupID = -1;
                try {
                    groupID = Integer.parseInt(checkValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(SlitteApp.getSettings() != null && SlitteApp.getSettings().isInUACGroup(groupID, checkValue))
                {
                    m_html5WebView.loadUrl("javascript:" + strFunctionName + "('true')");
                    return;
                }
            }
            m_html5WebView.loadUrl("javascript:" + strFunctionName + "('false')");
        }
    }

    /**
     * Serialises GlobalInformation for the Tab stored as the web view's tag, or for null when the
     * tag is not a Tab. The JSON text is inserted unquoted as the argument, so the page receives
     * an object literal such as onInfo({...}).
     */
    private void getGlobalInformation(final ArrayList<String> _arrayParams)
    {
        if(_arrayParams.size() > 0)
        {
            String strFunction = _arrayParams.get(0);
            String strFunctionName = strFunction.replace("(","").replace(")","").replace(";","").replace("'", "").replace("\"", "");

            Tab currentTab = null;
            if(m_html5WebView != null && m_html5WebView.getTag() instanceof Tab)
            {
                currentTab = (Tab)m_html5WebView.getTag();
            }

            String result = GlobalInformation.getGlobalInformation(currentTab).toString();

            m_html5WebView.loadUrl("javascript:" + strFunctionName + "(" + result + ")");
        }
    }

    /**
     * The duration in milliseconds comes from the first argument after spaces and quotes are
     * removed. A missing or non-numeric value keeps 200. Example: '500' vibrates for 500 ms.
     */
    private void vibrate(ArrayList<String> _arrayParams)
    {
        int duration = 200;
        if(!_arrayParams.isEmpty())
        {
            if(_arrayParams.size() > 0)
            {
                String s = _arrayParams.get(0).replace(" ", "").replace("'", "").replace("\"", "");
                try {
                    duration = Integer.valueOf(s);
                } catch (Exception e) {

                }
            }
        }


        try {
            Vibrator v = (Vibrator) SlitteApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern is 0 ms of delay followed by duration ms of vibration, and repeat index
            // -1 plays it once. Any exception, such as a null vibrator service, is swallowed.
            long[] pattern = { 0, duration };
            v.vibrate(pattern, -1);
        } catch (Exception e) {

        }
    }

    /**
     * Lets the user pick a gallery image or take a photo. The callback name is stored on the
     * wrapper first, because the image comes back later through the activity's result for
     * INTENT_IMAGE_CHOOSER, not through this method.
     */
    private void fileChooser(ArrayList<String> _arrayParams){

        if(_arrayParams.size() > 0)
        {
            String strFunction = _arrayParams.get(0);
            String strFunctionName = strFunction.replace("(","").replace(")","").replace(";","").replace("'", "").replace("\"", "");

            m_html5WebView.setFileChooserJSFunction(strFunctionName);

            Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");

            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The camera always writes to the same cache.jpg, so each capture replaces the
            // previous one. createNewFile returns false when the file already exists, which is
            // ignored, and an IOException is only printed.
            File newdir = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.jpg"));

            try {
                newdir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Uri ouputFile = Uri.fromFile(newdir);

            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, ouputFile);

            String pickTitle = SlitteApp.getAppContext().getResources().getString(R.string.chaynscall_file_chooser);
            Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);

            // The chooser lists the gallery apps and adds the camera intent as an extra initial
            // entry, so both sources appear in one dialog.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { takePhotoIntent });

            // The flag is set before startActivityForResult, so it is already in place when the
            // chooser returns.
            if((m_html5WebView.getFragment() instanceof URLFragement))
                ((URLFragement)m_html5WebView.getFragment()).setIsChoosePicture(true);



            m_Activity.startActivityForResult(chooserIntent, INTENT_IMAGE_CHOOSER);
        }
    }

    /**
     * Needs exactly one argument, read after spaces and quotes are removed. The value 0 clears the
     * stored stream URL by writing null. Any other text is stored as the URL, and setPlayPause
     * checks that preference.
     */
    private void setStreamURL(ArrayList<String> _arrayParams){
        if (_arrayParams != null && _arrayParams.size() == 1) {
            String streamURL = _arrayParams.get(0).replace(" ", "").replace("'", "").replace("\"", "");

            if (streamURL != null) {
                if (streamURL.equalsIgnoreCase("0")){

                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null);
                }
                else{
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", streamURL);
                }
            }
        }
    }

    /**
     * Needs exactly one argument. 0 posts an event that hides the play/pause button and 1 posts
     * one that shows it. Other numbers are ignored, and non-numeric text ends the call.
     */
    private void setPlayPauseIcon(ArrayList<String> _arrayParams){
        if (_arrayParams != null && _arrayParams.size() == 1) {
            String tmpvalue = _arrayParams.get(0).replace(" ", "").replace("'", "").replace("\"", "");

            if (tmpvalue != null) {

                int value;
                try {
                    value = Integer.valueOf(tmpvalue);
                } catch (Exception e) {
                    return;
                }

                if(value == 0){
                    EventBus.getInstance().post(new OnShowPlayPauseButton(false));
                }
                else{
                    if(value == 1){
                        EventBus.getInstance().post(new OnShowPlayPauseButton(true));
                    }
                }
            }
        }
    }

    /**
     * 0 stops the audio stream, but only while one is playing. 1 starts a stream only if none is
     * playing and a URL is known from the stored preference or from the settings. Other values do
     * nothing.
     */
    private void setPlayPause(ArrayList<String> _arrayParams){
        if (_arrayParams != null && _arrayParams.size() == 1) {

            String tmpvalue = _arrayParams.get(0).replace(" ", "").replace("'", "").replace("\"", "");

            if (tmpvalue != null) {

                int value;
                try {
                    value = Integer.valueOf(tmpvalue);
                } catch (Exception e) {
                    return;
                }

                if(value == 0){
                    if(SlitteApp.isPlayStream()){
                        Intent intent = new Intent(m_Activity, AudioStreamService.class);

                        intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                        intent.putExtra("INTENT_EXTRA_STREAM_URL", "stop");

                        m_Activity.startService(intent);
                    }
                }
                else{
                    if(value == 1){
                        // The URL put into the start intent comes from the settings only. When
                        // only the preference holds a URL, the extra is null.
                        if(!SlitteApp.isPlayStream() && (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null) != null || (SlitteApp.getSettings() != null && SlitteApp.getSettings().getStreamURL() != null))){
                            String streamurl = null;
                            if(SlitteApp.getSettings() != null && SlitteApp.getSettings().getStreamURL() != null)
                                streamurl = SlitteApp.getSettings().getStreamURL();

                            Intent intent = new Intent(m_Activity, AudioStreamService.class);

                            intent.setAction("com.Renrivo.android.slitte.START_STREAM");
                            intent.putExtra("INTENT_EXTRA_STREAM_URL", streamurl);

                            m_Activity.startService(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies key=value pairs after removing spaces and quotes. Only PREF_AUDIO_PLAY_IN_BACKGROUND
     * is recognised, with 1 stored as true and 0 as false. Pairs with another key, another number
     * or more than one = are skipped. Example: 'PREF_AUDIO_PLAY_IN_BACKGROUND=1' stores true.
     */
    private void setSettings(ArrayList<String> _arrayParams){
        if(_arrayParams != null && _arrayParams.size() > 0){
            for(String string : _arrayParams){
                if(string != null){

                    String[] keys = string.replace(" ", "").replace("'", "").replace("\"", "").split("=");

                    if(keys != null && keys.length == 2){
                        String key = keys[0];
                        String tmpvalue = keys[1];

                        if(key.equalsIgnoreCase("PREF_AUDIO_PLAY_IN_BACKGROUND") && tmpvalue != null){

                            int value;
                            try {
                                value = Integer.valueOf(tmpvalue);
                            } catch (Exception e) {
                                // A non-numeric value returns from the whole method, so the pairs
                                // after it are not applied.
                                return;
                            }

                            if(value == 0 || value == 1){
                                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", value == 1);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a calendar event from exactly five arguments; any other count does nothing. Name,
     * location and description lose their quotes but keep their spaces. Start and end lose spaces
     * as well and are parsed as integers.
     */
    private void saveEvent(ArrayList<String> _arrayParams){
        Logger.enter();
        if(_arrayParams.size() == 5){

            String name = trimString(_arrayParams.get(0), false);
            String location = trimString(_arrayParams.get(1), false);
            String description = trimString(_arrayParams.get(2), false);

            int start = -1;
            try {
                start = Integer.valueOf(trimString(_arrayParams.get(3)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            int end = -1;
            try {
                end = Integer.valueOf(trimString(_arrayParams.get(4)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Rejects a start after the end or a start of zero or less. An unparseable start stays
            // -1 and is rejected. An unparseable end stays -1, so any positive start exceeds it.
            // Example: start 100 with end 50 is dropped, while start 100 with end 100 is accepted.
            if(name == null || location == null || description == null || start > end || start <= 0){
                return;
            }

            Event e = new Event();
            e.setName(name);
            e.setLocation(location);
            e.setDescription(description);
            e.setStartTimeInt(start);
            e.setEndTimeInt(end);

            StaticMethods.addEventToCalendar(e, m_Activity);
        }
    }

    /**
     * Shows native pickers and sends the chosen value to the page function named in argument 0.
     * Argument 1 is the mode and argument 2 the initial time; arguments 3 and 4 are an optional
     * minimum and maximum. All these times are multiplied by 1000, so '60' becomes 60000. A value
     * that does not parse stays -1 without being multiplied.
     */
    private void dateTimePicker(ArrayList<String> _arrayParams){
        if(_arrayParams.size() >= 3){

            final String callback = trimString(_arrayParams.get(0), true);
            if(callback == null)
                return;

            String mode = trimString(_arrayParams.get(1), true);
            String timestamp = trimString(_arrayParams.get(2), true);

            int iMode = -1;
            try {
                iMode = Integer.valueOf(mode);
            } catch (Exception e) {
                e.printStackTrace();
            }

            long lTimestamp = -1;
            try {
                lTimestamp = (Long.valueOf(timestamp) * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            long tminDate = -1;
            if(_arrayParams.size() >= 4)
            {
                try {
                    tminDate = (Long.valueOf(trimString(_arrayParams.get(3), true)) * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            long tmaxDate = -1;
            if(_arrayParams.size() >= 5)
            {
                try {
                    tmaxDate = (Long.valueOf(trimString(_arrayParams.get(4), true)) * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            final long minDate = tminDate;
            final long maxDate = tmaxDate;

            // Mode 1 shows a date picker, mode 2 a time picker, and mode 3 a date picker followed
            // by a time picker. Any other mode, including -1 from bad input, shows nothing and
            // never calls back.
            switch (iMode){
                case 1:
                    new SlitteDatePicker(m_Activity, lTimestamp, new IValueCallback<Long>() {
                        @Override
                        public void callback(final Long Value) {
                            // The reply is posted to the UI thread because WebView methods must
                            // run on the thread that created the view.
                            m_Activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    m_webView.loadUrl("javascript:" + callback + "(" + String.valueOf(Value) + ")");
                                }
                            });
                        }
                    }, minDate, maxDate);
                    break;
                case 2:
                    new SlitteTimePicker(m_Activity, lTimestamp, new IValueCallback<Long>() {
                        @Override
                        public void callback(final Long Value) {
                            m_Activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    m_webView.loadUrl("javascript:" + callback + "(" + String.valueOf(Value) + ")");
                                }
                            });
                        }

                    }, true, minDate, maxDate);
                    break;
                case 3:
                    new SlitteDatePicker(m_Activity, lTimestamp, new IValueCallback<Long>() {

                        @Override
                        public void callback(final Long DValue) {
                            // A non-negative date is multiplied by 1000 before it seeds the time
                            // picker, so the date picker's value is treated as seconds. A negative
                            // value skips the time picker and reaches the page unchanged.
                            if(DValue >= 0){
                                new SlitteTimePicker(m_Activity, DValue * 1000, new IValueCallback<Long>() {

                                    @Override
                                    public void callback(final Long Value) {
                                        m_Activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                m_webView.loadUrl("javascript:" + callback + "(" + String.valueOf(Value) + ")");
                                            }
                                        });
                                    }
                                }, false, minDate, maxDate);
                            }
                            else{
                                m_Activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        m_webView.loadUrl("javascript:" + callback + "(" + String.valueOf(DValue) + ")");
                                    }
                                });
                            }
                        }
                    }, minDate, maxDate);
                    break;
            }
        }
    }

    /**
     * Opens a URL in the app's WebActivity. The URL loses its quotes and spaces, and the optional
     * title loses only its quotes. The string resource location_name is used when no title is
     * given.
     */
    private void showURL(ArrayList<String> _arrayParams){
        if(_arrayParams.size() > 0){
            String url = trimString(_arrayParams.get(0));
            String title = null;

            if(_arrayParams.size() > 1){
                title = trimString(_arrayParams.get(1), false);
            }

            Intent i = new Intent(m_Activity, WebActivity.class);
            i.putExtra("INTENT_EXTRA_URL_EXTERN", url);

            if(title == null)
                title = SlitteApp.getAppContext().getString(R.string.location_name);
            i.putExtra("INTENT_EXTRA_TITLE", title);

            m_Activity.startActivity(i);
        }
    }

    /**
     * Asks SlitteDataService to refresh one data set, chosen by number: 0 all, 1 and 2 ticker, 3
     * and 4 events, 5 album, 6 articles, 7 tabs. Any other number, or text that does not parse and
     * stays -1, starts nothing.
     */
    private void getSlitteData(ArrayList<String> _arrayParams){
        if(_arrayParams.size() > 0){

            String strType = _arrayParams.get(0);

            int type = -1;

            try {
                type = Integer.valueOf(trimString(strType, true));
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent getDataIntent = null;

            switch (type){
                case 0:
                    getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All);
                    break;
                case 1:
                    getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker);
                    break;
                case 2:
                    getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker);
                    break;
                case 3:
                    getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Events);
                    break;
                case 4:
                    getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Events);
                    break;
                case 5:
                    getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Album);
                    break;
                case 6:
                    getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Articles);
                    break;
                case 7:
                    getDataIntent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs);
                    break;
            }

            if(getDataIntent != null){
                SlitteApp.getAppContext().startService(getDataIntent);
            }
        }
    }

    /**
     * Argument 0 is the text to encode, with its quotes and spaces removed. With a callback, a 512
     * by 512 QR image is rendered as Base64 and passed to the function inside single quotes.
     * Without a callback, BarcodeActivity shows the code. Empty data does nothing.
     */
    private void createQRCode(final ArrayList<String> _arrayParams){
        if(_arrayParams.size() > 0){

            final String strQRCodeData = trimString(_arrayParams.get(0));

            if(strQRCodeData == null || strQRCodeData.length() <= 0 || TextUtils.isEmpty(strQRCodeData))
                return;

            if(_arrayParams.size() > 1){
                String strCallback = trimString(_arrayParams.get(1), true);
                if(strCallback != null && m_html5WebView != null){
                    strCallback = strCallback.replace("(", "").replace(")", "");

                    String qrCodeData = BarcodeUtils.createQRCodeBase64(strQRCodeData, 512, 512);


                    m_html5WebView.loadUrl("javascript:" + strCallback + "('" + qrCodeData + "')");
                }
            }
            else{
                if(m_Activity != null) {
                    Intent barcodeIntent = new Intent(SlitteApp.getAppContext(), BarcodeActivity.class);
                    barcodeIntent.putExtra(BarcodeActivity.INTENT_QR_CODE_DATA, strQRCodeData);
                    m_Activity.startActivity(barcodeIntent);
                }
            }
        }
    }

    /**
     * Stores the callback name, with parentheses removed, on the wrapper and then opens
     * CameraActivity for a result. The scan arrives later through the activity's result for
     * REQUEST_IMAGE_CAPTURE, which is why the name is stored before launching.
     */
    private void scanQRCode(ArrayList<String> _arrayParams){
        if(_arrayParams.size() > 0) {
            String qrCodeFunction = trimString(_arrayParams.get(0), true);
            if(m_html5WebView != null && m_Activity != null && qrCodeFunction != null && !TextUtils.isEmpty(qrCodeFunction)) {

                qrCodeFunction = qrCodeFunction.replace("(", "").replace(")", "");

                m_html5WebView.setQRCodeFunction(qrCodeFunction);

                Intent camera = new Intent(SlitteApp.getAppContext(), CameraActivity.class);
                m_Activity.startActivityForResult(camera, CameraActivity.REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Replies with the beacon history as a JSON array of toJSONForHistory objects. Argument 1 is a
     * database id passed to the history manager, and it is -1 when absent or not numeric. A null
     * list sends no reply, while an empty list sends [].
     */
    private void getBeaconHistory(ArrayList<String> _arrayParams){
        if(_arrayParams.size() > 0){
            String callback = trimString(_arrayParams.get(0), true);
            if(m_html5WebView != null && callback != null && !TextUtils.isEmpty(callback)) {

                callback = callback.replace("(", "").replace(")", "");
                int dbid = -1;

                if(_arrayParams.size() > 1)
                {
                   try {
                        dbid = Integer.valueOf(trimString(_arrayParams.get(1), true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ArrayList<BeaconModel> beacons = DBBeaconHistoryManager.getInstance().getBeacons(dbid);

                if(beacons != null){
                    JSONArray retval = new JSONArray();

                    for (int i = 0; i < beacons.size(); i++) {
                        retval.put(beacons.get(i).toJSONForHistory());
                    }

                    m_html5WebView.loadUrl("javascript:" + callback + "(" + retval + ")");
                }
            }
        }
    }

    /**
     * Works like getBeaconHistory but lists the stored beacons through toJSON, with no id filter.
     */
    private void getBeacons(ArrayList<String> _arrayParams){
        if(_arrayParams.size() > 0){
            String callback = trimString(_arrayParams.get(0), true);
            if(m_html5WebView != null && callback != null && !TextUtils.isEmpty(callback)) {

                callback = callback.replace("(", "").replace(")", "");

                ArrayList<BeaconModel> beacons = DBBeaconManager.getInstance().getBeacons();

                if(beacons != null){
                    JSONArray retval = new JSONArray();

                    for (int i = 0; i < beacons.size(); i++) {
                        retval.put(beacons.get(i).toJSON());
                    }

                    m_html5WebView.loadUrl("javascript:" + callback + "(" + retval + ")");
                }
            }
        }
    }

    /**
     * Points NFC person-id reads at one page function and posts OnNFCEvent(true). Setting this
     * callback clears the RFID callback. Empty text or the text null clears only the person-id
     * callback and posts OnNFCEvent(false) unless SlitteApp.isSlittePro() is true. On devices that
     * are not NFC-compatible nothing changes.
     */
    private void setNFCCallbackPersonID(ArrayList<String> _arrayParams){
        Logger.enter();
        if(_arrayParams.size() > 0 && StaticMethods.isNFCCompatible(SlitteApp.getAppContext())){
            String callback = trimString(_arrayParams.get(0), true);
            if(m_html5WebView != null && callback != null && !TextUtils.isEmpty(callback) && !callback.equalsIgnoreCase("null")) {

                callback = callback.replace("(", "").replace(")", "");

                EventBus.getInstance().post(new OnNFCEvent(true));

                m_html5WebView.setNFCCallbackPersonIDFunction(callback);
                m_html5WebView.setNFCCallbackRfidFunction(null);

            }
            else if(m_html5WebView != null) {
                m_html5WebView.setNFCCallbackPersonIDFunction(null);

                if(!SlitteApp.isSlittePro())
                    EventBus.getInstance().post(new OnNFCEvent(false));
            }
        }
    }

    /**
     * Mirrors setNFCCallbackPersonID for RFID reads. Setting this callback clears the person-id
     * one, and clearing it leaves the person-id callback as it was.
     */
    private void setNFCCallbackRfid(ArrayList<String> _arrayParams){

        Logger.enter();
        if(_arrayParams.size() > 0 && StaticMethods.isNFCCompatible(SlitteApp.getAppContext())){
            String callback = trimString(_arrayParams.get(0), true);
            if(m_html5WebView != null && callback != null && !TextUtils.isEmpty(callback) && !callback.equalsIgnoreCase("null")) {

                callback = callback.replace("(", "").replace(")", "");

                EventBus.getInstance().post(new OnNFCEvent(true));

                m_html5WebView.setNFCCallbackRfidFunction(callback);
                m_html5WebView.setNFCCallbackPersonIDFunction(null);
            }
            else if(m_html5WebView != null) {
                m_html5WebView.setNFCCallbackRfidFunction(null);

                if(!SlitteApp.isSlittePro())
                    EventBus.getInstance().post(new OnNFCEvent(false));
            }
        }
    }

    /**
     * Sorts the arguments, each stripped of quotes and spaces, into permission names and query
     * parts. An argument containing ExecCommand is split on &, and its parts are joined into one
     * query: the first after ?, the others after &. Example: 'email' and 'ExecCommand=x&y=1' give
     * permissions [email] and ?ExecCommand=x&y=1. Nothing is requested without at least one
     * permission and one query part.
     */
    private void requestPermissions(ArrayList<String> _arrayParams){
        Logger.enter();
        ArrayList<String> arrayPermissions = new ArrayList<String>();
        String arrayURLParams = "";
        for (String s : _arrayParams) {

            String param = s.replace("'", "").replace(" ", "");

            if(param.contains("ExecCommand"))
            {
                String[] arrayExecCommand = param.split("&");
                for (String string : arrayExecCommand) {
                    if(arrayURLParams == "")
                        arrayURLParams += "?" + string;
                    else
                        arrayURLParams += "&" + string;
                }
            }
            else if(!param.equals(""))
            arrayPermissions.add(param);
        }

        if(arrayPermissions.size() == 0 || arrayURLParams == "")
            return;

        // The query is stored on the wrapper before the login manager asks for the permissions,
        // because the answer arrives later.
        if(m_html5WebView != null)
            m_html5WebView.setRequestPermissionURLParams(arrayURLParams);

        LoginManager.getInstance().requestPermissions(m_Activity, arrayPermissions);
    }

    /**
     * Works like requestPermissions, but no query is built and chaynsCall applies no kiosk gate.
     * Example: 'email','friends','onPerm()' requests email and friends and stores onPerm.
     */
    private void requestPermissionSilent(ArrayList<String> _arrayParams){
        Logger.enter();
        ArrayList<String> arrayPermissions = new ArrayList<String>();
        String callback = null;
        for(int i = 0; i < _arrayParams.size(); i++){

            String param = _arrayParams.get(i);

            // the last parameter is the callback, all others are permissions
            if(i == _arrayParams.size() - 1){

                callback = trimString(param, true);
                if(callback != null && !TextUtils.isEmpty(callback) && !callback.equalsIgnoreCase("null")) {
                    callback = callback.replace("(", "").replace(")", "");
                }
            }
            else{
                param = param.replace("'","").replace(" ", "");
                if(!param.equals(""))
                arrayPermissions.add(param);
            }
        }

        // A call with a single argument collects no permission and returns here.
        if(arrayPermissions.size() == 0 || callback == null || callback == "")
            return;

        if(m_html5WebView != null)
            m_html5WebView.setRequestPermissionsJSFunction(callback);

        LoginManager.getInstance().requestPermissions(m_Activity, arrayPermissions);
    }

    /**
     * Sets the wrapper's flag before LoginManager.login starts.
     */
    private void facebookConnect(){
        if(m_html5WebView != null){
            m_html5WebView.setHasInitiateFacebookConnect(true);
        }
        LoginManager.getInstance().login(m_Activity);
    }

    /**
     * Sets or clears the page function that receives Bluetooth search results. Null, empty text or
     * the text null clears it. Otherwise quotes, spaces and parentheses are removed, so 'onDev()'
     * becomes onDev.
     */
    private void bluetoothSearch(ArrayList<String> _arrayParams){

        if(_arrayParams.size() > 0 && m_html5WebView != null) {

            String callback = trimString(_arrayParams.get(0), true);

            if(callback != null && !TextUtils.isEmpty(callback) && !callback.equalsIgnoreCase("null")) {
                callback = callback.replace("(", "").replace(")", "");
            }
            else{
                callback = null;
            }

            m_html5WebView.setBluetoothCallback(callback);
        }
        else if(m_html5WebView != null){
            m_html5WebView.setBluetoothCallback(null);
        }
    }

    /**
     * Needs the MAC address and the UUID, both stripped of quotes, spaces and parentheses.
     * trimString returns non-null text for non-null input, so two present arguments always reach
     * connect.
     */
    private void bluetoothConnect(ArrayList<String> _arrayParams){
        if(_arrayParams.size() > 1 && m_html5WebView != null){
            String mac = trimString(_arrayParams.get(0), true);

            if(mac != null && !TextUtils.isEmpty(mac) && !mac.equalsIgnoreCase("null")) {
                mac = mac.replace("(", "").replace(")", "");
            }

            String uuid = trimString(_arrayParams.get(1), true);

            if(uuid != null && !TextUtils.isEmpty(uuid) && !uuid.equalsIgnoreCase("null")) {
                uuid = uuid.replace("(", "").replace(")", "");
            }

            if(mac != null && uuid != null){
                BluetoothManager.getInstance().connect(mac, uuid);
            }
        }
    }

    /**
     * Sends the first argument with only single quotes removed, so spaces and double quotes go out
     * as written. A comma can appear only if it sat inside quotes in the original call.
     */
    private void bluetoothWrite(ArrayList<String> _arrayParams){
        if(_arrayParams.size() > 0 && m_html5WebView != null){
            String s = _arrayParams.get(0);

            if(s != null){
                s = s.replace("'","");
                BluetoothManager.getInstance().write(s);
            }
        }
    }

    /**
     * If Bluetooth is off, the callback is stored and the manager asks the activity to enable it,
     * so the reply comes later. If Bluetooth is already on, the callback receives 0 at once.
     */
    private void enableBluetooth(ArrayList<String> _arrayParams){
        if(_arrayParams.size() > 0 && m_html5WebView != null && m_Activity != null){
            String callback = trimString(_arrayParams.get(0), true);
            if(callback != null && !TextUtils.isEmpty(callback) && !callback.equalsIgnoreCase("null")){
                callback = callback.replace("(", "").replace(")", "");
            }

            if(!BluetoothManager.getInstance().isBluetoothEnabled()){
                m_html5WebView.setBluetoothEnabledCallback(callback);
                BluetoothManager.getInstance().enableBluetooth(m_Activity);
            }
            else{
                if(callback != null){
                    m_html5WebView.loadUrl("javascript:" + callback + "(0)");
                }
            }
        }
    }

    /**
     * Replies through the callback with 1 when Bluetooth is enabled and 0 otherwise.
     */
    private void bluetoothEnabled(ArrayList<String> _arrayParams){
        if(_arrayParams.size() > 0  && m_html5WebView != null){
            String callback = trimString(_arrayParams.get(0), true);
            if(callback != null && !TextUtils.isEmpty(callback) && !callback.equalsIgnoreCase("null")){
                callback = callback.replace("(", "").replace(")", "");
            }

            boolean result = BluetoothManager.getInstance().isBluetoothEnabled();

            m_html5WebView.loadUrl("javascript:" + callback + "(" + (result ? 1 : 0) + ")");
        }
    }

    /**
     * Replies with a JSON object holding Status and StatusDescription. The checks run in order and
     * the first one that fails sets the status: 2 below API 18, 3 when PREF_ENABLE_BLUETOOTH is
     * false, 5 when Bluetooth is off, 1 when no beacons are stored, otherwise 0. Example:
     * Bluetooth off on a newer device gives Status 5.
     */
    private void getBeaconMonitoringStatus(ArrayList<String> _arrayParams){
        if(_arrayParams.size() > 0){
            String callback = trimString(_arrayParams.get(0), true);
            if(callback != null && !TextUtils.isEmpty(callback) && !callback.equalsIgnoreCase("null")){
                callback = callback.replace("(", "").replace(")", "");
            }

            int statusCode = 0;
            String statusMessage = "Monitoring running";

            // API 18 is the first Android level with Bluetooth Low Energy, which beacon detection
            // relies on.
            if(Build.VERSION.SDK_INT < 18){
                statusCode = 2;
                statusMessage = "System doesn't support beacons";
            }
            else if(!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_BLUETOOTH", true)){
                statusCode = 3;
                statusMessage = "Authorization denied";
            }
            else if(!SlitteApp.isBluetoothOn()){
                statusCode = 5;
                statusMessage = "Monitoring not started";
            }
            else if(!DBBeaconManager.getInstance().hasBeacons()){
                statusCode = 1;
                statusMessage = "No beacons configured for location";
            }

            JSONObject retval = new JSONObject();
            try {
                retval.put("Status", statusCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                retval.put("StatusDescription", statusMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            m_html5WebView.loadUrl("javascript:" + callback + "(" + retval + ")");
        }
    }

    /**
     * Removes every single and double quote and, when asked, every space; null is returned
     * unchanged. Example: ' a b ' becomes ab with spaces removed and " a b " (surrounding spaces
     * kept) without.
     */
    private String trimString(String _toTrim, boolean _withSpaces){
        if(_toTrim != null) {

            _toTrim = _toTrim.replace("'", "").replace("\"", "");

            if(_withSpaces)
                _toTrim = _toTrim.replace(" ", "");
        }

        return _toTrim;
    }

    /**
     * The one-argument form removes spaces as well as quotes.
     */
    private String trimString(String _toTrim){
        return trimString(_toTrim, true);
    }
}
