/*
 * Wraps a list of account entry models behind getData. The constructor only hands the JSON to
 * BaseJSONModel, and any failure propagates.
 */
package com.Renrivo.android.sdk.models;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsonFacebookAccountsModel extends BaseJSONModel {

    private ArrayList<JsonFacebookAccountDataModel> data;


    public JsonFacebookAccountsModel(JSONObject _json) throws Exception {
        super(_json);
    }


    public ArrayList<JsonFacebookAccountDataModel> getData() {
        return data;
    }

}
