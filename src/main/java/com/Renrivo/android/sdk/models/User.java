/*
 * Value object holding a Facebook id, first name, last name and access token. The values are fixed
 * at construction, since the class has no setters.
 */
package com.Renrivo.android.sdk.models;

public class User {

    private String m_facebookID;
    private String m_facebookFirstName;
    private String m_facebookLastName;
    private String m_facebookAccessToken;




    /**
     * Stores each argument as given, with no null or empty checks, so every getter can return
     * null.
     */
    public User(String _facebookID, String _facebookFirstName, String _facebookLastName, String _facebookAccessToken) {
        m_facebookID = _facebookID;
        m_facebookFirstName = _facebookFirstName;
        m_facebookLastName = _facebookLastName;
        m_facebookAccessToken = _facebookAccessToken;
    }


    public String getFacebookID() {
        return m_facebookID;
    }

    public String getFacebookFirstName() {
        return m_facebookFirstName;
    }

    public String getFacebookLastName() {
        return m_facebookLastName;
    }

    public String getFacebookAccessToken() {
        return m_facebookAccessToken;
    }
}
