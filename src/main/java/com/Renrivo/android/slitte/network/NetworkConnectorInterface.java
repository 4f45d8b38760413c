/*
 * Base class for network connectors. sendRequest posts a JSON body to a web service base URL,
 * chosen by service type and a debug test-service preference, and returns the parsed JSON reply or
 * null. loadImageFromServer fetches and decodes a bitmap, with up to three attempts.
 * getRequestData builds the common app, user and device fields for a request body. Each instance
 * registers on the event bus when constructed, so an OnStopDataTransferEvent sets the stop flag,
 * which both network methods check before and while transferring. The network methods log failures
 * and report them to analytics, returning null instead of throwing.
 */
package com.Renrivo.android.slitte.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.DeviceData;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.network.data.RequestData;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class NetworkConnectorInterface {

    protected static final String SLITTE_WEB_SERVICE = "http://portal.service.example/SlitteFBapp/Misc/";
    protected static final String SLITTE_WEB_SERVICE_QA = "http://portal.service.example/qa/Chaynsapp/Misc/";

    protected final static String BARFORCE_WEB_SERVICE = "http://node23.service.example/BarForceWCF/BarForceService.svc/";
    protected final static String BARFORCE_TEST_WEB_SERVICE = "http://bar.service.example/BarForceWCFtest/BarForceService.svc/";
    protected final static String BARFORCE_WEB_SERVICE_ORDER = "http://bar.service.example/BarForceWCF/BarForceService.svc/";
    protected final static String BARFORCE_WEB_SERVICE_SSL = "https://bar.service.example/BarForceWCF/BarForceService.svc/";

    protected final static String TKWY_WEB_SERVICE = "http://order.tkwy.de/Service/OrderService.svc/";

    protected final static String CHAYNS_TEST_WEB_SERVICE = "http://portal.service.example/qa/webshadow/Misc/";
    protected final static String CHAYNS_WEB_SERVICE = "http://portal.service.example/webshadow/Misc/";

    /**
     * Selects the base URL in sendRequest. TKWY ignores the test-service preference; every other
     * value switches to a test or QA base when PREF_DEBUG_TEST_SERVICE is true.
     */
    protected enum eWebServiceType {SLITTE, BARFORCE, BARFORCE_ORDER, TKWY, BARFORCE_SSL}

    /**
     * Set by stopDataTransfer and cleared by a timer five seconds later. While it is set,
     * sendRequest sends nothing or abandons reading, and loadImageFromServer stops retrying.
     */
    private boolean m_bStopDataTransfer = false;
    /**
     * Changed only through setIsDownloading. stopDataTransfer polls it, so a subclass that sets it
     * true has to set it false again for that call to return.
     */
    private boolean m_bIsDownloading = false;

    public NetworkConnectorInterface() {
        Logger.enter();

        //Registrieren auf Event-Bus
        EventBus.getInstance().register(this);
    }

    /**
     * Delegates to stopDataTransfer, so the thread that posts the event blocks until any download
     * flagged by setIsDownloading has finished.
     */
    @Subscribe
    public void onStopTransfer(OnStopDataTransferEvent _event) {
        Logger.enter();

        stopDataTransfer();
    }

    public void stopDataTransfer() {
        Logger.enter();

        // The flag is set before waiting so the running transfer sees it and leaves its read loop
        // sooner.
        m_bStopDataTransfer = true;

        // Polls every 100 ms and returns only once m_bIsDownloading is false. An interruption is
        // logged and reported, and polling continues.
        while (m_bIsDownloading) {
            try {
                Thread.sleep(100);
            } catch (Throwable t) {
                Logger.e(ExceptionUtils.getStackTrace(t));
                AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
            }
        }

        // Sperre für 5 Sekunden
        Timer t = new Timer();
        // Each call schedules its own 5000 ms reset. For example, stops at 0 s and 3 s clear the
        // flag at 5 s from the first timer, and again at 8 s.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.enter();

                m_bStopDataTransfer = false;
            }
        }, 5000);

    }

    /**
     * Lets subclasses abort their own loops during the same stop window.
     */
    protected boolean isDataTransferStoped() {
        Logger.enter();

        return m_bStopDataTransfer;
    }

    protected void setIsDownloading(boolean _bIsDownloading) {
        m_bIsDownloading = _bIsDownloading;
    }

    protected boolean isDownloading() {
        Logger.enter();

        return m_bIsDownloading;
    }

    /**
     * sendet einen Request
     */
    protected JSONObject sendRequest(eWebServiceType _eServiceType, String _strFunction, JSONObject _jsonObject, boolean _bHandleRespone) {
        // Returns a JSON object only when _bHandleRespone is true, the device is online, no stop
        // is active and the body is a non-empty JSON object. Every other path returns null.
        // Elapsed time is logged to analytics under CAT_NETWORK before each return.
        Logger.enter();

        long lStartTime = System.nanoTime();

        JSONObject jsonResponse;
        String strBaseUrl = null;

        // Each enum value sets a base URL. A null _eServiceType throws from the switch, which sits
        // outside any catch.
        switch (_eServiceType) {
            case BARFORCE:
                if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false)) {
                    strBaseUrl = BARFORCE_TEST_WEB_SERVICE;
                } else {
                    strBaseUrl = BARFORCE_WEB_SERVICE;
                }
                break;

            case BARFORCE_SSL:
                if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false)) {
                    strBaseUrl = BARFORCE_TEST_WEB_SERVICE;
                    // The SSL test URL is derived by swapping the scheme: the test constant's only
                    // "http" becomes "https".
                    strBaseUrl = strBaseUrl.replace("http", "https");
                } else {
                    strBaseUrl = BARFORCE_WEB_SERVICE_SSL;
                }
                break;

            case BARFORCE_ORDER:
                if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false)) {
                    strBaseUrl = BARFORCE_TEST_WEB_SERVICE;
                } else {
                    strBaseUrl = BARFORCE_WEB_SERVICE_ORDER;
                }
                break;

            case SLITTE:
                if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false)) {
                    strBaseUrl = SLITTE_WEB_SERVICE_QA;
                } else {
                    strBaseUrl = SLITTE_WEB_SERVICE;
                }
                break;

            case TKWY:
                strBaseUrl = TKWY_WEB_SERVICE;
                break;
        }

        // When offline or stopped, no request is built, and the method falls through to the error
        // log and returns null.
        if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext()) && !m_bStopDataTransfer) {
            HttpPost httppost = new HttpPost(strBaseUrl + _strFunction);

            try {
                String strResult = "";

                // Access-Token nicht mitloggen
                JSONObject jsonLog = new JSONObject(_jsonObject.toString());
                // The token is removed only from a copy, so the body that is sent still carries
                // it.
                jsonLog.remove("fbaccesstoken");
                Logger.i("-----> REQUEST " + _strFunction + ": " + jsonLog.toString(3));

                StringEntity entity = new StringEntity(_jsonObject.toString(), "UTF-8");
                httppost.setEntity(entity);
                // Asking for gzip is why the reply stream below is wrapped in a GZIPInputStream
                // when the server answers with Content-Encoding gzip.
                httppost.setHeader("Accept-Encoding", "gzip,deflate");
                httppost.setHeader("Content-Type", "application/json");
                httppost.setHeader("Connection", "Keep-Alive");

                // Erzeugung des HTTP-Clients
                DefaultHttpClient httpclient = new DefaultHttpClient();
                // Each call creates a fresh client. The same 120000 ms value is used for both the
                // connect timeout and the socket read timeout.
                HttpParams httpParameters = httpclient.getParams();

                // Connect Timeout 120 Sekunden
                int timeoutConnection = 120000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

                // Socket Timeout 120 Sekunden
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);

                try {
                    HttpResponse httpResponse = httpclient.execute(httppost);

                    // With _bHandleRespone false the body is never read and null is returned, the
                    // same value a failure gives.
                    if (!_bHandleRespone) {
                        AnalyticsHelper.getTracker(SlitteApp.getAppContext()).logTime("CAT_NETWORK",
                                System.nanoTime() - lStartTime, "sendRequest", _strFunction);

                        return null;
                    }

                    InputStream instream = httpResponse.getEntity().getContent();
                    Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");

                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        instream = new GZIPInputStream(instream);
                    }

                    BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                    StringBuilder sb = new StringBuilder();
                    String line;

                    // Lines are joined without separators. A stop ends reading early, and the
                    // check after the loop then discards the partial text.
                    while ((line = reader.readLine()) != null && !m_bStopDataTransfer) {
                        sb.append(line);
                    }

                    instream.close();

                    // An empty body counts as a failure and ends in the error path.
                    if (sb != null && sb.length() > 0 && !m_bStopDataTransfer) {

                        strResult = sb.toString();

                        try {
                            AnalyticsHelper.getTracker(SlitteApp.getAppContext()).logTime("CAT_NETWORK",
                                    System.nanoTime() - lStartTime, "sendRequest", _strFunction);

                            // A body that is not a JSON object, such as an array or plain text,
                            // throws here. It is logged, and the method returns null after timing
                            // is logged a second time.
                            jsonResponse = new JSONObject(strResult);
                            return jsonResponse;
                        } catch (Throwable t) {
                            Logger.e(ExceptionUtils.getStackTrace(t));
                        }
                    }
                } catch (Throwable t) {
                    Logger.e(ExceptionUtils.getStackTrace(t));
                }

            } catch (Throwable t) {
                // Also catches failures before the request, such as a null _jsonObject. An
                // analytics failure while reporting is ignored.
                Logger.e(ExceptionUtils.getStackTrace(t));

                try {
                    AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
                } catch (Exception e) {
                    //ignore
                }
            }
        }

        // Reached on every failure path.
        Logger.e("Fehler beim Empfangen des JSON-Response!");
        AnalyticsHelper.getTracker(SlitteApp.getAppContext()).logTime("CAT_NETWORK",
                System.nanoTime() - lStartTime, "sendRequest", _strFunction);

        return null;
    }

    /**
     * liefert die App-Daten (wie App-Name, App-Version, Geräte-Daten, ...) für einen Request
     */
    protected JSONObject getRequestData(boolean _bSendFBData, Globals.eDataTypes _eType) {
        // Throws to the caller if the language_id resource is not an integer string, because
        // Integer.valueOf is not caught. The site ID joins two resources with a hyphen, so "123"
        // and "456" give "123-456".
        Logger.enter();

        Context context = SlitteApp.getAppContext();

        RequestData requestData = new RequestData();

        requestData.setAppName(SlitteApp.getAppName());
        requestData.setLocationID(SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid));

        // Without _bSendFBData, the user ID, access token and person ID are left unset.
        if (_bSendFBData) {
            requestData.setFBUserId(Preferences.getPreference(context, "facebook_id", null));
            requestData.setFBAccessToken(Preferences.getPreference(context, "facebook_access_token", null));
            requestData.setPersonID(Preferences.getPreference(SlitteApp.getAppContext(), "person_id", null));

            // The person ID from preferences is replaced by the account data's person ID when
            // ActiveCardResManager holds one.
            if (ActiveCardResManager.getInstance().getAccountData() != null && ActiveCardResManager.getInstance().getAccountData().getPersonId() != null) {
                requestData.setPersonID(ActiveCardResManager.getInstance().getAccountData().getPersonId());
            }
        }
        requestData.setAppVersion(String.valueOf(StaticMethods.getVersionCode(context)));
        requestData.setDeviceData(new DeviceData(context));
        requestData.setLanguageId(Integer.valueOf(context.getString(R.string.language_id)));
        requestData.setSiteId(context.getString(R.string.site_id1) + "-" + context.getString(R.string.site_id2));

        return requestData.toJSON();
    }

    /**
     * Bild vom Server laden
     *
     * @param _strUrl URL des Bildes
     * @return das Bild oder null bei einem Fehler
     */
    protected Bitmap loadImageFromServer(String _strUrl) {
        Logger.enter();

        // A null or empty URL, or any URL containing "EventImages", returns null without a
        // request.
        if (TextUtils.isEmpty(_strUrl)) {
            return null;
        }

        if (_strUrl.contains("EventImages")) {
            return null;
        }

        Bitmap bmImage = null;

        // URL für die Anfrage aufbereiten
        String strUrl = StaticMethods.convertURL(_strUrl);

        try {
            HttpGet getRequest = new HttpGet(strUrl);

            // 3 Versuche das Bild zu laden
            for (int i = 0; i < 3; i++) {
                if (m_bStopDataTransfer || !StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
                    break;
                }

                HttpResponse response = null;
                DefaultHttpClient httpclient = new DefaultHttpClient();
                response = httpclient.execute(getRequest);

                final int statusCode = response.getStatusLine().getStatusCode();

                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();

                    if (entity != null) {
                        InputStream inputStream = null;
                        try {
                            inputStream = entity.getContent();
                            // A 200 response returns at once, even when BitmapFactory cannot
                            // decode the data and yields null, so undecodable data is not retried.
                            // A decode exception is logged, cleanup runs, and the next attempt
                            // follows.
                            bmImage = BitmapFactory.decodeStream(inputStream);
                            return bmImage;
                        } catch (Throwable t) {
                            Logger.e(ExceptionUtils.getStackTrace(t));
                            AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Throwable t) {
                                    Logger.e(ExceptionUtils.getStackTrace(t));
                                    AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
                                }
                            }
                            if (entity != null) {
                                try {
                                    entity.consumeContent();
                                } catch (Throwable t) {
                                    Logger.e(ExceptionUtils.getStackTrace(t));
                                    AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
                                }
                            }
                            httpclient.getConnectionManager().shutdown();
                        }
                    }
                } else {
                    Logger.e("Fehler " + statusCode + " beim Empfangen des Bildes (" + strUrl + ")!");
                }
            }
        } catch (Throwable t) {
            // An exception from execute ends all remaining attempts.
            Logger.e(ExceptionUtils.getStackTrace(t));
            AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendException(ExceptionUtils.getStackTrace(t), false);
        }

        Logger.e("Fehler beim Empfangen des Bildes (" + strUrl + ")!");

        return null;
    }
}
