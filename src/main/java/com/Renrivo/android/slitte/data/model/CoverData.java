/*
 * Reads the cover width, height and vertical offset from a server response. It also checks whether
 * those values still match the ones kept in the app preferences under "cover_width",
 * "cover_height" and "cover_y_offset".
 */
package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for storing cover data
 */
public class CoverData
{
    private int m_iCoverWidth = 0;
    private int m_iCoverHeight = 0;
    private int m_iCoverYOffset = 0;

    /**
     * A null response or missing keys leave the values at 0. A JSONException stops parsing at the
     * key that fails.
     */
    public CoverData(JSONObject _jsonResponse)
    {
        if(_jsonResponse != null)
        {
            try
            {
                if (_jsonResponse.has("CoverWidth"))
                {
                    m_iCoverWidth = _jsonResponse.getInt("CoverWidth");
                }

                if(_jsonResponse.has("CoverHeight"))
                {
                    m_iCoverHeight = _jsonResponse.getInt("CoverHeight");
                }

                if (_jsonResponse.has("CoverYOffset"))
                {
                    m_iCoverYOffset = _jsonResponse.getInt("CoverYOffset");
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public int getCoverWidth()
    {
        return m_iCoverWidth;
    }

    public int getCoverHeight()
    {
        return m_iCoverHeight;
    }

    public int getCoverYOffset()
    {
        return m_iCoverYOffset;
    }

    /**
     * Compares the cover data with the cover data stored in the local preferences
     * @return flag whether the cover data equals the stored cover data
     */
    public boolean equalsOldData()
    {
        Logger.enter();

        // Stored values that were never written default to 0. A response without cover data, which
        // gives all zeros, therefore counts as equal when nothing was stored.
        int iOldCoverHeight = Preferences.getPreference(SlitteApp.getAppContext(), "cover_height", 0);
        int iOldCoverWidth = Preferences.getPreference(SlitteApp.getAppContext(), "cover_width", 0);
        int iOldCoverYOffset = Preferences.getPreference(SlitteApp.getAppContext(), "cover_y_offset", 0);

        return iOldCoverWidth == m_iCoverWidth
                && iOldCoverHeight == m_iCoverHeight
                && iOldCoverYOffset == m_iCoverYOffset;
    }
}
