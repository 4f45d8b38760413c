/*
 * Callback contract for a Facebook login outcome: login data or a bare error.
 */
package com.Renrivo.android.sdk.interfaces;

import com.Renrivo.android.sdk.models.LoginData;

public interface IFacebookAction {
    void onSuccess(LoginData m_loginData);
    void onError();
}
