/*
 * Sends InterCom messages and read flags to the SLITTE service through the inherited sendRequest.
 * Each request runs as a background task from TaskExecutor after a connectivity check. Both
 * methods build a JSON body with the site ID and stored Facebook credentials, log a copy without
 * the access token, and report through the caller's callback. The callback runs on the background
 * thread, or directly on the caller's thread when offline. sendMessage parses the reply into a
 * JsonInterComPostMessageResultModel, while sendReadFlag does not read the reply.
 */
package com.Renrivo.android.slitte.network;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.database.manager.DBInterComManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.json.intercom.JsonInterComPostMessageResultModel;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.utils.thread.TaskExecutor;

import org.json.JSONObject;

public class NewInterComConnector extends NetworkConnectorInterface {

    /**
     * Values for messagetype; sendMessage picks ANSWER or FEEDBACK.
     */
    public final static String MESSAGE_TYPE_FEEDBACK = "FEEDBACK";
    public final static String MESSAGE_TYPE_ANSWER = "ANSWER";
    public final static String MESSAGE_TYPE_COMMENT = "COMMENT";

    /**
     * Nachricht senden
     * @param _strMessage Nachrichteninhalt
     * @param _strUserUID die UserUID des Users
     * @param _threadUID die UID des Threads
     * @param _name Der Anzeigename des Users
     * @param _callback liefert den Response oder null bei einem Fehler
     */
    public void sendMessage(final String _strMessage, final String _strUserUID, final String _threadUID, final String _name,
                    final IValueCallback<JsonInterComPostMessageResultModel> _callback) {
        // _callback must be non-null, since it is called without a check. It receives null when
        // offline or after any exception.
        Logger.enter();

        if (!StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
            Logger.e("No connection");
            _callback.callback(null);
        } else {
            TaskExecutor.executeAsynchronous(new Runnable() {

                @Override
                public void run() {
                    try {

                        JSONObject jsonRequest = new JSONObject();

                        jsonRequest.put("message", _strMessage);
                        jsonRequest.put("useruid", _strUserUID);
                        jsonRequest.put("messageparameter", "");
                        jsonRequest.put("threaduid", _threadUID);
                        jsonRequest.put("name", _name);
                        // Members of UAC group 3 send ANSWER with isadmin true. Everyone else,
                        // including the case where settings are null, sends FEEDBACK with isadmin
                        // false.
                        jsonRequest.put("messagetype", SlitteApp.getSettings() != null && SlitteApp.getSettings().isInUACGroup(3, null) ? MESSAGE_TYPE_ANSWER : MESSAGE_TYPE_FEEDBACK);
                        jsonRequest.put("udid", DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext()));
                        jsonRequest.put("isadmin", SlitteApp.getSettings() != null ? SlitteApp.getSettings().isInUACGroup(3, null) : false);
                        jsonRequest.put("siteid", SlitteApp.getSiteID());
                        jsonRequest.put("fbuserid", Preferences.getPreference(SlitteApp.getAppContext(), "facebook_id", ""));
                        jsonRequest.put("fbaccesstoken", Preferences.getPreference(SlitteApp.getAppContext(), "facebook_access_token", ""));

                        // Access-Token nicht mitloggen
                        JSONObject jsonLog = new JSONObject(jsonRequest.toString());
                        jsonLog.remove("fbaccesstoken");
                        Logger.e("InterCom_PostMessage Request=" + jsonLog.toString(1));

                        // When sendRequest returns null, for example when a stop is active or the
                        // reply is not a JSON object, the log call below throws
                        // NullPointerException. The catch then hands null to the callback.
                        JSONObject jsonResponse = sendRequest(NetworkConnectorInterface.eWebServiceType.SLITTE, "InterCom_PostMessage", jsonRequest, true);

                        Logger.e("InterCom_PostMessage Response=" + jsonResponse.toString(1));

                        JsonInterComPostMessageResultModel retval = new JsonInterComPostMessageResultModel(jsonResponse);

                        _callback.callback(retval);

                    } catch (Exception e) {
                        // Also covers JSON errors and failures building the result model. If the
                        // callback itself throws, it is called a second time with null.
                        e.printStackTrace();
                        _callback.callback(null);
                    }
                }
            });
        }
    }

    /**
     * Markiert einen Threads als Gelesen
     *
     * @param _strThreadUID UUID des InterCom-Threads
     * @param _bIsRead flag ob der Thread als gelesen oder ungelesen markiert werden soll
     * @param _callback callback
     */
    public void sendReadFlag(final String _strThreadUID, final boolean _bIsRead, final ICallback _callback) {
        // _callback may be null. It is called after the request whatever the outcome, so it
        // signals completion, not success.
        Logger.enter();

        if (!StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
            Logger.e("No connection");
            if (_callback != null) {
                _callback.callback();
            }
        } else {
            TaskExecutor.executeAsynchronous(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject jsonRequest = new JSONObject();

                    jsonRequest.put("readflag", _bIsRead);
                    jsonRequest.put("threaduid", _strThreadUID);
                    jsonRequest.put("siteid", SlitteApp.getSiteID());
                    jsonRequest.put("fbuserid", Preferences.getPreference(SlitteApp.getAppContext(), "facebook_id", ""));
                    jsonRequest.put("fbaccesstoken", Preferences.getPreference(SlitteApp.getAppContext(), "facebook_access_token", ""));
                    // The user UID is looked up in the local InterCom database by thread UID
                    // rather than passed in by the caller.
                    jsonRequest.put("useruid", DBInterComManager.getInstance().getInterComUserUIDByThreadUID(_strThreadUID));

                    // Access-Token nicht mitloggen
                    JSONObject jsonLog = new JSONObject(jsonRequest.toString());
                    jsonLog.remove("fbaccesstoken");
                    Logger.e("InterCom_SetReadFlag Request=" + jsonLog.toString(1));

                    // Passes false, so the reply is not read and the return value is ignored.
                    sendRequest(NetworkConnectorInterface.eWebServiceType.SLITTE, "InterCom_SetReadFlag", jsonRequest, false);

                    if (_callback != null) {
                        _callback.callback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (_callback != null) {
                        _callback.callback();
                    }
                }
            }
        });
        }
    }
}
