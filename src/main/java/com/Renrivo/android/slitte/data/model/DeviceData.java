/*
 * Gathers the data that identifies this device: its identifier, its push registration token, the
 * OS name and release, and the kiosk device name from preferences. toJSON packages these for a
 * request.
 */
package com.Renrivo.android.slitte.data.model;

import android.content.Context;
import android.os.Build;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for holding the device data
 */
public class DeviceData
{
    private String m_strDeviceId          = null;
    private String m_strDeviceToken       = null;
    private String m_strSysName           = null;
    private String m_strSysVersion        = null;
    private String m_strDeviceName        = null;

    public DeviceData(Context _context)
    {
        m_strDeviceId          = DeviceIdentifier.getDeviceIdentifier(_context);
        m_strDeviceToken       = StaticMethods.getC2DMRegistrationIDFromPrefs(_context);
        m_strSysName           = "Android";
        m_strSysVersion        = Build.VERSION.RELEASE;
        // Defaults to an empty string when no kiosk device name has been stored.
        m_strDeviceName        = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_DEVICE_NAME", "");
    }

    /**
     * Returns null instead of a partial object if putting a value fails.
     */
    public JSONObject toJSON()
    {
        Logger.enter();

        JSONObject jsonThis = null;

        try
        {
            jsonThis = new JSONObject();
            jsonThis.put("UDID",        m_strDeviceId);
            jsonThis.put("DeviceToken", m_strDeviceToken);
            jsonThis.put("SysName",     m_strSysName);
            jsonThis.put("SysVersion",  m_strSysVersion);
            jsonThis.put("DeviceName",  m_strDeviceName);
        } catch (JSONException e)
        {
            e.printStackTrace();
            jsonThis = null;
        }

        return jsonThis;
    }
}
