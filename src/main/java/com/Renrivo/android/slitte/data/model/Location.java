/*
 * Mutable data holder for one location record, filled from a database cursor row, a JSON object,
 * another instance, or setters. The three filling constructors read different sets of fields, so
 * which values are meaningful depends on where an instance came from. Fields a constructor skips
 * keep their declared defaults. No validation or synchronization happens anywhere, and getters
 * return the stored values as they are.
 */
package com.Renrivo.android.slitte.data.model;

import android.database.Cursor;

import org.json.JSONObject;

public class Location {

    private String m_strLocationUid = null;
    private int m_iLocationId;
    private int m_iTimeStamp;
    private float m_fDistance;
    private String m_strLocationName = null;
    private String m_strFaceBookId = null;
    private boolean m_bBarforceLocation;
    private boolean m_bTestLocation;
    private double m_dLatitude;
    private double m_dLongitude;
    private String m_strLocationInfo = null;
    private int m_iAccountingTypeId;
    private boolean m_bUseKeyboard;
    private boolean m_bUseQRCode;
    private boolean m_bShowServiceButton;
    /**
     * These defaults hold whenever a constructor does not set the field: the name is "-", the
     * password hash null, saving enabled and the check-in distance 0. The JSON constructor never
     * sets the first three, and the cursor constructor never sets the distance.
     */
    private String m_strTobitNetName = "-";
    private String m_strTobitNetPasswordMD5 = null;
    private boolean m_bSaveTobitNetPassword = true;
    private int m_iMaxCheckindistance = 0;

    /**
     * Leaves every field at its declared default or Java zero value.
     */
    public Location() {
    }

    /**
     * Requires a cursor already positioned on a row that has every column named below;
     * getColumnIndex returns -1 for an absent column, which the getters reject. Integer columns
     * become booleans by > 0, so 1 or 2 gives true and 0 or a negative value gives false. The
     * check-in distance is not read here and stays 0. The name, password-hash and save-password
     * fields overwrite their defaults, with null when a string column is null.
     */
    public Location(Cursor _cursor) {
        m_iLocationId = _cursor.getInt(_cursor.getColumnIndex("_id"));
        m_strLocationUid = _cursor.getString(_cursor.getColumnIndex("locationuid"));
        m_iTimeStamp = _cursor.getInt(_cursor.getColumnIndex("timestamp"));
        m_fDistance = _cursor.getFloat(_cursor.getColumnIndex("distance"));
        m_strLocationName = _cursor.getString(_cursor.getColumnIndex("locationname"));
        m_strFaceBookId = _cursor.getString(_cursor.getColumnIndex("facebookid"));
        m_bBarforceLocation = _cursor.getInt(_cursor.getColumnIndex("barforcelocation")) > 0;
        m_bTestLocation = _cursor.getInt(_cursor.getColumnIndex("testlocation")) > 0;
        m_dLatitude = _cursor.getDouble(_cursor.getColumnIndex("latitude"));
        m_dLongitude = _cursor.getDouble(_cursor.getColumnIndex("longitude"));
        m_strLocationInfo = _cursor.getString(_cursor.getColumnIndex("locationinfo"));
        m_iAccountingTypeId = _cursor.getInt(_cursor.getColumnIndex("accountingtypeid"));
        m_bUseKeyboard = _cursor.getInt(_cursor.getColumnIndex("usekeyboard")) > 0;
        m_bUseQRCode = _cursor.getInt(_cursor.getColumnIndex("useqrcode")) > 0;
        m_bShowServiceButton = _cursor.getInt(_cursor.getColumnIndex("showservicebutton")) > 0;
        m_strTobitNetName = _cursor.getString(_cursor.getColumnIndex("tobitnetname"));
        m_strTobitNetPasswordMD5 = _cursor.getString(_cursor.getColumnIndex("tobitnetpassword"));
        m_bSaveTobitNetPassword = _cursor.getInt(_cursor.getColumnIndex("savetobitnetpassword")) > 0;
    }

    /**
     * Copies all nineteen fields one by one, including the check-in distance; the string fields
     * refer to the same immutable String instances. A null argument is allowed and gives an
     * instance with the declared defaults, the same as the no-argument constructor.
     */
    public Location(Location _location) {
        if (_location != null) {
            m_iLocationId = _location.getLocationId();
            m_strLocationUid = _location.getLocationUid();
            m_iTimeStamp = _location.getTimeStamp();
            m_fDistance = _location.getDistance();
            m_strLocationName = _location.getLocationName();
            m_strFaceBookId = _location.getFaceBookId();
            m_bBarforceLocation = _location.isBarforceLocation();
            m_bTestLocation = _location.isTestLocation();
            m_dLatitude = _location.getLatitude();
            m_dLongitude = _location.getLongitude();
            m_strLocationInfo = _location.getLocationInfo();
            m_iAccountingTypeId = _location.getAccountingTypeId();
            m_bUseKeyboard = _location.useKeyboard();
            m_bUseQRCode = _location.useQRCode();
            m_bShowServiceButton = _location.showServiceButton();
            m_strTobitNetName = _location.getTobitNetName();
            m_strTobitNetPasswordMD5 = _location.getTobitNetPasswordMD5();
            m_bSaveTobitNetPassword = _location.saveTobitNetPassword();
            m_iMaxCheckindistance = _location.getMaxCheckindistance();
        }
    }

    /**
     * The argument must not be null. The opt getters never throw for absent keys: missing ints
     * become 0, and so false for the flags, and missing strings become the empty string rather
     * than null. Missing Distance, Latitude or Longitude become NaN, and Distance is narrowed from
     * double to float. The keys are capitalized, unlike the cursor's lowercase columns. The name,
     * password-hash and save-password fields are not read, so they keep their defaults.
     */
    public Location(JSONObject _jsonLocation) {
        m_iLocationId = _jsonLocation.optInt("LocationID");
        m_strLocationUid = _jsonLocation.optString("LocationUID");
        m_iTimeStamp = _jsonLocation.optInt("TimeStamp");
        m_fDistance = (float) _jsonLocation.optDouble("Distance");
        m_strLocationName = _jsonLocation.optString("LocationName");
        m_strFaceBookId = _jsonLocation.optString("FaceBookID");
        m_bBarforceLocation = _jsonLocation.optInt("BarforceLocation") > 0;
        m_bTestLocation = _jsonLocation.optInt("TestLocation") > 0;
        m_dLatitude = _jsonLocation.optDouble("Latitude");
        m_dLongitude = _jsonLocation.optDouble("Longitude");
        m_strLocationInfo = _jsonLocation.optString("LocationInfo");
        m_iAccountingTypeId = _jsonLocation.optInt("AccountingTypeID");
        m_bUseKeyboard = _jsonLocation.optInt("UseKeyboard") > 0;
        m_bUseQRCode = _jsonLocation.optInt("UseQRCode") > 0;
        m_bShowServiceButton = _jsonLocation.optInt("ShowServiceButton") > 0;
        m_iMaxCheckindistance = _jsonLocation.optInt("MaxCheckindistance");
    }

    public int getLocationId() {
        return m_iLocationId;
    }

    public void setLocationId(int _iLocationId) {
        m_iLocationId = _iLocationId;
    }

    public String getLocationUid() {
        return m_strLocationUid;
    }

    public void setLocationUid(String _strLocationId) {
        this.m_strLocationUid = _strLocationId;
    }

    public int getTimeStamp() {
        return m_iTimeStamp;
    }

    public void setTimeStamp(int _iTimeStamp) {
        m_iTimeStamp = _iTimeStamp;
    }

    public float getDistance() {
        return m_fDistance;
    }

    public void setDistance(float _fDistance) {
        m_fDistance = _fDistance;
    }

    public String getLocationName() {
        return m_strLocationName;
    }

    public void setLocationName(String _strLocationName) {
        m_strLocationName = _strLocationName;
    }

    public String getFaceBookId() {
        return m_strFaceBookId;
    }

    public void setFaceBookId(String _strFaceBookId) {
        m_strFaceBookId = _strFaceBookId;
    }

    public boolean isBarforceLocation() {
        return m_bBarforceLocation;
    }

    public void setBarforceLocation(boolean _bBarforceLocation) {
        m_bBarforceLocation = _bBarforceLocation;
    }

    public boolean isTestLocation() {
        return m_bTestLocation;
    }

    public void setTestLocation(boolean _bTestLocation) {
        m_bTestLocation = _bTestLocation;
    }

    public double getLatitude() {
        return m_dLatitude;
    }

    public void setLatitude(double _fLatitude) {
        m_dLatitude = _fLatitude;
    }

    public double getLongitude() {
        return m_dLongitude;
    }

    public void setLongitude(double _fLongitude) {
        m_dLongitude = _fLongitude;
    }

    public String getLocationInfo() {
        return m_strLocationInfo;
    }

    public void setLocationInfo(String _strLocationInfo) {
        m_strLocationInfo = _strLocationInfo;
    }

    public int getAccountingTypeId() {
        return m_iAccountingTypeId;
    }

    public void setAccountingTypeId(int _iAccountingTypeId) {
        m_iAccountingTypeId = _iAccountingTypeId;
    }

    /**
     * useKeyboard, useQRCode and showServiceButton only return stored flags and perform no action.
     */
    public boolean useKeyboard() {
        return m_bUseKeyboard;
    }

    public void setUseKeyboard(boolean _bUseKeyboard) {
        m_bUseKeyboard = _bUseKeyboard;
    }

    public boolean useQRCode() {
        return m_bUseQRCode;
    }

    public void setUseQRCode(boolean _bUseQRCode) {
        m_bUseQRCode = _bUseQRCode;
    }

    public boolean showServiceButton() {
        return m_bShowServiceButton;
    }

    public void setShowServiceButton(boolean _bShowServiceButton) {
        m_bShowServiceButton = _bShowServiceButton;
    }

    public String getTobitNetName() {
        return m_strTobitNetName;
    }

    public void setTobitNetName(String _strTobitNetName) {
        m_strTobitNetName = _strTobitNetName;
    }

    /**
     * Holds whatever string the source supplied; no hashing happens in this class.
     */
    public String getTobitNetPasswordMD5() {
        return m_strTobitNetPasswordMD5;
    }

    public void setTobitNetPasswordMD5(String _strTobitNetPasswordMD5) {
        m_strTobitNetPasswordMD5 = _strTobitNetPasswordMD5;
    }

    /**
     * Only returns the stored flag; it saves nothing.
     */
    public boolean saveTobitNetPassword() {
        return m_bSaveTobitNetPassword;
    }

    public void setSaveTobitNetPassword(boolean _bSavePassword) {
        m_bSaveTobitNetPassword = _bSavePassword;
    }

    /**
     * Only the copy constructor, the JSON constructor and the setter change this value.
     */
    public int getMaxCheckindistance() {
        return m_iMaxCheckindistance;
    }

    public void setMaxCheckindistance(int _iMaxCheckindistance) {
        m_iMaxCheckindistance = _iMaxCheckindistance;
    }
}
