/*
 * Read-only model of one account entry, with an access token, category, id, name and permission
 * list. No code here assigns these fields, so any values the getters return come from
 * BaseJSONModel.
 */
package com.Renrivo.android.sdk.models;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsonFacebookAccountDataModel extends BaseJSONModel {

    private String access_token;
    private String category;
    private String id;
    private String name;
    private ArrayList<String> perms;


    /**
     * Passes the JSON straight to the base class; any failure there propagates as a checked
     * Exception.
     */
    public JsonFacebookAccountDataModel(JSONObject _json) throws Exception {
        super(_json);
    }


    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getId() {
        return id;
    }

    public ArrayList<String> getPerms() {
        return perms;
    }

}
