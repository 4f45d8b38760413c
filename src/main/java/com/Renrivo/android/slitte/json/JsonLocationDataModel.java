/*
 * Holds location data: a timestamp, latitude and longitude, a maximum check-in distance, a
 * ChaynsProLicense value, a FacebookID and a check-in notice. The JSON constructor passes the
 * object to BaseJSONModel and only adds a log call. TimeStamp and FacebookID have getters but no
 * setters in this class.
 */
package com.Renrivo.android.slitte.json;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import org.json.JSONObject;

public class JsonLocationDataModel extends BaseJSONModel
{

    private long   TimeStamp;
    private double Latitude;
    private double Longitude;
    /**
     * An int distance; the unit is not stated in this class.
     */
    private int    MaxCheckindistance;
    private int ChaynsProLicense;
    private String FacebookID;

    private String CheckInNotice;


    public JsonLocationDataModel(final JSONObject json) throws Exception
    {
        super(json);
        Logger.enter();
        
    }

    public double getLatitude()
    {
        return Latitude;
    }

    public void setLatitude(double latitude)
    {
        Latitude = latitude;
    }

    public double getLongitude()
    {
        return Longitude;
    }

    public void setLongitude(double longitude)
    {
        Longitude = longitude;
    }


    public int getMaxCheckindistance()
    {
        return MaxCheckindistance;
    }

    public void setMaxCheckindistance(int maxCheckindistance)
    {
        MaxCheckindistance = maxCheckindistance;
    }

    public long getTimeStamp()
    {
        return TimeStamp;
    }

    public String getCheckInNotice()
    {
        return CheckInNotice;
    }

    public void setCheckInNotice(String _CheckInNotice)
    {
        this.CheckInNotice = _CheckInNotice;
    }

    public String getFacebookID() {
        return FacebookID;
    }

    /**
     * The accessors spell "Licence" while the field is named ChaynsProLicense, so a search for one
     * spelling misses the other.
     */
    public int getChaynsProLicence() {
        return ChaynsProLicense;
    }

    public void setChaynsProLicence(int _value) {
        ChaynsProLicense = _value;
    }


}
