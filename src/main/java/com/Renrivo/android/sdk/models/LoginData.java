/*
 * Mutable holder for one User. getUser returns null until setUser is called.
 */
package com.Renrivo.android.sdk.models;

public class LoginData {

    private User    m_user;



    public void setUser(User _user) {
        this.m_user = _user;
    }

    public User getUser() {
        return m_user;
    }


}
